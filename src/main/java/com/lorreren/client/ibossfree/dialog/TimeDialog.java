/*
 * Shows a centered dialog with two 24-hour time pickers for AttendanceSetDetailActivity. Confirm
 * sends both times to that activity only when neither hour is before 6. The check-all icon toggles
 * a flag, and turning it on sets selectdays to "all" and sends the times at once. The window width
 * is 80% of the screen height in landscape or of the width in portrait. The context must be that
 * activity, because the casts and the screen helpers rely on it.
 */
package com.lorreren.client.ibossfree.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ai.android.picker.TimePicker;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.imanager.AttendanceSetDetailActivity;
import com.lorreren.client.util.toast.ToastUtil;

public class TimeDialog extends Dialog {

	private Context mContext;
	private WindowManager.LayoutParams lp;
	
	private LayoutInflater inflater;
	public boolean checkall;

	@SuppressLint("InflateParams")
	public TimeDialog(Context context) {		
		super(context, R.style.DialogStyle2);
		// Back presses and outside touches do not close it. Only cancel or a confirm that passes
		// the check dismisses it.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		
		this.mContext = context;
		
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.timepicker_dialog, null);
		this.setContentView(view);
		
		final TimePicker picker=(TimePicker) view.findViewById(R.id.time1);
		picker.setIs24Hour(true);
		final TimePicker picker2=(TimePicker) view.findViewById(R.id.time2);
		picker2.setIs24Hour(true);
        
		Button cancelBtn = (Button) view
				.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
		Button confirmBtn = (Button) view
				.findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast fails for any context that is not this activity.
				AttendanceSetDetailActivity act=(AttendanceSetDetailActivity) mContext;
				if(act == null){
					dismiss();
					ToastUtil.showLongMsg("程序异常");
					return;
				}
				// For example, a start of 5:30 is rejected with a toast and the dialog stays open.
				// Starts of 6:00 and 18:00 are both accepted.
				if(!(picker.getHour()<6||picker2.getHour()<6)){	
				dismiss();
				// The times are not zero-padded, so 8 hours 5 minutes is sent as "8:5".
				act.updateAttendanceSetTime(picker.getHour()+":"+picker.getMinute(),picker2.getHour()+":"+picker2.getMinute());
				}else{ToastUtil.showLongMsg("考勤时间不能六点");}
			}
		});
		
		
		final ImageView img_checkall = (ImageView) view
				.findViewById(R.id.img_checkall);
		// Each new dialog starts unchecked.
		checkall = false;
		img_checkall.setImageDrawable(null);
		
		img_checkall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecking only clears the flag and icon; it does not reset selectdays or resend
				// the times. Checking sends the times without the 6 o'clock check and without
				// dismissing.
				if (checkall == true) {
					checkall = false;
					img_checkall.setImageDrawable(null);
				}
				else{
					checkall = true;
					img_checkall.setImageResource(R.drawable.check_sel);
					
					AttendanceSetDetailActivity act=(AttendanceSetDetailActivity) mContext;
					if(act == null){ToastUtil.showLongMsg("程序异常");
					}else{
						act.selectdays =  "all";
						act.updateAttendanceSetTime(picker.getHour()+":"+picker.getMinute(),picker2.getHour()+":"+picker2.getMinute());
					
					}
				}
			
			}
		});
		
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.alpha = 1f;
		// This reads the current orientation from the context's resources.
		int ori = context.getResources().getConfiguration().orientation;
		
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			lp.width=getScreenHeight(context) / 10 * 8;
		} else {
			//竖屏						
			lp.width=getScreenWidth(context) / 10 * 8;
		}
		
		this.getWindow().setAttributes(lp);
		
	}
  
	/**
	 * The context is cast to Activity. The result is the default display's width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * This works like getScreenWidth but returns the height in pixels.
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.heightPixels;
	}
}
