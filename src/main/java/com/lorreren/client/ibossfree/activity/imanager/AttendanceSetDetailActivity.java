/*
 * Shows a store's weekly attendance settings as seven day rows, each with a time range text and an
 * on/off toggle, and sends every change to a remote service. The settings object arrives through
 * the launching Intent, fills the rows, and is later replaced by whatever the fetch task returns.
 * Toggling a day runs an update task for that day's open flag. Clicking an open day's row shows a
 * time dialog and records the day in selectdays, so updateAttendanceSetTime can post new times for
 * it. A successful update triggers a fresh fetch of all settings, while a failed one restores that
 * row from the settings object still held.
 */
package com.lorreren.client.ibossfree.activity.imanager;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.dialog.TimeDialog;
import com.lorreren.client.ibossfree.entity.SuccessJs;
import com.lorreren.client.ibossfree.entity.imanager.AttendanceSet;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.espier.ios7.ui.IosLikeToggleButton;

/**
 * Each numbered row, text and toggle field belongs to one day, numbered 1 to 7, and that number is
 * the day value sent to the server.
 */
public class AttendanceSetDetailActivity extends BaseActivity {
	
	/**
	 * Rows are bound by ViewUtils.inject in onCreate, so they are null until that call runs.
	 */
	@ViewInject(R.id.lay1)
	private LinearLayout lay1;
	
	@ViewInject(R.id.lay2)
	private LinearLayout lay2;
	
	@ViewInject(R.id.lay3)
	private LinearLayout lay3;
	@ViewInject(R.id.lay4)
	private LinearLayout lay4;
	@ViewInject(R.id.lay5)
	private LinearLayout lay5;
	@ViewInject(R.id.lay6)
	private LinearLayout lay6;
	@ViewInject(R.id.lay7)
	private LinearLayout lay7;
	
	/**
	 * txt1 to txt7 show "start - end" for their day. They are written from the settings object,
	 * and also set before the server replies when new times are applied.
	 */
	@ViewInject(R.id.txt1)
	private TextView txt1;
	@ViewInject(R.id.txt2)
	private TextView txt2;
	@ViewInject(R.id.txt3)
	private TextView txt3;
	@ViewInject(R.id.txt4)
	private TextView txt4;
	@ViewInject(R.id.txt5)
	private TextView txt5;
	@ViewInject(R.id.txt6)
	private TextView txt6;
	@ViewInject(R.id.txt7)
	private TextView txt7;
	
	//返回
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	
	/**
	 * Each toggle shows whether its day's flag is "1"; changing it sends that day's new flag to
	 * the server.
	 */
	@ViewInject(R.id.toggleButton1)
	private IosLikeToggleButton toggleButton1;
	
	@ViewInject(R.id.toggleButton2)
	private IosLikeToggleButton toggleButton2;
	
	@ViewInject(R.id.toggleButton3)
	private IosLikeToggleButton toggleButton3;
	
	@ViewInject(R.id.toggleButton4)
	private IosLikeToggleButton toggleButton4;
	
	@ViewInject(R.id.toggleButton5)
	private IosLikeToggleButton toggleButton5;
	
	@ViewInject(R.id.toggleButton6)
	private IosLikeToggleButton toggleButton6;
	
	@ViewInject(R.id.toggleButton7)
	private IosLikeToggleButton toggleButton7;
	
	/**
	 * Created in onCreate after the toggles are set up; the row clicks check it for null before
	 * dismissing or showing it.
	 */
	private TimeDialog timeDialog;
	
