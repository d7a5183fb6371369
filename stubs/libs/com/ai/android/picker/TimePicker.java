// Stand-in for the com.ai.android.picker library: a time picker of an hour and a minute NumberPicker (written from this app's callers)
package com.ai.android.picker;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/** Children: 0 the hour picker (0-23), 1 a ":" text, 2 the minute picker (0-59). Starts at the current time. */
public class TimePicker extends LinearLayout {

	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		Calendar now = Calendar.getInstance();
		hourPicker = new NumberPicker(context);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setValue(now.get(Calendar.HOUR_OF_DAY));
		TextView colon = new TextView(context);
		colon.setText(":");
		minutePicker = new NumberPicker(context);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(now.get(Calendar.MINUTE));
		addView(hourPicker);
		addView(colon);
		addView(minutePicker);
		setIs24Hour(false);
	}

	/** Shows the hours as 0-23, or as 上午12 ... 下午11; getHour() is 0-23 either way. */
	public void setIs24Hour(boolean is24Hour) {
		String[] labels = null;
		if (!is24Hour) {
			labels = new String[24];
			for (int hour = 0; hour < 24; hour++) {
				labels[hour] = (hour < 12 ? "上午" : "下午") + (hour % 12 == 0 ? 12 : hour % 12);
			}
		}
		hourPicker.setDisplayedValues(labels);
	}

	public int getHour() {
		return hourPicker.getValue();
	}

	public int getMinute() {
		return minutePicker.getValue();
	}
}
