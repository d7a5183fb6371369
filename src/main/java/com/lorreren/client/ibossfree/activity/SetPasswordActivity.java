/*
 * Registers a free merchant account for a phone number handed in through the starting intent. The
 * user enters a merchant name and a password twice, and the click handler checks those fields. A
 * background task then posts them to the registration service, and its parsed reply decides
 * whether the success screen opens. The phone is read from the "PHONE" extra in onCreate and
 * reused by the task. The save button stays disabled while a request runs and is re-enabled in
 * onPostExecute.
 */
package com.lorreren.client.ibossfree.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.MerchantJs;
import com.lorreren.client.ibossfree.entity.card.Success;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SetPasswordActivity extends BaseActivity {
	@ViewInject(R.id.save_btn)
	private Button save_btn;
	@ViewInject(R.id.edit_name)
	private EditText edit_name;
	@ViewInject(R.id.edit_password)
	private EditText edit_password;
	@ViewInject(R.id.edit_password2)
	private EditText edit_password2;
	@ViewInject(R.id.edit_phone)
	private TextView edit_phone;
	String phone;
	/**
	 * Holds the most recently created instance, assigned in onCreate and never cleared here.
	 */
	public static SetPasswordActivity setPasswordActivity;
	String messages;
	static Success code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.setpassword);

		ViewUtils.inject(this);
		
		// Null if the launching intent lacks the "PHONE" extra; the value is shown and later sent
		// unchanged.
		phone=getIntent().getStringExtra("PHONE");
		edit_phone.setText(phone);
		setPasswordActivity=this;
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View view) {
		finish();
	}

	@OnClick(R.id.save_btn)
	public void saveViewClick(View view) {
		// Checks run in order and stop at the first empty field; text is trimmed first, so
		// whitespace-only input counts as empty.
		if (StringUtils.isEmpty(edit_name.getText().toString().trim())) {
			ToastUtil.showShortMsg("输入商户名为空");
			return;
		}
		if (StringUtils.isEmpty(edit_password.getText().toString().trim())) {
			ToastUtil.showShortMsg("输入密码为空");
			return;
		}
		if (StringUtils.isEmpty(edit_password2.getText().toString().trim())) {
			ToastUtil.showShortMsg("确认密码为空");
			return;
		}
		// Both entries are compared after trimming, so "abc " and "abc" match.
		if (!edit_password.getText().toString().trim().equals(edit_password2.getText().toString().trim())) {
			ToastUtil.showShortMsg("两次密码不一致");
		}else{
			// Disabling the button before starting blocks a second submission while the task runs;
			// the offline branch re-enables it at once.
			save_btn.setClickable(false);
			if (CoreUtil.IS_ONLINE) {
				try {
					// The constructor argument is the current time as text, and doInBackground
					// never reads the params array.
					AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())),new String[] { "" });
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
			save_btn.setClickable(true);
			}
		}
	}
	private class ContentTasks extends AsyncTask<String, Void, MerchantJs> {

		private String name;

		public ContentTasks(String name) {
			super();
			this.name = name;
		}

		/**
		 * Builds the form fields for the registration method, sending the trimmed name and the
		 * second password entry, which equals the first after validation; an empty or unparsable
		 * reply, or a failed post, yields null.
		 */
		@Override
		protected MerchantJs doInBackground(String... params) {
			MerchantJs result = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method","bawo.oss.api.regeditFree"));
			nameValuePairs.add(new BasicNameValuePair("phone",phone));
			nameValuePairs.add(new BasicNameValuePair("organizeName",edit_name.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("password",edit_password2.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("merchantSource","freeApp"));
			
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?",nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					result = CoreUtil.getObjectMapper().readValue(st,MerchantJs.class);									
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
	
			return result;
		}

		@Override
		protected void onPostExecute(MerchantJs result) {
			// A reply whose code equals "000000" opens RegisterSuccessActivity, any other reply
			// shows its message, and a null result shows nothing.
			if(result != null && "000000".equals(result.code)){				
			startActivity(new Intent(SetPasswordActivity.this,RegisterSuccessActivity.class));	
			}else if(result != null){
				ToastUtil.showShortMsg(result.message);
			}
			// Re-enabled in every case, including after the success screen is started.
			save_btn.setClickable(true);		
		}
	}
}
