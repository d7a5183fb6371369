package com.lorreren.client.util.config;

/**
 * Constants for settings
 */
public class Cons {
	
	/**
	 * Boxed Boolean; compare with equals or unbox, not identity.
	 */
	public static final Boolean FLAGDEBUG = false; //if we need to debug?
	
}
