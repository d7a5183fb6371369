/*
 * Holds the server base addresses, a device-type code, and mutable static fields shared across the
 * whole process.
 */
package com.lorreren.client.ibossfree.config;

//自定义一些常量
public class BSConstants {

	public static String phone;

	public static final String WEB_APP = "http://203.0.113.10:7070/api/service?";


	public static final String WEB_APP2 = "http://203.0.113.10";


	public static String ids;
	public static String identityCard;
	public static String identityName;

	public static final String DEVICE_TYPE="1";//设备类型

}
