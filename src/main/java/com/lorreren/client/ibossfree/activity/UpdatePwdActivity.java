/*
 * Lets the user change an account password from three text fields. okBtnClick validates the fields
 * and, when online, starts ContentTasks, which posts the old and new password with the merchant id
 * to a remote service off the UI thread. onPostExecute then shows the server's reply and closes
 * the screen on success. The submit button is disabled while a request runs. The fields messages
 * and code carry the reply from doInBackground to onPostExecute.
 */
package com.lorreren.client.ibossfree.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.Success;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkHttpUtils;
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

@SuppressWarnings("unused")
public class UpdatePwdActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.update_pwd);
		// Binds the @ViewInject fields and @OnClick methods; it must follow setContentView so the
		// view ids can be found.
		ViewUtils.inject(this);
	}
	
	@ViewInject(R.id.update_old_pwd)
	private EditText update_old_pwd;
	
	@ViewInject(R.id.update_new_pwd)
	private EditText update_new_pwd;
	
	@ViewInject(R.id.update_new_pwd2)
	private EditText update_new_pwd2;
	
	@ViewInject(R.id.replacement_phone_next)
	private Button replacement_phone_next;
	
	
	
	@OnClick(R.id.back_btn)
	public void breakBtnClick(View v){
		finish();
	}
	
	
	@OnClick(R.id.replacement_phone_next)
	public void okBtnClick(View v){
		// Checks run in order and stop at the first failure. Values are trimmed, so a field
		// holding only spaces counts as empty, and "abc " matches "abc".
		if(StringUtils.isEmpty(update_old_pwd.getText().toString().trim())){
			ToastUtil.showShortMsg("旧密码不能为空");
		}else if(StringUtils.isEmpty(update_new_pwd.getText().toString().trim())){
			ToastUtil.showShortMsg("新密码不能为空");
		}else if(StringUtils.isEmpty(update_new_pwd2.getText().toString().trim())){
			ToastUtil.showShortMsg("确认不能为空");
		}else if(!update_new_pwd2.getText().toString().trim().equals(update_new_pwd.getText().toString().trim())){
			ToastUtil.showShortMsg("两次密码不一致");
		}else{
			// Disabling blocks a second submit while a request is in flight; onPostExecute
			// re-enables the button.
			replacement_phone_next.setClickable(false);
			// http请求方式
			if (CoreUtil.IS_ONLINE) {
				try {
					// The timestamp only names the task, and the "" argument goes to
					// doInBackground, which ignores it.
					AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())),	"");
				} catch (Exception e) {
					try {
						LogUtils.e(e.getMessage(),e);
					} catch (Exception e1) {
						LogUtils.e(e1.getMessage(),e1);
					}
				}
			} else {
				NetworkHttpUtils.showNetworkDialog(this);
				replacement_phone_next.setClickable(true);
			}
		}
	}
	/**
	 * Failure toast text, reset before each request so a request that gets no parsed reply shows
	 * the network-check text.
	 */
	String messages;
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	static Success code;
	private class ContentTasks extends AsyncTask<String, Void, Success> {
		private String name;
		public ContentTasks(String name) {
			this.name = name;
		}
		@Override
		protected Success doInBackground(String... arg0) {
			// Clearing first keeps a failed request from returning a previous reply.
			code = null;
			messages = "请检查网络";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.appstore.api.moblie.updateorganizepassword"));
			nameValuePairs.add(new BasicNameValuePair("organizeId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("oldPwd",	update_old_pwd.getText().toString().trim()));
			// The confirmation field is sent as the new password; okBtnClick already ensured it
			// equals the new-password field after trimming.
			nameValuePairs.add(new BasicNameValuePair("newPwd",	update_new_pwd2.getText().toString().trim()));
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					Success da = CoreUtil.getObjectMapper().readValue(
							st, Success.class);
					// A parsed reply's message replaces the default even when the reply reports
					// failure.
					if(da != null){
						messages = da.message;
						code = da;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return code;
		}
		@Override
		protected void onPostExecute(Success result) {
			// Only the fixed success code closes the screen. Any other reply shows the server's
			// message, and a null result shows the default text.
			if(result != null && "000000".equals(result.code)){
				ToastUtil.showShortMsg("修改密码成功");	
				finish();
			}else{
				ToastUtil.showShortMsg(messages);
			}
			replacement_phone_next.setClickable(true);
		}
	}
}
