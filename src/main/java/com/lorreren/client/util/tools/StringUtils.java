package com.lorreren.client.util.tools;

import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z]+$");
	private static final Pattern NAME_NO = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9]+$");

	/**
	 * True for null and for a value whose text is "". Callers pass strings, EditText text and
	 * boxed numbers; spaces count as text.
	 */
	public static boolean isEmpty(Object value) {
		return value == null || value.toString().length() == 0;
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	/**
	 * A person's or post's name: Chinese characters and Latin letters only.
	 */
	public static boolean isName(String str) {
		return str != null && NAME.matcher(str).matches();
	}

	/**
	 * A card name: Chinese characters, Latin letters and digits only.
	 */
	public static boolean isNameNO(String str) {
		return str != null && NAME_NO.matcher(str).matches();
	}
}
