package com.lorreren.client.util.tools;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * Reads a "yyyy-MM-dd HH:mm:ss" time (device time zone) as epoch milliseconds. Text that is
	 * not such a time gives the current time.
	 */
	public static long parse_yyyyMMdd_HHmmss(String time) {
		if (time != null) {
			try {
				// A new format is made per call because SimpleDateFormat is not thread-safe. The
				// parse is lenient and ignores trailing text, so month 13 rolls over into the next
				// year.
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.trim()).getTime();
			} catch (ParseException e) {
				// falls through to the current time
			}
		}
		return System.currentTimeMillis();
	}

	/**
	 * Turns a compact "yyyyMMddHHmmss" time into "yyyy-MM-dd HH:mm:ss" for display. Text in any
	 * other form is returned as it is; null gives "".
	 */
	public static String parseyyyyMMddHHmmss(String time) {
		if (time == null) {
			return "";
		}
		SimpleDateFormat compact = new SimpleDateFormat("yyyyMMddHHmmss");
		// In strict mode an out-of-range field, such as month 13, fails the parse, and the text
		// comes back unchanged instead of rolled over.
		compact.setLenient(false);
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(compact.parse(time.trim()));
		} catch (ParseException e) {
			return time;
		}
	}
}
