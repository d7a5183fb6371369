/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server for a
 * verification code, then submits that code and, on success, moves on to NewPasswordActivity with
 * the phone number. Button clicks are bound through xUtils annotations. Two AsyncTasks post form
 * parameters to the same service URL and parse the JSON reply into Success. Their background work
 * writes the shared fields code, macode and messages, which their onPostExecute callbacks then
 * read on the UI thread. A 60-second countdown keeps the request button unclickable between
 * requests.
 */
package com.lorreren.client.ibossfree.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgetPasswordActivity extends BaseActivity {
	
	/**
	 * Assigned in onCreate to the most recently created instance; nothing here clears it.
	 */
	public static ForgetPasswordActivity forgetPasswordActivity;
	@ViewInject(R.id.forget_password_phone)
	private EditText phone;
	@ViewInject(R.id.forget_password_code)
	private EditText codes;
	@ViewInject(R.id.forget_password_code_btn)
	private Button codeBtn;
	@ViewInject(R.id.forget_password_next)
	private Button next;
	/**
	 * Reset to null at the start of each code request and set only when the reply parses to a
	 * non-null Success.
	 */
	static Success code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		// Must follow setContentView, because the injected views are looked up in the inflated
		// layout and the click handlers are bound here.
		ViewUtils.inject(this);
		forgetPasswordActivity = this;
	}
	
	
	/**
	 * macode keeps the id from a successful code request; messages keeps the server message from
	 * the latest reply of either task and is shown when the reply code is not "000000".
	 */
	String macode;
	String messages;
	@OnClick(R.id.forget_password_code_btn)
	public void codeTextClick(View v){
		
		// Checks run in order: empty input, then the format test in isPhoneNO, then the online
		// flag; only when all pass is a request sent.
		if(StringUtils.isEmpty(phone.getText().toString().trim())){
			ToastUtil.showShortMsg("输入手机号不能为空");
		}else if(!isPhoneNO(phone.getText().toString().trim())){
			ToastUtil.showShortMsg("输入手机号格式错误");
		}else{
			if (CoreUtil.IS_ONLINE) {
				try {
					// Made unclickable before the request so repeated taps during the countdown
					// send nothing more; MyCount.onFinish restores it after 60000 ms.
					codeBtn.setClickable(false);
					new MyCount(60000L, 1000L).start();
					// The timestamp becomes the task name, and the "" argument arrives in
					// doInBackground as params, where it is not read.
					AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())), "");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				ToastUtil.showShortMsg("请检查网络");
			}
		}
	}
	
	
	@OnClick(R.id.forget_password_next)
	public void nextTextClick(View v){
		// Only emptiness is checked; whether the code is correct is decided by the server.
		if(StringUtils.isEmpty(codes.getText().toString().trim())){
			ToastUtil.showShortMsg("输入验证码不能为空");
			return;
		}else if(CoreUtil.IS_ONLINE){
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
		}else{
			ToastUtil.showShortMsg("请检查网络");
		}
		
	}
	
	@OnClick(R.id.corner_text)
	public void cornerTextClick(View v){
		finish();
	}
	
    public class MyCount extends CountDownTimer {
		
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to {@link #start()}
		 *            until the countdown is done and {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive {@link #onTick(long)} callbacks.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeBtn.setClickable(true);
			codeBtn.setEnabled(true);
			codeBtn.setText("获取验证码");
		}

		/**
		 * 显示重发倒计时
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so both 59000 and 59400 ms remaining show "59秒后重发".
			codeBtn.setText(millisUntilFinished/ 1000 + "秒后重发");

		}

	}
    
    private class ContentTasks extends AsyncTask<String, Void, Success> {

		private String name;
        
        public ContentTasks(String name) {
			this.name = name;
		}

		@Override
        protected Success doInBackground(String... params) {
            code = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.appstore.api.moblie.getVerificationCode"));
            nameValuePairs.add(new BasicNameValuePair("phone", phone.getText().toString().trim()));
            try {
                String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                if (StringUtils.isNotEmpty(st)) {
                    Success data = CoreUtil.getObjectMapper().readValue(st, Success.class);
                    if (data != null) {
                    	messages =  data.message;
                    	code = data;
                    }
                }
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            }
            // Null when the reply is empty, fails to parse with an IOException, or maps to null;
            // onPostExecute then shows nothing.
            return code;
        }
        @Override
        protected void onPostExecute(final Success data) {
        	if (data == null) {
        		return;
        	}
        	// "000000" marks success; any other code shows the server message saved in messages.
        	if("000000".equals(data.code)){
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
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.appstore.api.moblie.validateverificationcode"));
            nameValuePairs.add(new BasicNameValuePair("phone", phone.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("verificationCode", codes.getText().toString().trim()));
            Success result = null;
            try {
                String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                if (StringUtils.isNotEmpty(st)) {
                    Success data = CoreUtil.getObjectMapper().readValue(st, Success.class);
                    if (data != null) {
                    	messages =  data.message;
                    	result = data;
                    }
                }
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            }
            // Null under the same conditions as in ContentTasks, so a failed check gives no
            // feedback.
            return result;
        }
        @Override
        protected void onPostExecute(final Success data) {
        	if (data == null) {
        		return;
        	}
        	if("000000".equals(data.code)){
        		// The trimmed phone number goes to the next screen under the "PHONE" extra.
        		startActivity(new Intent(ForgetPasswordActivity.this, NewPasswordActivity.class).putExtra("PHONE", phone.getText().toString().trim()));
        	}else{
        		ToastUtil.showShortMsg(messages);
        	}
        }
    }
    
    public boolean isPhoneNO(String mobiles){
        // Accepts 11 digits with an optional leading 0, starting 13x, 15x except 154, 18x except
        // 181 and 184, or 145/147; for example "13812345678" matches and "12345678901" does not.
        Pattern p = Pattern.compile("^0?(13[0-9]|15[012356789]|18[02356789]|14[57])[0-9]{8}$");     
        Matcher m = p.matcher(mobiles);    
        return m.matches();  
    }}