	/**
	 * Current settings for all seven days. It is read from the Intent extra on create, swapped for
	 * the fetched object on every successful refresh, and updated in place when a toggle change
	 * succeeds. Row clicks, restoreToggle and restoreTime all read it, so it is the state the
	 * screen falls back to when a request fails.
	 */
	public AttendanceSet.AtSet as = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.attendance_setlists);
		// ViewUtils.inject must run after setContentView, since it looks up the annotated views in
		// the layout just set; every later line in onCreate uses them.
		ViewUtils.inject(this);
		
		
		as = (AttendanceSet.AtSet) getIntent().getParcelableExtra("ATTENDANCESET");
		
		
		// If either time is null, Java string concatenation shows the word null on that side, e.g.
		// "null - 18:00".
		txt1.setText(as.startTimeInDay1+" - "+as.endTimeInDay1);
		txt2.setText(as.startTimeInDay2+" - "+as.endTimeInDay2);
		txt3.setText(as.startTimeInDay3+" - "+as.endTimeInDay3);
		txt4.setText(as.startTimeInDay4+" - "+as.endTimeInDay4);
		txt5.setText(as.startTimeInDay5+" - "+as.endTimeInDay5);
		txt6.setText(as.startTimeInDay6+" - "+as.endTimeInDay6);
		txt7.setText(as.startTimeInDay7+" - "+as.endTimeInDay7);
		
		// The listener fields are instance initializers, so they already exist when onCreate runs
		// and can be attached here.
		lay1.setOnClickListener(mlay1ClickListener);
		lay2.setOnClickListener(mlay2ClickListener);
		lay3.setOnClickListener(mlay3ClickListener);
		lay4.setOnClickListener(mlay4ClickListener);
		lay5.setOnClickListener(mlay5ClickListener);
		lay6.setOnClickListener(mlay6ClickListener);
		lay7.setOnClickListener(mlay7ClickListener);
		
		// Maps each day's flag to its toggle. "1" checks it, "0" unchecks it, and any other value
		// unchecks it and rewrites the flag to "0" so later checks see a known value. A null flag
		// leaves the toggle in its default state and the flag null, which the row click treats as
		// closed. These calls happen before any change listener is attached, so they send nothing
		// to the server.
		if(as.isOpenInDay1 != null)
		{
			if(as.isOpenInDay1.equals("0"))
			{
				toggleButton1.setChecked(false);
			}else if(as.isOpenInDay1.equals("1"))
			{
				toggleButton1.setChecked(true);
			}else
			{
				toggleButton1.setChecked(false);
				as.isOpenInDay1 = "0";
			}
		}
		
		if(as.isOpenInDay2 != null)
		{
			if(as.isOpenInDay2.equals("0"))
			{
				toggleButton2.setChecked(false);
			}else if(as.isOpenInDay2.equals("1"))
			{
				toggleButton2.setChecked(true);
			}else
			{
				toggleButton2.setChecked(false);
				as.isOpenInDay2 = "0";
			}
		}
		
		if(as.isOpenInDay3 != null)
		{
			if(as.isOpenInDay3.equals("0"))
			{
				toggleButton3.setChecked(false);
			}else if(as.isOpenInDay3.equals("1"))
			{
				toggleButton3.setChecked(true);
			}else
			{
				toggleButton3.setChecked(false);
				as.isOpenInDay3 = "0";
			}
		}
		
		if(as.isOpenInDay4 != null)
		{
			if(as.isOpenInDay4.equals("0"))
			{
				toggleButton4.setChecked(false);
			}else if(as.isOpenInDay4.equals("1"))
			{
				toggleButton4.setChecked(true);
			}else
			{
				toggleButton4.setChecked(false);
				as.isOpenInDay4 = "0";
			}
		}
		
		if(as.isOpenInDay5 != null)
		{
			if(as.isOpenInDay5.equals("0"))
			{
				toggleButton5.setChecked(false);
			}else if(as.isOpenInDay5.equals("1"))
			{
				toggleButton5.setChecked(true);
			}else
			{
				toggleButton5.setChecked(false);
				as.isOpenInDay5 = "0";
			}
		}
		
		if(as.isOpenInDay6 != null)
		{
			if(as.isOpenInDay6.equals("0"))
			{
				toggleButton6.setChecked(false);
			}else if(as.isOpenInDay6.equals("1"))
			{
				toggleButton6.setChecked(true);
			}else
			{
				toggleButton6.setChecked(false);
				as.isOpenInDay6 = "0";
			}
		}
		
		if(as.isOpenInDay7 != null)
		{
			if(as.isOpenInDay7.equals("0"))
			{
				toggleButton7.setChecked(false);
			}else if(as.isOpenInDay7.equals("1"))
			{
				toggleButton7.setChecked(true);
			}else
			{
				toggleButton7.setChecked(false);
				as.isOpenInDay7 = "0";
			}
		}
		
		
		// Until this line timeDialog is null.
		timeDialog = new TimeDialog(this);
		
		// All seven toggle listeners have the same shape. When online, each starts an update task
		// with its day number and "1" for checked or "0" for unchecked. When offline it only shows
		// the network dialog, leaving the toggle in its new position and the settings object
		// unchanged.
		toggleButton1.setOnCheckedChangeListener(new IosLikeToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(IosLikeToggleButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(CoreUtil.IS_ONLINE)
					{
						// The first argument is the current time in milliseconds as a string; it
						// only goes into the task's name field.
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"1","1"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
					
				}else
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"1","0"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}
			}
			
		});
		
		toggleButton2.setOnCheckedChangeListener(new IosLikeToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(IosLikeToggleButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"2","1"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}else
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"2","0"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}
			}
			
		});
		
		toggleButton3.setOnCheckedChangeListener(new IosLikeToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(IosLikeToggleButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"3","1"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}else
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"3","0"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}
			}
			
		});
		
		toggleButton4.setOnCheckedChangeListener(new IosLikeToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(IosLikeToggleButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"4","1"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}else
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"4","0"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}
			}
			
		});
		
		toggleButton5.setOnCheckedChangeListener(new IosLikeToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(IosLikeToggleButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"5","1"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}else
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"5","0"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}
			}
			
		});
		
		toggleButton6.setOnCheckedChangeListener(new IosLikeToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(IosLikeToggleButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"6","1"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}else
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"6","0"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}
			}
			
		});
		
		toggleButton7.setOnCheckedChangeListener(new IosLikeToggleButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(IosLikeToggleButton buttonView,
					boolean isChecked) {
				if(isChecked)
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"7","1"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}else
				{
					if(CoreUtil.IS_ONLINE)
					{
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet4Task(String.valueOf(System.currentTimeMillis()),"7","0"));
					}else
					{
						NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
					}
				}
			}
			
		});
	}
	
	/**
	 * Re-fetches the whole weekly setting when online. It is called after each successful update
	 * so the rows show what the server now holds.
	 */
	public void RefreshAttendance()
	{
		if(CoreUtil.IS_ONLINE)
		{
			try {
				// Any exception thrown while starting the task is logged, and the screen keeps its
				// current values.
				AsyncTaskExecutor.executeConcurrently(new AttendanceSet2Task(String.valueOf(System.currentTimeMillis())));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}else
		{
			NetworkHttpUtils.showNetworkDialog(this);
		}
	}
	
	/**
	 * 获取打卡设置
	 */
	private class AttendanceSet2Task extends AsyncTask<Void,Integer,AttendanceSet> {

		/**
		 * Holds the timestamp string passed by the caller.
		 */
		private String name;
		public AttendanceSet2Task(String name){
			this.name = name;
		}
		@Override
		protected AttendanceSet doInBackground(Void... params) {
			AttendanceSet js = null;
		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.getAttendanceSet"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",BaseApplication.storeId));
			String result = NetworkService.post("http://203.0.113.1:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					js = CoreUtil.getObjectMapper().readValue(result, AttendanceSet.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}catch(Exception e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
			return js;
		}
		
		@Override
		protected void onPostExecute(AttendanceSet result) {
			super.onPostExecute(result);
			// A null result, from no reply or a failed parse, changes nothing and shows no
			// message.
			if(result != null)
			{
				// Only this response code counts as success; any other code shows the server's
				// message and keeps the old settings.
				if(result.code.equals("000000"))
				{
					as = result.atSet;
					// Repaints all seven rows from the newly fetched object, with the same text
					// format and flag rules used in onCreate.
					txt1.setText(as.startTimeInDay1+" - "+as.endTimeInDay1);
					txt2.setText(as.startTimeInDay2+" - "+as.endTimeInDay2);
					txt3.setText(as.startTimeInDay3+" - "+as.endTimeInDay3);
					txt4.setText(as.startTimeInDay4+" - "+as.endTimeInDay4);
					txt5.setText(as.startTimeInDay5+" - "+as.endTimeInDay5);
					txt6.setText(as.startTimeInDay6+" - "+as.endTimeInDay6);
					txt7.setText(as.startTimeInDay7+" - "+as.endTimeInDay7);
					
					// These are the same listener instances attached in onCreate. Each one reads
					// the as field when clicked, so they pick up the new object without being
					// rebuilt.
					lay1.setOnClickListener(mlay1ClickListener);
					lay2.setOnClickListener(mlay2ClickListener);
					lay3.setOnClickListener(mlay3ClickListener);
					lay4.setOnClickListener(mlay4ClickListener);
					lay5.setOnClickListener(mlay5ClickListener);
					lay6.setOnClickListener(mlay6ClickListener);
					lay7.setOnClickListener(mlay7ClickListener);
					
					// A flag outside "0" and "1" is rewritten to "0" here too, so the fetched
					// object matches the toggles.
					if(as.isOpenInDay1 != null)
					{
						if(as.isOpenInDay1.equals("0"))
						{
							toggleButton1.setChecked(false);
						}else if(as.isOpenInDay1.equals("1"))
						{
							toggleButton1.setChecked(true);
						}else
						{
							toggleButton1.setChecked(false);
							as.isOpenInDay1 = "0";
						}
					}
					
					if(as.isOpenInDay2 != null)
					{
						if(as.isOpenInDay2.equals("0"))
						{
							toggleButton2.setChecked(false);
						}else if(as.isOpenInDay2.equals("1"))
						{
							toggleButton2.setChecked(true);
						}else
						{
							toggleButton2.setChecked(false);
							as.isOpenInDay2 = "0";
						}
					}
					
					if(as.isOpenInDay3 != null)
					{
						if(as.isOpenInDay3.equals("0"))
						{
							toggleButton3.setChecked(false);
						}else if(as.isOpenInDay3.equals("1"))
						{
							toggleButton3.setChecked(true);
						}else
						{
							toggleButton3.setChecked(false);
							as.isOpenInDay3 = "0";
						}
					}
					
					if(as.isOpenInDay4 != null)
					{
						if(as.isOpenInDay4.equals("0"))
						{
							toggleButton4.setChecked(false);
						}else if(as.isOpenInDay4.equals("1"))
						{
							toggleButton4.setChecked(true);
						}else
						{
							toggleButton4.setChecked(false);
							as.isOpenInDay4 = "0";
						}
					}
					
					if(as.isOpenInDay5 != null)
					{
						if(as.isOpenInDay5.equals("0"))
						{
							toggleButton5.setChecked(false);
						}else if(as.isOpenInDay5.equals("1"))
						{
							toggleButton5.setChecked(true);
						}else
						{
							toggleButton5.setChecked(false);
							as.isOpenInDay5 = "0";
						}
					}
					
					if(as.isOpenInDay6 != null)
					{
						if(as.isOpenInDay6.equals("0"))
						{
							toggleButton6.setChecked(false);
						}else if(as.isOpenInDay6.equals("1"))
						{
							toggleButton6.setChecked(true);
						}else
						{
							toggleButton6.setChecked(false);
							as.isOpenInDay6 = "0";
						}
					}
					
					if(as.isOpenInDay7 != null)
					{
						if(as.isOpenInDay7.equals("0"))
						{
							toggleButton7.setChecked(false);
						}else if(as.isOpenInDay7.equals("1"))
						{
							toggleButton7.setChecked(true);
						}else
						{
							toggleButton7.setChecked(false);
							as.isOpenInDay7 = "0";
						}
					}
				
				}else
				{
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
		
	}
	
	/**
	 * Sends one day's open flag to the server. day is "1" to "7" and isopen is "1" or "0", both
	 * fixed by the toggle listener that builds the task.
	 */
	private class AttendanceSet4Task extends AsyncTask<Void,Integer,SuccessJs> {

		private String name;
		private String day;
		private String isopen;
		public AttendanceSet4Task(String name,String day,String isopen){
			this.name = name;
			this.day = day;
			this.isopen = isopen;
		}
		@Override
		protected SuccessJs doInBackground(Void... params) {
			SuccessJs js = null;
		
			// Same request and parse steps as the fetch task, with day and isOpen added; a null
			// reply or any parse error yields null.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.updateAttendanceSetOpen"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("day",day));
			nameValuePairs.add(new BasicNameValuePair("isOpen",isopen));
			String result = NetworkService.post("http://203.0.113.1:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					js = CoreUtil.getObjectMapper().readValue(result, SuccessJs.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}catch(Exception e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
			return js;
		}
		
		@Override
		protected void onPostExecute(SuccessJs result) {
			super.onPostExecute(result);
			if(result != null)
			{
				// On success the flag is written into the settings object before the refresh
				// starts. A row click made while the refresh is running therefore already sees the
				// new open state.
				if(result.code.equals("000000"))
				{
					// Only the branch matching day runs, since day holds a single value.
					if(day.equals("1"))
					{
						as.isOpenInDay1 = isopen;
					}
					
					if(day.equals("2"))
					{
						as.isOpenInDay2 = isopen;
					}
					
					if(day.equals("3"))
					{
						as.isOpenInDay3 = isopen;
					}
					
					if(day.equals("4"))
					{
						as.isOpenInDay4 = isopen;
					}
					
					if(day.equals("5"))
					{
						as.isOpenInDay5 = isopen;
					}
					
					if(day.equals("6"))
					{
						as.isOpenInDay6 = isopen;
					}
					
					if(day.equals("7"))
					{
						as.isOpenInDay7 = isopen;
					}
					
					// The server's message is shown, then a full refresh replaces the settings
					// object with the fetched one.
					ToastUtil.showShortMsg(result.message);
					
					RefreshAttendance();
				}else
				{
					ToastUtil.showShortMsg(result.message);
					// On a rejected change, the as flags still hold the value from before the
					// toggle, so restoreToggle puts the button back to it.
					restoreToggle(day);
				}
			}else
			{
				// No reply or an unreadable one is treated like a rejection: the toggle is reset
				// from the settings object and no message is shown.
				restoreToggle(day);
			}
		}
		
	}
	
	/**
	 * Day picked by the last row click, "1" to "7". It stays null until a row is clicked, and
	 * updateAttendanceSetTime does nothing while it is null. The value "all" is also handled by
	 * updateAttendanceSetTime.
	 */
	public String selectdays;
	
	/**
	 * Resets one day's toggle from the held flags. Example: day "3" gives index 2; if
	 * as.isOpenInDay3 is "1", toggleButton3 becomes checked again, and a null or any other flag
	 * leaves it unchecked. day must be "1" to "7", or parseInt or the array index throws.
	 */
	private void restoreToggle(String day)
	{
		IosLikeToggleButton[] buttons = {toggleButton1, toggleButton2, toggleButton3, toggleButton4, toggleButton5, toggleButton6, toggleButton7};
		String[] flags = {as.isOpenInDay1, as.isOpenInDay2, as.isOpenInDay3, as.isOpenInDay4, as.isOpenInDay5, as.isOpenInDay6, as.isOpenInDay7};
		int i = Integer.parseInt(day) - 1;
		buttons[i].setChecked("1".equals(flags[i]));
	}
	
	/**
	 * Puts one day's text back to the held times after a time update fails. Example: day "5" gives
	 * index 4, so txt5 is reset to as.startTimeInDay5 + " - " + as.endTimeInDay5. It builds all
	 * seven strings but writes only the one at that index.
	 */
	private void restoreTime(String day)
	{
		TextView[] texts = {txt1, txt2, txt3, txt4, txt5, txt6, txt7};
		String[] times = {as.startTimeInDay1+" - "+as.endTimeInDay1, as.startTimeInDay2+" - "+as.endTimeInDay2, as.startTimeInDay3+" - "+as.endTimeInDay3, as.startTimeInDay4+" - "+as.endTimeInDay4, as.startTimeInDay5+" - "+as.endTimeInDay5, as.startTimeInDay6+" - "+as.endTimeInDay6, as.startTimeInDay7+" - "+as.endTimeInDay7};
		int i = Integer.parseInt(day) - 1;
		texts[i].setText(times[i]);
	}
	/**
	 * Each row click acts only when that day's flag is exactly "1"; a closed, null or unknown flag
	 * makes the click do nothing. For an open day it dismisses any dialog already shown, records
	 * the day in selectdays and shows the dialog again.
	 */
	private final OnClickListener mlay1ClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if("1".equals(as.isOpenInDay1))
			{
				if(timeDialog != null)
				{
		    		timeDialog.dismiss();
				}
				
				// The day is stored before show, since updateAttendanceSetTime applies its times
				// to whatever day selectdays holds when it runs.
				selectdays = "1";
				if(timeDialog != null)
				{
					timeDialog.show();
				}
			}
			
		}
	};
	
	private final OnClickListener mlay2ClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if("1".equals(as.isOpenInDay2))
			{
				if(timeDialog != null)
				{
		    		timeDialog.dismiss();
				}
				
				selectdays = "2";
				if(timeDialog != null)
				{
					timeDialog.show();
				}
			}
		}
	};
	
	private final OnClickListener mlay3ClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if("1".equals(as.isOpenInDay3))
			{
				if(timeDialog != null)
				{
		    		timeDialog.dismiss();
				}
				
				selectdays = "3";
				if(timeDialog != null)
				{
					timeDialog.show();
				}
			}
		}
	};
	
	private final OnClickListener mlay4ClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if("1".equals(as.isOpenInDay4))
			{
				if(timeDialog != null)
				{
		    		timeDialog.dismiss();
				}
				
				selectdays = "4";
				if(timeDialog != null)
				{
					timeDialog.show();
				}
			}
		}
	};
	
	/**
	 * Dismisses the time dialog before the activity is torn down, so its window is not left
	 * attached to a finished activity.
	 */
	@Override
	protected void onDestroy() {
		if(timeDialog != null)
		{
			timeDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private final OnClickListener mlay5ClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if("1".equals(as.isOpenInDay5))
			{
				if(timeDialog != null)
				{
		    		timeDialog.dismiss();
				}
				
				selectdays = "5";
				if(timeDialog != null)
				{
					timeDialog.show();
				}
			}
		}
	};
	
	private final OnClickListener mlay6ClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if("1".equals(as.isOpenInDay6))
			{
				if(timeDialog != null)
				{
		    		timeDialog.dismiss();
				}
				
				selectdays = "6";
				if(timeDialog != null)
				{
					timeDialog.show();
				}
			}
		}
	};
	
	private final OnClickListener mlay7ClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if("1".equals(as.isOpenInDay7))
			{
				if(timeDialog != null)
				{
		    		timeDialog.dismiss();
				}
				
				selectdays = "7";
				if(timeDialog != null)
				{
					timeDialog.show();
				}
			}
		}
	};
	
	/**
	 * Applies a start and end time to the day in selectdays. It writes the text at once, then,
	 * when online, starts an update task. If the server rejects the change, AttendanceSet5Task
	 * restores the text from the settings object. When offline only the network dialog is shown,
	 * and the new text stays on screen.
	 */
	public void updateAttendanceSetTime(String stime,String etime)
	{
		// selectdays values other than "1" to "7" and "all" fall through every branch and do
		// nothing.
		if(selectdays != null)
		{
			if(selectdays.equals("1"))
			{
				txt1.setText(stime+" - "+etime);
				if(CoreUtil.IS_ONLINE)
				{
					// The strings after the task are the day, the start time and the end time,
					// which doInBackground reads as params[0], params[1] and params[2].
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"1",stime,etime);
				}else
				{
					NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
				}
			}else if(selectdays.equals("2"))
			{
				txt2.setText(stime+" - "+etime);
				if(CoreUtil.IS_ONLINE)
				{
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"2",stime,etime);
				}else
				{
					NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
				}
			}else if(selectdays.equals("3"))
			{
				txt3.setText(stime+" - "+etime);
				if(CoreUtil.IS_ONLINE)
				{
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"3",stime,etime);
				}else
				{
					NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
				}
			}else if(selectdays.equals("4"))
			{
				txt4.setText(stime+" - "+etime);
				if(CoreUtil.IS_ONLINE)
				{
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"4",stime,etime);
				}else
				{
					NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
				}
			}else if(selectdays.equals("5"))
			{
				txt5.setText(stime+" - "+etime);
				if(CoreUtil.IS_ONLINE)
				{
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"5",stime,etime);
				}else
				{
					NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
				}
			}else if(selectdays.equals("6"))
			{
				txt6.setText(stime+" - "+etime);
				if(CoreUtil.IS_ONLINE)
				{
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"6",stime,etime);
				}else
				{
					NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
				}
			}else if(selectdays.equals("7"))
			{
				txt7.setText(stime+" - "+etime);
				if(CoreUtil.IS_ONLINE)
				{
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"7",stime,etime);
				}else
				{
					NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
				}
			}else if(selectdays.equals("all"))
			{
				// The "all" case writes every row and starts seven separate tasks, one per day.
				// Each success calls RefreshAttendance on its own, and each failure restores only
				// its own day.
				txt1.setText(stime+" - "+etime);
				txt2.setText(stime+" - "+etime);
				txt3.setText(stime+" - "+etime);
				txt4.setText(stime+" - "+etime);
				txt5.setText(stime+" - "+etime);
				txt6.setText(stime+" - "+etime);
				txt7.setText(stime+" - "+etime);
				if(CoreUtil.IS_ONLINE)
				{
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"1",stime,etime);
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"2",stime,etime);
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"3",stime,etime);
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"4",stime,etime);
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"5",stime,etime);
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"6",stime,etime);
					AsyncTaskExecutor.executeConcurrently(new AttendanceSet5Task(String.valueOf(System.currentTimeMillis())),"7",stime,etime);
				}else
				{
					NetworkHttpUtils.showNetworkDialog(AttendanceSetDetailActivity.this);
				}
			}
		}
	}
	
	/**
	 * Sends one day's new start and end time. Unlike the toggle task, it receives its day and
	 * times as execute parameters rather than through the constructor.
	 */
	private class AttendanceSet5Task extends AsyncTask<String,Integer,SuccessJs> {

		private String name;
		/**
		 * Set from params[0] in doInBackground and read in onPostExecute, which AsyncTask runs
		 * after doInBackground returns, so it is filled by then.
		 */
		private String day;
		public AttendanceSet5Task(String name){
			this.name = name;
		}
		@Override
		protected SuccessJs doInBackground(String... params) {
			SuccessJs js = null;
		
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.updateAttendanceSetTime"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",BaseApplication.storeId));
			day = params[0];
			nameValuePairs.add(new BasicNameValuePair("day",params[0]));
			nameValuePairs.add(new BasicNameValuePair("startTime",params[1]));
			nameValuePairs.add(new BasicNameValuePair("endTime",params[2]));
			String result = NetworkService.post("http://203.0.113.1:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					js = CoreUtil.getObjectMapper().readValue(result, SuccessJs.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}catch(Exception e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
			return js;
		}
		
		@Override
		protected void onPostExecute(SuccessJs result) {
			super.onPostExecute(result);
			if(result != null)
			{
				// On success the text already shows the new times, and the refresh brings in the
				// server's copy so the settings object matches it.
				if(result.code.equals("000000"))
				{
					ToastUtil.showShortMsg(result.message);
					
					RefreshAttendance();
					
				}else
				{
					ToastUtil.showShortMsg(result.message);
					// The settings object was not changed before the request, so restoreTime puts
					// back the times held before the edit.
					restoreTime(day);
				}
			}else
			{
				// A missing or unreadable reply also restores the old text, without a message.
				restoreTime(day);
			}
		}
		
	}
	
	/**
	 * 监听返回按钮点击
	 * @param v
	 */
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v){
		// Bound to the top-left view by ViewUtils.inject through the OnClick annotation; it just
		// closes the screen.
		finish();
	}


}
