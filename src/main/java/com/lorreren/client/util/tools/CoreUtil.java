package com.lorreren.client.util.tools;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;

public class CoreUtil {

	/**
	 * Whether the device has a network connection; screens check it before calling the back-end.
	 */
	public static boolean IS_ONLINE = true;

	private static final ObjectMapper sObjectMapper = createObjectMapper();

	/**
	 * The one mapper that reads every back-end answer into the entity classes. It is safe to share
	 * between threads once configured.
	 */
	public static ObjectMapper getObjectMapper() {
		return sObjectMapper;
	}

	private static ObjectMapper createObjectMapper() {
		// Jackson clones a custom DateFormat for each use, so the single SimpleDateFormat set
		// below serves every thread. All settings must be made here, before the mapper is shared.
		ObjectMapper mapper = new ObjectMapper();
		// The back-end sends more keys than the entities declare.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// A list field also takes a lone object.
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		// Entities are read through their fields, whatever their access.
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		// Date fields take "yyyy-MM-dd HH:mm:ss" text in the device's time zone; a JSON number is
		// still read as epoch milliseconds.
		mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		return mapper;
	}
}
