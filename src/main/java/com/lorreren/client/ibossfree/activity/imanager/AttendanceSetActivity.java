/*
 * Shows and edits an on/off attendance setting for the current store. The screen first draws the
 * setting passed in the launching intent: two check images act as a yes/no pair, and the opacity
 * of the golay row reflects the value. Each resume refreshes the manager screen and reloads the
 * setting from the service. Tapping the unselected option changes isUse at once and sends it to
 * the service. Success triggers another reload; an error code or no response rolls the value back
 * through restoreUse.
 */
package com.lorreren.client.ibossfree.activity.imanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.SuccessJs;
import com.lorreren.client.ibossfree.entity.imanager.AttendanceSet;
import com.lorreren.client.ibossfree.entity.imanager.AttendanceSet.AtSet;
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

public class AttendanceSetActivity extends BaseActivity {
	
	//APP左顶部按钮
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	
	/**
	 * Row that opens the detail screen; alpha 1 means the setting is on ("1") and 0.6 means it is
	 * off ("0").
	 */
	@ViewInject(R.id.golay)
	private LinearLayout golay;
	/**
	 * With the image below, forms a pair where each update leaves one showing check_yes_icon.
	 */
	@ViewInject(R.id.img_yescheckset)
	private ImageView img_yescheckset;
	@ViewInject(R.id.img_nocheckset)
	private ImageView img_nocheckset;
	
