/*
 * Lets the user confirm their current phone number by SMS code, as the first step of changing it.
 * The number arrives as the PHONE intent extra and is shown. ContentTasks asks the server to send
 * a code to that number, and ContentTask posts the typed code back for checking. Both tasks run
 * through AsyncTaskExecutor and report on the UI thread, sharing the messages field for toast
 * text. On success the second step opens with the number passed as OLDPHONE, and MyCount locks the
 * request button for 60 seconds after each tap.
 */
package com.lorreren.client.ibossfree.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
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

public class ReplacementPhoneActivity extends BaseActivity{
	
	@ViewInject(R.id.replacement_phone_code)
	private Button replacement_phone_code;
	@ViewInject(R.id.replacement_phone_next)
	private Button replacement_phone_next;
	@ViewInject(R.id.replacement_phone_text)
	private TextView replacement_phone_text;
	@ViewInject(R.id.replacement_phone_edittext)
	private EditText replacement_phone_edittext;
	
	/**
	 * Set in onCreate so that ReplacementPhoneTwoActivity can finish this screen after a
	 * successful change.
	 */
	public static ReplacementPhoneActivity replacementPhoneActivity;
	
	/**
	 * Number from the intent, sent by both tasks; it stays null when the PHONE extra is missing.
	 */
	String phone;
	/**
	 * Toast text for failures; each task resets it to the network-check message first, so an empty
	 * response or an IOException shows that default.
	 */
	String messages;
	String macode;
	/**
	 * Static and written from background threads; it holds the last parsed response of either
	 * task.
	 */
	static Success code;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.replacement_phone_activity);
		ViewUtils.inject(this);
		replacementPhoneActivity = this;
		if(getIntent().getStringExtra("PHONE") != null){
			phone = getIntent().getStringExtra("PHONE");
			replacement_phone_text.setText(phone);
		}
	}
	
	//返回
	@OnClick(R.id.back_btn)
	public void leftViewClick(View v) {
		this.finish();
	}
	//获取验证码
	@OnClick(R.id.replacement_phone_code)
	public void codeViewClick(View v) {
		// The button is disabled and the countdown started before the online check, so it stays
		// locked for the full minute even when no request is sent.
		replacement_phone_code.setEnabled(false);
		new MyCount(60000, 1000).start();
		if(CoreUtil.IS_ONLINE){
			try {
				// The empty-string parameter array is never read by doInBackground.
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())),	 new String[]{""});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}else{
			ToastUtil.showShortMsg("请检查网络");
		}	
	}
	//下一步
	@OnClick(R.id.replacement_phone_next)
	public void nextViewClick(View v) {
		// Checks the untrimmed text, so whitespace-only input passes here but is trimmed to an
		// empty code when sent.
		if(!StringUtils.isNotEmpty(replacement_phone_edittext.getText().toString())){
			ToastUtil.showShortMsg("输入验证码不能为空");
		}else{
			// Blocks repeat submits until onPostExecute re-enables the button; the offline branch
			// re-enables it at once.
			replacement_phone_next.setEnabled(false);
			if(CoreUtil.IS_ONLINE){
				try {
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),	 new String[]{""});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			}else{
				ToastUtil.showShortMsg("请检查网络");
				replacement_phone_next.setEnabled(true);
			}
		}
	}
	//验证码
	private class ContentTasks extends AsyncTask<String, Void, Success> {
		private String name;
		public ContentTasks(String name) {
			this.name = name;
		}
		@Override
		protected Success doInBackground(String... params) {
			// Clearing the shared result first keeps an earlier response from being returned when
			// this request fails.
			code = null;
			messages = "请检查网络";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.appstore.api.moblie.getVerificationCode"));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				// With an empty body or an IOException, code stays null and the default message is
				// toasted.
				if(StringUtils.isNotEmpty(st)){
					Success data = CoreUtil.getObjectMapper().readValue(st, Success.class);
					if(data!=null){
						messages=data.message;
						code =data;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return code;
		}
		@Override
		protected void onPostExecute(Success data) {
			// Only a server code equal to "000000" counts as success; any other result shows the
			// server message or the default.
			if(data != null && "000000".equals(data.code)){
				macode = data.id;
			}else{
				ToastUtil.showShortMsg(messages);
			}
			
		}
		
	}
	//校验验证码
	private class ContentTask extends AsyncTask<String, Void, Success> {
		private String name;
		public ContentTask(String name) {
			this.name = name;
		}
		@Override
		protected Success doInBackground(String... params) {
			messages = "请检查网络";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.appstore.api.moblie.validateverificationcode"));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			// The typed code is read at the moment the task runs, on the background thread.
			nameValuePairs.add(new BasicNameValuePair("verificationCode", replacement_phone_edittext.getText().toString().trim()));
			Success result = null;
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if(StringUtils.isNotEmpty(st)){
					Success data = CoreUtil.getObjectMapper().readValue(st, Success.class);
					if(data!=null){
						messages=data.message;
						code =data;
						result = data;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Success data) {
			if(data != null && "000000".equals(data.code)){
				// The verified number is forwarded so the second step can send it as oldPhone.
				startActivity(new Intent(ReplacementPhoneActivity.this,ReplacementPhoneTwoActivity.class).putExtra("OLDPHONE", phone));
			}else{
				ToastUtil.showShortMsg(messages);
			}
			// Runs on both branches, so returning from the second step allows another submit.
			replacement_phone_next.setEnabled(true);
		}

	}
	/**
	 * 重发验证码时间实现逻辑
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			replacement_phone_code.setEnabled(true);
			replacement_phone_code.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: with 59999 ms left the label shows 59.
			replacement_phone_code.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
}
