/*
 * Collects a phone number, checks that it is non-empty and well formed, then posts a
 * verification-code request on a background AsyncTask and, on a matching response code, opens
 * VerifyActivity with the phone and the returned id. The register button is made unclickable on
 * tap and made clickable again on each rejected-input path and after the task finishes, so
 * repeated taps cannot start overlapping requests while one is running. The activity keeps itself
 * in a static field so later screens in the flow can finish it.
 */
package com.lorreren.client.ibossfree.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.dialog.VerifyDialog;
import com.lorreren.client.ibossfree.entity.card.Success;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lorreren.client.util.tools.ValidateUtil;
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
 *注册页面
 *
 */
public class RegisterActivity extends BaseActivity {
	@ViewInject(R.id.edit_phone)
	private EditText edit_phone;
	@ViewInject(R.id.register_btn)
	private Button register_btn;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	/**
	 * Set in onCreate; RegisterSuccessActivity reads it to close this screen when the flow ends.
	 */
	public static RegisterActivity instance;
	private VerifyDialog verifyDialog;
	public ProgressDialog progressDialog;
	/**
	 * Server message from the parsed response, written on the background thread and shown as a
	 * toast when the request does not succeed.
	 */
	String messages;
	/**
	 * Reset to null before each request so that a failed or unparsable request makes the task
	 * return null.
	 */
	static Success code;
	String macode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.register);
		ViewUtils.inject(this);
		instance = this;
		loading = new LoadingProcessDialog(this);
	}
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v){
		this.finish();
	}
	@OnClick(R.id.register_btn)
	public void registerBtnClick(View v){
		// Blocks further taps during validation and the request; each branch that does not start
		// the task re-enables it itself.
		register_btn.setClickable(false);
		if(StringUtils.isEmpty(edit_phone.getText().toString().trim())){
			ToastUtil.showShortMsg("手机手机不能为空");
			register_btn.setClickable(true);
		}else{
			if(ValidateUtil.isPhoneNumber(edit_phone.getText().toString().trim())){
				if (CoreUtil.IS_ONLINE) {
					progressDialog = new  ProgressDialog(RegisterActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
					progressDialog.setMessage("正在发送验证码...");
					progressDialog.show();
					try {
						// The task name is the current time in milliseconds; the empty-string
						// argument is not read by doInBackground, which takes the phone from the
						// field.
						AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())),"");
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					ToastUtil.showShortMsg("请检查网络");
					register_btn.setClickable(true);
				}
			}else{
				ToastUtil.showShortMsg("手机号码格式错误");
				register_btn.setClickable(true);
			}
		}
	}
	private class ContentTasks extends AsyncTask<String, Void, Success> {
		private String name;
		public ContentTasks(String name) {
			this.name = name;
		}
		@Override
		protected Success doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method","bawo.appstore.api.moblie.getVerificationCode"));
			nameValuePairs.add(new BasicNameValuePair("phone",edit_phone.getText().toString().trim()));
			code = null;
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if(StringUtils.isNotEmpty(st)){
					// Maps the JSON body onto Success with the shared ObjectMapper; a parse
					// failure lands in the catch blocks and leaves code null.
					Success data = CoreUtil.getObjectMapper().readValue(st, Success.class);
					if(data != null){
						messages= data.message;
						code = data;
					}
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return code;
		}

		@Override
		protected void onPostExecute(
				Success data) {
			// Only a response whose code equals the literal "000000" proceeds; a null result or
			// any other code shows the server message instead.
			if(data != null && "000000".equals(data.code)){
				// The returned id is forwarded as the CODE extra together with the trimmed phone
				// as PHONE.
				macode = data.id;
				startActivity(new Intent(RegisterActivity.this,VerifyActivity.class).putExtra("PHONE", edit_phone.getText().toString().trim()).putExtra("CODE",macode));
			}else{
				ToastUtil.showShortMsg(messages);
			}
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// Runs on both outcomes so the user can retry after a failure or come back to this
			// screen after verifying.
			register_btn.setClickable(true);
		}

	}
}