	/**
	 * Shared by the listeners and both tasks. The listeners read this field at click time, so
	 * after a reload they act on the server's copy rather than the one from the intent.
	 */
	public AtSet as=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.attendance_set);
		ViewUtils.inject(this);
		
		as = getIntent().getParcelableExtra("ATTENDANCESET");
		
		// The option images get listeners only when the intent carried a setting with a non-null
		// isUse; otherwise only the back button and a later reload make the screen interactive.
		if(as!=null){
			if(as.isUse!=null){
				// Only "0" and "1" are drawn; any other value leaves the layout's images, though
				// the option listeners below are still attached.
				if(as.isUse.equals("0")){
					golay.setAlpha(0.6f);
					img_yescheckset.setImageResource(R.drawable.check_no_icon);
					img_nocheckset.setImageResource(R.drawable.check_yes_icon);
				}else if(as.isUse.equals("1")){
					golay.setAlpha(1f);
					img_yescheckset.setImageResource(R.drawable.check_yes_icon);
					img_nocheckset.setImageResource(R.drawable.check_no_icon);
					// The row only gets a listener here when the setting starts on;
					// AttendanceSet2Task attaches one later in either case.
					golay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Checked again at click time because the option images can switch
							// isUse to "0" after this listener is set.
							if(as.isUse.equals("1")){
								startActivity(new Intent(AttendanceSetActivity.this, AttendanceSetDetailActivity.class).putExtra("ATTENDANCESET", as));
							}
						}
					});
				}
				img_yescheckset.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the option that is already selected does nothing, so no
						// duplicate update request is sent.
						if(!"1".equals(as.isUse)){
							// Clears both images first so only the one set next shows as checked.
							resetImgBg();
							as.isUse="1";
							golay.setAlpha(1f);
							img_yescheckset.setImageResource(R.drawable.check_yes_icon);
							if(CoreUtil.IS_ONLINE){
								// "1" reaches doInBackground as params[0] and is sent as isUse.
								AsyncTaskExecutor.executeConcurrently(new AttendanceSet3Task(String.valueOf(System.currentTimeMillis())), "1");
							}else {
								NetworkHttpUtils.showNetworkDialog(AttendanceSetActivity.this);
							}
						}
					}
				});
				img_nocheckset.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mirror of the yes handler: switches to "0", dims the row and sends "0".
						if(!"0".equals(as.isUse)){
							resetImgBg();
							as.isUse="0";
							golay.setAlpha(0.6f);
							img_nocheckset.setImageResource(R.drawable.check_yes_icon);
							if(CoreUtil.IS_ONLINE){
								AsyncTaskExecutor.executeConcurrently(new AttendanceSet3Task(String.valueOf(System.currentTimeMillis())), "0");
							}else {
								NetworkHttpUtils.showNetworkDialog(AttendanceSetActivity.this);
							}
						}
					}
				});
			}
		}
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this refresh and the reload below happen on
		// first display as well as on each return from the detail screen.
		ManagerActivity.instance.RefreshAttendance();
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(new AttendanceSet2Task(String.valueOf(System.currentTimeMillis())));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			NetworkHttpUtils.showNetworkDialog(this);
		}
	}
	
	
	
	/**
	 * Callers set the chosen image right after this, leaving only that one checked.
	 */
	private void resetImgBg() {
		if(as!=null){
			img_yescheckset.setImageResource(R.drawable.check_no_icon);
			img_nocheckset.setImageResource(R.drawable.check_no_icon);
		}
	}
	
	/**
	 * Flips isUse back after a failed update. For example, tapping no sets "0"; if the request
	 * fails, this sets "1", restores alpha 1, checks yes and unchecks no. Any value other than "1"
	 * becomes "1".
	 */
	private void restoreUse() {
		as.isUse = "1".equals(as.isUse) ? "0" : "1";
		golay.setAlpha("1".equals(as.isUse) ? 1f : 0.6f);
		img_yescheckset.setImageResource("1".equals(as.isUse) ? R.drawable.check_yes_icon : R.drawable.check_no_icon);
		img_nocheckset.setImageResource("1".equals(as.isUse) ? R.drawable.check_no_icon : R.drawable.check_yes_icon);
	}
	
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
			nameValuePairs
					.add(new BasicNameValuePair("method", "bawo.imanage.api.getAttendanceSet"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.storeId));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					// The more specific Jackson exceptions are caught before IOException. Every
					// failure is only logged, so the task returns null both for no response and
					// for unparsable JSON.
					js = CoreUtil.getObjectMapper().readValue(result,
							AttendanceSet.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			}
			
			return js;
		}

		@Override
		protected void onPostExecute(AttendanceSet result) {
			super.onPostExecute(result);
			if (result != null) {
				// "000000" is the success code here and in AttendanceSet3Task.
				if (result.code.equals("000000")) {
					// Only the field is replaced; the images and alpha keep what the last local
					// change drew.
					as=result.atSet;
					// Attached on every successful load, so the row becomes clickable even when
					// the setting started off.
					golay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(as.isUse.equals("1")){
								startActivity(new Intent(AttendanceSetActivity.this, AttendanceSetDetailActivity.class).putExtra("ATTENDANCESET", as));
							}
						}
					});
				}else{
				   // Any other code shows the server's message and keeps the current setting. A
				   // null result shows nothing.
				   ToastUtil.showLongMsg(result.message);
				}
			}

		}

	}
	
	private class AttendanceSet3Task extends
	AsyncTask<String, Integer, SuccessJs> {
		private String name;

		public AttendanceSet3Task(String name) {
			this.name = name;
		}

		@Override
		protected SuccessJs doInBackground(String... params) {
			SuccessJs js = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("method", "bawo.imanage.api.updateAttendanceSetUse"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("isUse", params[0]));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					js = CoreUtil.getObjectMapper().readValue(result,
					SuccessJs.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
				
			}
			
			return js;
		}
		
		@Override
		protected void onPostExecute(SuccessJs result) {
			super.onPostExecute(result);
			if (result != null) {
				// On success, refreshes the manager screen and reloads the setting so `as` matches
				// the server.
				if (result.code.equals("000000")) {
					ToastUtil.showLongMsg(result.message);
					ManagerActivity.instance.RefreshAttendance();
					if (CoreUtil.IS_ONLINE) {
						try {
							AsyncTaskExecutor.executeConcurrently(new AttendanceSet2Task(String.valueOf(System.currentTimeMillis())));
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						NetworkHttpUtils.showNetworkDialog(AttendanceSetActivity.this);
					}
				}else{
				   ToastUtil.showLongMsg(result.message);
				   // An error code shows the server's message and reverts the optimistic change.
				   restoreUse();
				}
			} else {
				// No response or an unparsable reply also reverts it, without a message.
				restoreUse();
			}
			
		}
		
	}

}
