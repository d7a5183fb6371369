/*
 * Shows a date picker preset to today's date from the default Calendar and hands the chosen date
 * to the caller's listener. On API 11 and later it uses the light holo theme and hides the
 * calendar view so that only the spinners show. Older versions get the plain default dialog.
 * Months are zero-based in both Calendar and DatePickerDialog, so the value passes through
 * unchanged.
 */
package com.lorreren.client.util.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;

import java.util.Calendar;

public class AlertHelper {
	
	public static void showDatePicker(Context context, DatePickerDialog.OnDateSetListener listener) {
		Calendar calender = Calendar.getInstance();
		// Android 3.0 and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			DatePickerDialog dialog=  new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, listener,
					calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
					calender.get(Calendar.DAY_OF_MONTH));
			
			// Make the datePicker spinner mode instead of calendar mode 
			dialog.getDatePicker().setCalendarViewShown(false); 
			dialog.show();
		} else {
			DatePickerDialog dialog=  new DatePickerDialog(context, listener,
					calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
					calender.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
	}
	

}
