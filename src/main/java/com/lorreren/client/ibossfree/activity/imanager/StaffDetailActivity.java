/*
 * Shows one staff record passed in the intent under "RECORD", fills nine text views from its
 * non-empty fields, and offers three actions. The left corner closes the screen, and the right
 * corner opens StaffUpdateActivity with the same record. The reset button posts the record's
 * employeeId to the remote resetEmployee method in a background ContentTask. That task parses the
 * JSON reply into SuccessJs on the worker thread, then shows its message on the main thread and
 * closes the screen on success.
 */
package com.lorreren.client.ibossfree.activity.imanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.SuccessJs;
import com.lorreren.client.ibossfree.entity.imanager.StaffLists.StaffPage.Staff;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 员工管理(staff detail)
 */
public class StaffDetailActivity extends BaseActivity {
	/**
	 * Set in onCreate to the most recently created instance and readable statically as
	 * StaffDetailActivity.instance.
	 */
	public static StaffDetailActivity instance;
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
	@ViewInject(R.id.txt8)
	private TextView txt8;
	@ViewInject(R.id.txt9)
	private TextView txt9;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.app_right_corner)
	private View rightView;
	@ViewInject(R.id.reset_btn)
	private Button reset_btn;
	/**
	 * Record read from the intent. It is null when no "RECORD" extra was sent, and the edit and
	 * reset actions reuse it.
	 */
	private Staff sf;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.staff_detail);
		// view inject
		ViewUtils.inject(this);
		instance = this;
		sf = getIntent().getParcelableExtra("RECORD");
		if (sf != null) {
			// Each field is written only when non-empty, so empty values leave the layout's own
			// text in place.
			if (StringUtils.isNotEmpty(sf.employeeName)) {
				txt1.setText(sf.employeeName);
			}
			if (StringUtils.isNotEmpty(sf.sex)) {
				// "0" shows 男 and "1" shows 女; any other value leaves txt2 unchanged.
				if (sf.sex.equals("0")) {
					txt2.setText("男");
				} else if(sf.sex.equals("1")) {
					txt2.setText("女");
				}
			}
			if (StringUtils.isNotEmpty(sf.positionName)) {
				txt3.setText(sf.positionName);
			}
			if (StringUtils.isNotEmpty(sf.phone)) {
				txt4.setText(sf.phone);
			}
			if (StringUtils.isNotEmpty(sf.workNumber)) {
				txt5.setText(sf.workNumber);
			}
			// The identity card fills txt7 and the address fills txt6, so the view order differs
			// from the order of the checks.
			if (StringUtils.isNotEmpty(sf.identityCard)) {
				txt7.setText(sf.identityCard);
			}
			if (StringUtils.isNotEmpty(sf.address)) {
				txt6.setText(sf.address);
			}
			if (StringUtils.isNotEmpty(sf.emergencyContact)) {
				txt8.setText(sf.emergencyContact);
			}
			if (StringUtils.isNotEmpty(sf.emergencyPhone)) {
				txt9.setText(sf.emergencyPhone);
			}
		}
	}
	
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		this.finish();
	}
	
	@OnClick(R.id.app_right_corner)
	public void rightViewClick(View v) {
		// Passes the same Staff parcelable under the same "RECORD" key, so the update screen reads
		// it the same way.
		this.startActivity(new Intent(StaffDetailActivity.this, StaffUpdateActivity.class).
				putExtra("RECORD", sf));
	}
	
	@OnClick(R.id.reset_btn)
	public void resetBtnClick(View v) {
		// executeConcurrently only schedules the task, so the button is re-enabled at the end
		// right after scheduling, not when the reply arrives.
		reset_btn.setClickable(false);
		if (CoreUtil.IS_ONLINE) {
			if (StringUtils.isNotEmpty(sf.employeeId)) {
				try {
					// The current time in milliseconds becomes the task name, and employeeId
					// becomes params[0]. Nothing is sent when employeeId is empty.
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), new String[] { sf.employeeId });
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		} else {
			NetworkHttpUtils.showNetworkDialog(this);
		}
		reset_btn.setClickable(true);
	}

	private class ContentTask extends AsyncTask<String, Integer, SuccessJs> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected SuccessJs doInBackground(String... params) {
			SuccessJs sj = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.resetEmployee"));
			nameValuePairs.add(new BasicNameValuePair("employeeId", params[0]));
			String result = NetworkService.post("http://203.0.113.1:7070/api/service?", nameValuePairs);
			// A null reply skips parsing, so null is returned.
			if (result != null) {
				ObjectMapper objectMapper = CoreUtil.getObjectMapper();
				try {
					// Any parse or mapping failure is logged and leaves sj null.
					sj = objectMapper.readValue(result, SuccessJs.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch(Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} 
			return sj;
		}

		@Override
		protected void onPostExecute(SuccessJs result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			// A null result shows no message. Code "000000" shows the message and closes the
			// screen; any other code only shows the message.
			if (result != null) {
				if (result.code.equals("000000")) {
					ToastUtil.showLongMsg(result.message);
					finish();
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
}
