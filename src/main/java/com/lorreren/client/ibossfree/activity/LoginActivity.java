/*
 * Logs a merchant in with a phone number and a password. A click validates the fields in order,
 * then, when online, runs ContentTask with the password. ContentTask posts the credentials, parses
 * the JSON reply into MerchantJs, and on the matching code stores the merchant data in BSUser and
 * opens the main screen.
 */
package com.lorreren.client.ibossfree.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.MerchantJs;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lorreren.client.util.tools.ValidateUtil;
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

public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.login_btn)
	private Button login_btn;
	@ViewInject(R.id.register_btn)
	private Button register_btn;
	@ViewInject(R.id.edit_phone)
	private EditText edit_phone;
	@ViewInject(R.id.edit_pwd)
	private EditText edit_pwd;
	private BSUser mBSUser;
	public String phone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.login);
		// Fills the @ViewInject fields and binds the @OnClick methods. It runs after
		// setContentView so the views can be found in the login layout.
		ViewUtils.inject(this);
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		// loading is not declared in this class, so it comes from BaseActivity. It is shown while
		// the request runs and dismissed in onPostExecute.
		loading = new LoadingProcessDialog(this);
	}
	@OnClick(R.id.forget_pwd_txt)
	public void fpTextClick(View v){
		startActivity(new Intent(this, ForgetPasswordActivity.class));
	}
	@OnClick(R.id.register_btn)
	public void registerBtnClick(View v){
		startActivity(new Intent(this, RegisterActivity.class));
	}
	
	@OnClick(R.id.login_btn)
	public void loginBtnClick(View v) {
		
		// The button stays unclickable while the fields are checked. Every failure branch below
		// restores it.
		login_btn.setClickable(false);
		// Checks stop at the first failure, in this order: empty phone, bad phone format, empty
		// password. Each failure shows one toast.
		if (StringUtils.isEmpty(edit_phone.getText().toString().trim())) {
			ToastUtil.showShortMsg("员工手机不能为空");
			login_btn.setClickable(true);
		}
	   else if(!ValidateUtil.isPhoneNumber(edit_phone.getText().toString().trim())){
            ToastUtil.showShortMsg("手机号码格式错误");
            login_btn.setClickable(true);
        }
		else if (StringUtils.isEmpty(edit_pwd.getText().toString().trim())) {
			ToastUtil.showShortMsg("密码不能为空");
			login_btn.setClickable(true);
		}else{
			// Kept in a field because the background task reads the phone from the outer instance,
			// while the password is passed to it as params[0].
			phone = edit_phone.getText().toString().trim();
			if (CoreUtil.IS_ONLINE) {
				if (loading != null) loading.show();
				try {
					// Errors thrown while starting the task are only logged. The loading dialog is
					// then left showing.
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), edit_pwd.getText().toString().trim());
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				// Offline, only the network dialog appears and no request is sent.
				NetworkHttpUtils.showNetworkDialog(this);
			}
			// Runs on both the online and offline paths, right after the task is started or the
			// dialog is shown.
			login_btn.setClickable(true);
			login_btn.setEnabled(true);
		} 
	}
	
	@Override
	protected boolean isSlideIn() {
		return false;
	}

	/**
	 * Takes the password as its only parameter. It returns the parsed reply, or null when there is
	 * no response or parsing fails.
	 */
	private class ContentTask extends AsyncTask<String, Integer, MerchantJs> {

		private String name;
		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected MerchantJs doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			MerchantJs js = null;
			// Sends three form fields: the API method name, loginName set to the stored phone, and
			// password set to params[0].
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.oss.api.checkLoginPassword"));
			nameValuePairs.add(new BasicNameValuePair("loginName", phone));
			nameValuePairs.add(new BasicNameValuePair("password",params[0]));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?",nameValuePairs);
			// A null response skips parsing, so the task returns null.
			if (result != null) {

				try {
					// Any parse or mapping failure is logged, and js stays null.
					js = CoreUtil.getObjectMapper().readValue(result, MerchantJs.class);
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
		protected void onPostExecute(MerchantJs result) {
			super.onPostExecute(result);
			// The dialog is dismissed for every outcome, including null.
			if (loading != null) loading.dismiss();
			// On a null result no message is shown, and only the button is re-enabled.
			if (result != null) {
				// On the matching code, the organize fields go into BaseApplication and BSUser,
				// the typed phone is added, and everything is saved. Then the main screen opens
				// and this one closes. Any other code only shows the server message.
				if (result.code.equals("000000")) {
					ToastUtil.showLongMsg(result.message);

					BaseApplication.merchantId = result.organize.merchantId;
					mBSUser.MerchantId = result.organize.merchantId;
					mBSUser.storeId = result.organize.storeId;
					mBSUser.organizeName = result.organize.organizeName;
					mBSUser.adminName = result.organize.adminName;
					mBSUser.auditStatus = result.organize.auditStatus;
					mBSUser.phone = phone;
					mBSUser.saveInstance(LoginActivity.this);
					startActivity(new Intent(LoginActivity.this,MainActivity.class));
					finish();
				} else {
					ToastUtil.showLongMsg(result.message);
				}

			}
			login_btn.setClickable(true);
			login_btn.setEnabled(true);
		}
	}

}
