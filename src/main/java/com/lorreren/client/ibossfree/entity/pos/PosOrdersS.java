/*
 * Holds a JSON reply whose "data" value binds to a String, with code and message alongside.
 * Unknown keys are skipped.
 */
package com.lorreren.client.ibossfree.entity.pos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PosOrdersS {
	
	@JsonProperty("data")
	public String data;

	@JsonProperty("code")
	public String code;

	@JsonProperty("message")
	public String message;
}
