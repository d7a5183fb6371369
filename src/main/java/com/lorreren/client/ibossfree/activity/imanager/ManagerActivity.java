/*
 * Runs the manager home screen, which shows a QR code for clocking in and a live clock, and starts
 * the attendance-setting requests. onCreate loads the stored user and copies its merchant and
 * store ids into BaseApplication static fields, which the background tasks read later. It then
 * draws the QR code from a punch-clock URL built from the merchant id and a timestamp. Three
 * main-thread loops follow: run redraws the HHmm digits every second, mHandler asks for server
 * time every 30 s to redraw the QR code, and mHandler2 moves the progress bar every 300 ms.
 * AttendanceSetTask chains into AttendanceSet2Task, which caches the result in as for
 * mainlay2Click.
 */
package com.lorreren.client.ibossfree.activity.imanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.SuccessJs;
import com.lorreren.client.ibossfree.entity.imanager.AttendanceSet;
import com.lorreren.client.ibossfree.entity.imanager.GetTime;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.multithread.ThreadUtils;
import com.lorreren.client.util.receiver.NetworkStatReceiver;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.DateUtils;
import com.lorreren.client.util.update.UpdateUtils;
import com.dtr.zxing.scan.ZBarUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ManagerActivity extends BaseActivity {
	private BaseApplication myApplication;
	
	/**
	 * Punch-clock URL encoded into the QR image; onCreate and GetTimeTask.onPostExecute both
	 * rebuild it before each redraw, and being static it is shared by every instance.
	 */
	private static String WORKATTENDANCEURL = "http://203.0.113.10/iCard_wechat/attendance/punchClock.do?merchantId=704176874&attendanceTime=1456765655665";

	/**
	 * Points at the most recently created activity; it is set in onCreate and not cleared in
	 * onDestroy.
	 */
	public static ManagerActivity instance;
	private ProgressDialog pd;
	NetworkStatReceiver networkStatReceiver = new NetworkStatReceiver();
	
	@ViewInject(R.id.zbar_loadImg)
	private ImageView zbar_loadImg;
	
	@ViewInject(R.id.progressbar)
	private ProgressBar progressBar;
	
	/**
	 * Progress value shown by progressBar, kept between 0 and 100 by mHandler2.
	 */
	private int ms;
	
	private TextView fsTv;
	private TextView fgTv;
	private TextView msTv;
	private TextView mgTv;
	
	/**
	 * Static main-thread handler that drives the run clock loop; onDestroy removes run from it.
	 */
	private static Handler handler = ThreadUtils.getMainThreadHandler();
	private BSUser mBSUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.imanager);
		
		ViewUtils.inject(this);
		instance = this;
		
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		// These static ids must be set before the tasks start, since the tasks read storeId and
		// send it under the key merchantId.
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		
		ms = 0;
		fsTv = (TextView) findViewById(R.id.fs);
		fgTv = (TextView) findViewById(R.id.fg);
		msTv = (TextView) findViewById(R.id.ms);
		mgTv = (TextView) findViewById(R.id.mg);
		
		myApplication = ((BaseApplication)getApplication());
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(networkStatReceiver, filter);
		
		UpdateUtils.check(this);
		
		// First QR code uses the device clock; a successful GetTimeTask later replaces the
		// timestamp with one parsed from the server time.
		WORKATTENDANCEURL = "http://203.0.113.11/iCard_wechat/attendance/punchClock.do?merchantId="+BaseApplication.merchantId+"&attendanceTime="+System.currentTimeMillis();
		zbar_loadImg.setImageBitmap(ZBarUtils.createImage(WORKATTENDANCEURL));
		
		// Starts the two handler loops and the clock runnable, and each one re-arms itself.
		mHandler.sendEmptyMessageDelayed(1, 30000);
		mHandler2.sendEmptyMessageDelayed(1, 300);
		handler.post(run);
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(new AttendanceSetTask(String.valueOf(System.currentTimeMillis())));
				AsyncTaskExecutor.executeConcurrently(new GetTimeTask(String.valueOf(System.currentTimeMillis())));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}else {
			NetworkHttpUtils.showNetworkDialog(this);
		}
		
	}
	
	@Override
	protected boolean isSlideIn() {
		return false;
	}
	
	/**
	 * 把日期转为字符串
	 */
	@SuppressLint("SimpleDateFormat")
	public String dateToString(Date data){
		// HHmm gives four 24-hour digits, for example 09:05 becomes "0905", so run can safely read
		// charAt(0) to charAt(3).
		SimpleDateFormat df = new SimpleDateFormat("HHmm");
		
		return df.format(data);
		
	}
	
	private Runnable run = new Runnable() {
		
		@Override
		public void run() {
			Date dt = new Date();
			String s = dateToString(dt);
			
			// Each digit view is written only when its digit changes; at 14:37 the views hold "1",
			// "4", "3" and "7".
			if (!fsTv.getText().toString().equals(String.valueOf(s.charAt(0)))) {
				fsTv.setText(String.valueOf(s.charAt(0)));
			}
			if (!fgTv.getText().toString().equals(String.valueOf(s.charAt(1)))) {
				fgTv.setText(String.valueOf(s.charAt(1)));
			}
			if (!msTv.getText().toString().equals(String.valueOf(s.charAt(2)))) {
				msTv.setText(String.valueOf(s.charAt(2)));
			}
			if (!mgTv.getText().toString().equals(String.valueOf(s.charAt(3)))) {
				mgTv.setText(String.valueOf(s.charAt(3)));
			}
			// Reposts itself every second until onDestroy removes the callback.
			handler.postDelayed(run, 1000);
		}
	};

	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if (CoreUtil.IS_ONLINE) {
					// 定时获取系统时间, 每30秒一次
					try {
						AsyncTaskExecutor.executeConcurrently(new GetTimeTask(String.valueOf(System.currentTimeMillis())));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}else {
					NetworkHttpUtils.showNetworkDialog(ManagerActivity.this);
				}
				// Re-armed in both branches, so polling keeps going while offline and shows the
				// network dialog every 30 s.
				mHandler.sendEmptyMessageDelayed(1, 30000);
			}

			return false;
		};
	});
	
	/**
	 * Cached attendance settings, left null until AttendanceSet2Task gets a response whose code
	 * matches.
	 */
	public AttendanceSet.AtSet as = null;
	
	/**
	 * Only fetches the settings again through AttendanceSet2Task and skips the add request made by
	 * AttendanceSetTask.
	 */
	public void RefreshAttendance() {
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(new AttendanceSet2Task(String.valueOf(System.currentTimeMillis())));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}else {
			NetworkHttpUtils.showNetworkDialog(this);
		}
	}
	
	//更新进度
	private Handler mHandler2 = new Handler(new Handler.Callback() {  
		 public boolean handleMessage(Message msg) {  
		      if (msg.what == 1) {  
		            // Counts up and wraps from 100 to 0, so one sweep is 101 steps of 300 ms,
		            // about 30.3 s, close to the 30 s server-time refresh.
		            if(ms!=100){
		            	ms++;
		            }else {
		            	ms = 0; 
					}
		            progressBar.setProgress(ms);  
		            mHandler2.sendEmptyMessageDelayed(1, 300);  
		      }  
		      return false;  
		 }  
	}); 
	@OnClick(R.id.mainlay1)
	public void mainlay1Click(View v){
		startActivity(new Intent(this, StaffAddActivity.class));
	}
	
	@OnClick(R.id.mainlay2)
	public void mainlay2Click(View v){
		// With nothing cached, the tap only starts a fetch; the user must tap again after as is
		// filled to open the screen.
		if (as!=null) {
			startActivity(new Intent(this, AttendanceSetActivity.class).putExtra("ATTENDANCESET", as));
		}else {
			if (CoreUtil.IS_ONLINE) {
				try {
					AsyncTaskExecutor.executeConcurrently(new AttendanceSetTask(String.valueOf(System.currentTimeMillis())));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}else {
				NetworkHttpUtils.showNetworkDialog(ManagerActivity.this);
			}
		}
		
	}
	@OnClick(R.id.mainlay3)
	public void mainlay3Click(View v){
		startActivity(new Intent(this, AttendanceRecordActivity.class));
	}
	@OnClick(R.id.mainlay4)
	public void mainlay4Click(View v){
		startActivity(new Intent(this, PostManageActivity.class));
	}
	@OnClick(R.id.mainlay5)
	public void mainlay5Click(View v){
		startActivity(new Intent(this, StaffManageActivity.class));
	}
	@OnClick(R.id.mainlay6)
	public void mainlay6Click(View v){
		startActivity(new Intent(this, HelpActivity.class));
	}
	
	@Override
	protected void onDestroy() {
		// Clears both handler loops and the clock callback before super.onDestroy so that no
		// queued message touches views after destruction.
		if (pd!=null) {
			pd.dismiss();
		}
		if (mHandler!=null) {
			try {
				mHandler.removeMessages(1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		if (mHandler2!=null) {
			try {
				mHandler2.removeMessages(1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		handler.removeCallbacks(run);
		unregisterReceiver(networkStatReceiver);
		super.onDestroy();
	}
	
	
	@Override
	public void onBackPressed() {
		// Stops only the two handler loops here; the clock runnable keeps going until onDestroy
		// removes it.
		if (mHandler!=null) {
			try {
				mHandler.removeMessages(1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		if (mHandler2!=null) {
			try {
				mHandler2.removeMessages(1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onBackPressed();
	}
	
	/**
	 * Posts the add-attendance-set request, then chains a fetch of the settings so that as gets
	 * filled.
	 */
	private class AttendanceSetTask extends
	AsyncTask<Void, Integer, SuccessJs> {

		private String name;

		public AttendanceSetTask(String name) {
			this.name = name;
		}

		@Override
		protected SuccessJs doInBackground(Void... params) {
			SuccessJs js = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.addAttendanceSet"));  
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.storeId)); 
			String result = NetworkService.post("http://203.0.113.11:7070/api/service?", nameValuePairs);
			// A null response, or a body that fails to parse into SuccessJs, leaves js null, and
			// onPostExecute then does nothing.
			if (result!=null) {
				try {
					js = CoreUtil.getObjectMapper().readValue(result, SuccessJs.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return js;
		}

		@Override
		protected void onPostExecute(SuccessJs result) {
			super.onPostExecute(result);
			if (result!=null) {
				// Both outcomes go on to fetch the settings; when the code does not match, the
				// server message is also shown first.
				if (result.code.equals("000000")) {
					if (CoreUtil.IS_ONLINE) {
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet2Task(String.valueOf(System.currentTimeMillis())));
					}else {
						NetworkHttpUtils.showNetworkDialog(ManagerActivity.this);
					}
				}else {
					ToastUtil.showLongMsg(result.message);
					if (CoreUtil.IS_ONLINE) {
						AsyncTaskExecutor.executeConcurrently(new AttendanceSet2Task(String.valueOf(System.currentTimeMillis())));
					}else {
						NetworkHttpUtils.showNetworkDialog(ManagerActivity.this);
					}
				}
			}
		}
	}

	/**
	 * Fetches the attendance settings and stores them in as for mainlay2Click.
	 */
	private class AttendanceSet2Task extends
	AsyncTask<Void, Integer, AttendanceSet> {

		private String name;

		public AttendanceSet2Task(String name) {
			this.name = name;
		}

		@Override
		protected AttendanceSet doInBackground(Void... params) {
			AttendanceSet js = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.getAttendanceSet"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.storeId)); 
			String result = NetworkService.post("http://203.0.113.11:7070/api/service?", nameValuePairs);
			if (result!=null) {
				try {
					js = CoreUtil.getObjectMapper().readValue(result, AttendanceSet.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return js;
		}

		@Override
		protected void onPostExecute(AttendanceSet result) {
			super.onPostExecute(result);
			if (result!=null) {
				// Only a matching code updates as; otherwise the cached value stays and the server
				// message is shown.
				if (result.code.equals("000000")) {
					as = result.atSet;
				}else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	/**
	 * Asks the server for its time so that the QR code carries a server-side timestamp and not the
	 * device clock.
	 */
	private class GetTimeTask extends
			AsyncTask<Void, Integer, GetTime> {

		private String name;

		public GetTimeTask(String name) {
			this.name = name;
		}

		@Override
		protected GetTime doInBackground(Void... params) {
			GetTime gt = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
			// This request sends only the method name, with no merchant or store id.
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.getSystemTime"));  
			String result = NetworkService.post("http://203.0.113.11:7070/api/service?", nameValuePairs);
			if (result!=null) {
				try {
					gt = CoreUtil.getObjectMapper().readValue(result, GetTime.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return gt;
		}

		@Override
		protected void onPostExecute(GetTime result) {
			super.onPostExecute(result);
			if (result!=null) {
				if (result.code.equals("000000")) {
					// The server's times string is parsed by DateUtils.parse_yyyyMMdd_HHmmss, and
					// that value goes into the attendanceTime parameter; a non-matching code keeps
					// the previous QR code.
					WORKATTENDANCEURL = "http://203.0.113.11/iCard_wechat/attendance/punchClock.do?merchantId="+BaseApplication.merchantId+"&attendanceTime="+String.valueOf(DateUtils.parse_yyyyMMdd_HHmmss(result.times));
					zbar_loadImg.setImageBitmap(ZBarUtils.createImage(WORKATTENDANCEURL));
				}
			}
		}
	}
}
