/*
 * Checks the verification code the user types for the phone number passed in the starting Intent,
 * and opens SetPasswordActivity with that phone once the server accepts it. onCreate reads the
 * PHONE and CODE extras and shows the phone. The submit handler validates the input, disables the
 * button and starts ContentTask. The task posts the phone and code off the UI thread, then in
 * onPostExecute navigates or shows the server's message, closes the progress dialog and re-enables
 * the button.
 */
package com.lorreren.client.ibossfree.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.SuccessJs;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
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

@SuppressWarnings("unused")
public class VerifyActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.verify);
		ViewUtils.inject(this);
		loading = new LoadingProcessDialog(this);
		// phone is shown here, sent with the code, and forwarded to SetPasswordActivity.
		phone = getIntent().getStringExtra("PHONE");
		code = getIntent().getStringExtra("CODE");
		phone_txt.setText(phone);
		// Publishes the current instance through the static field verifyActivity.
		verifyActivity = this;
	}
	
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static VerifyActivity verifyActivity;
	
	public String phone;
	
	public String code;
	
	@ViewInject(R.id.phone_txt)
	private TextView phone_txt;
	
	@ViewInject(R.id.edit_codes)
	private EditText edit_codes;
	
	@ViewInject(R.id.submit_btn)
	private Button submit_btn;
	
	
	@OnClick(R.id.back_btn)
	public void breakBtnClick(View v){
		finish();
	}
	
	@OnClick(R.id.submit_btn)
	public void registerBtnClick(View v){
		// Disabled before any checks so repeated taps do not start extra requests. It is
		// re-enabled on empty input and in onPostExecute.
		submit_btn.setClickable(false);
		// Input is trimmed, so a code of only spaces counts as empty.
		if(StringUtils.isEmpty(edit_codes.getText().toString().trim())){
			ToastUtil.showShortMsg("验证码不能为空");
			submit_btn.setClickable(true);
		}else{
			// When offline, a network dialog is shown instead of sending the request.
			if(CoreUtil.IS_ONLINE){
				progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在验证验证码...");
				progressDialog.show();
				try {
					// The trimmed code is passed as the task parameter.
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), edit_codes.getText().toString().trim());
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			}else{
				NetworkHttpUtils.showNetworkDialog(this);
			}
		}
	}
	
	public ProgressDialog progressDialog;
	
	private class ContentTask extends AsyncTask<String, Integer, SuccessJs>{
        private String name;
        public ContentTask(String name) {
                this.name = name;
        }
        @Override
        protected SuccessJs doInBackground(String... arg0) {
			SuccessJs userin = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method","bawo.appstore.api.moblie.validateverificationcodeFree"));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			// The code is read again from the EditText rather than taken from arg0.
			nameValuePairs.add(new BasicNameValuePair("verificationCode",edit_codes.getText().toString().trim()));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			// A null response skips parsing, and the task returns null.
			if(result!=null){
				try {
					// Any parse error is logged and leaves userin null, which onPostExecute treats
					// like a missing response.
					userin = CoreUtil.getObjectMapper().readValue(result, SuccessJs.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
			return userin;
        }
        @Override
        protected void onPostExecute(SuccessJs result) {
			// A null result shows no message; the dialog is still closed and the button re-enabled
			// below.
			if(result!=null){
				// Only code "000000" counts as a valid code. Any other code shows the server's
				// message as a long toast.
				if(result.code.equals("000000")){
					startActivity(new Intent(VerifyActivity.this, SetPasswordActivity.class).putExtra("PHONE", phone));
				}else{
					ToastUtil.showLongMsg(result.message);
				}
			}
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			// Re-enabled after every completed request, so the user can try again.
			submit_btn.setClickable(true);
			super.onPostExecute(result);
        }
	}
}
