package com.lorreren.client.util.tools;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	private static final String DAY = "yyyy-MM-dd";

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String GetTodayDate() {
		return new SimpleDateFormat(DAY).format(new Date());
	}

	/**
	 * A date as "yyyy-MM-dd"; null gives "".
	 */
	public static String formatDates(Date date) {
		return date == null ? "" : new SimpleDateFormat(DAY).format(date);
	}

	/**
	 * Reads a "yyyy-MM-dd" day (midnight, device time zone); null when the text is not a day.
	 */
	public static Date parseDatestr(String day) {
		if (day == null) {
			return null;
		}
		try {
			// The parse is lenient: single-digit month and day are read, and day 30 of a 29-day
			// February rolls over to March 1. Text after the day is ignored.
			return new SimpleDateFormat(DAY).parse(day.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Writes a day picked as "yyyy-M-d" in the padded "yyyy-MM-dd" form; text that is not a day
	 * is returned as it is.
	 */
	public static String parseDate(String day) {
		Date date = parseDatestr(day);
		// Month 3, day 7 given as "3-7" comes back as "03-07".
		return date == null ? day : formatDates(date);
	}
}
