package com.lorreren.client.util.tools;

import java.util.regex.Pattern;

public class ValidateUtil {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern ID_15 = Pattern.compile("^\\d{15}$");
	private static final Pattern ID_18 = Pattern.compile("^\\d{17}[\\dXx]$");

	// GB 11643: weights of the first 17 digits, and the check character for each sum mod 11.
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK = "10X98765432";

	/**
	 * A mainland China mobile number: 11 digits, "1" and then 3-9.
	 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/**
	 * A resident ID card number: the old 15 digits, or 17 digits and the right check character
	 * (a digit or X, x also taken).
	 */
	public static boolean isID(String id) {
		if (id == null) {
			return false;
		}
		// A 15-digit number passes on its pattern alone because it has no check character.
		if (ID_15.matcher(id).matches()) {
			return true;
		}
		if (!ID_18.matcher(id).matches()) {
			return false;
		}
		// Worked example: a weighted sum of 112 gives 112 % 11 = 2, and ID_CHECK.charAt(2) is 'X'.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
	}
}
