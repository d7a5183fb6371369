/*
 * Shows a verification dialog for a phone number, with the number partly masked. From it the user
 * can ask for a new code or submit the code they typed, and each request is posted to a remote
 * service on a background task. The constructor inflates the layout and wires three buttons. The
 * resend button starts VerifyContentTask and the verify button starts VerifyCodeTask, but only
 * while CoreUtil.IS_ONLINE is true. Each task's doInBackground builds form fields from the shared
 * phone field and parses the JSON reply. onPostExecute then treats a code of "000000" as success
 * and reports through toasts posted to the main-thread handler.
 */
package com.lorreren.client.ibossfree.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.RegisterActivity;
import com.lorreren.client.ibossfree.entity.pos.SendVerCode;
import com.lorreren.client.ibossfree.entity.pos.VerifyCode;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.multithread.ThreadUtils;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifyDialog extends Dialog{

	private Context mContext;
	private LayoutInflater inflater;
	private WindowManager.LayoutParams lp;
	RegisterActivity instance = null;
	/**
	 * Holds this same instance so the anonymous listeners and the inner tasks can dismiss the
	 * dialog without qualifying the outer class.
	 */
	Dialog dialog = null;
	final EditText editText;
	public String phone;
	/**
	 * Static, so every VerifyDialog posts its toasts through one handler bound to the main thread.
	 */
	protected static final Handler mHandler = ThreadUtils.getMainThreadHandler();

	/**
	 * The phone argument must have at least 11 characters, because the masking below reads up to
	 * index 11 and a shorter string throws StringIndexOutOfBoundsException.
	 */
	@SuppressLint("InflateParams") public VerifyDialog(final Context context,final String phone,RegisterActivity instance) {
		super(context,R.style.Dialog);
		this.dialog = this;
		this.mContext = context;
		this.instance = instance; 
		this.phone = phone;

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.verify_dailog, null);
		super.setContentView(layout);
		TextView phonetxt = (TextView)layout.findViewById(R.id.phone_txt);
		editText = (EditText)layout.findViewById(R.id.edit_code);

		// Keeps the first three and the last four of eleven characters, for example "12345678901"
		// becomes "123xxxx8901"; characters past index 10 are dropped.
		phonetxt.setText(phone.substring(0,3)+"xxxx"+phone.substring(7,11));

		layout.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		layout.findViewById(R.id.resend_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(CoreUtil.IS_ONLINE) {
					try {
						// The task name is the current time in milliseconds, and the single empty
						// parameter is not read, because doInBackground takes the phone from the
						// field.
						AsyncTaskExecutor.executeConcurrently(new VerifyContentTask(String.valueOf(System.currentTimeMillis())), new String[]{""});
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}else{
					ToastUtil.showShortMsg("网络异常");
				}
			}
		});

		layout.findViewById(R.id.verify_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(CoreUtil.IS_ONLINE) {
					// Only a non-blank code, after trimming, is sent; blank input shows a toast
					// instead of making a request.
					if(StringUtils.isNotEmpty(editText.getText().toString().trim())){
						try {
							// The code and phone are passed as parameters, but VerifyCodeTask
							// reads the edit text and the phone field again when it runs, so it
							// sends whatever the box holds at that moment.
							AsyncTaskExecutor.executeConcurrently(new VerifyCodeTask(String.valueOf(System.currentTimeMillis())), new String[]{editText.getText().toString().trim(),phone});
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					}else{
						ToastUtil.showShortMsg("验证码不能为空");
					}
				}else{
					ToastUtil.showShortMsg("网络异常");
				}
			}
		});

		// Touches outside the dialog do not close it, so it closes through the back key, the back
		// button or a successful verification.
		setCanceledOnTouchOutside(false);
		// Centres the window, turns off dimming of what lies behind it and keeps it fully opaque.
		lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.0f;
		lp.alpha = 1.0f;
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Sends the typed code for checking. A success reply closes the dialog, and anything else asks
	 * the user to enter the code again.
	 */
	private class VerifyCodeTask extends AsyncTask<String, Integer, VerifyCode> {
		private String name;
		public VerifyCodeTask(String name) {
			this.name = name;
		}

		@Override
		protected VerifyCode doInBackground(String... params) {
			VerifyCode vc = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.appstore.api.moblie.validateverificationcodeFree"));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("verificationCode", editText.getText().toString().trim()));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?",nameValuePairs);
			if(result!=null){
				try {
					vc =CoreUtil.getObjectMapper().readValue(result, VerifyCode.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return vc;
		}

		@Override
		protected void onPostExecute(final VerifyCode result) {
			super.onPostExecute(result);
			if(result!=null){
				if(result.code.equals("000000")){  
					dialog.dismiss();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShortMsg(result.message);
						}
					});
				}else{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShortMsg("验证码错误,请重新输入");
						}
					});
				}
			}else{
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortMsg("验证码错误,请重新输入");
					}
				});
			}
		}
	}

	/**
	 * Asks the service to send a new code to the phone field's number, sending only the method and
	 * phone fields.
	 */
	private class VerifyContentTask extends AsyncTask<String, Integer, SendVerCode> {
		private String name;
		public VerifyContentTask(String name) {
			this.name = name;
		}

		@Override
		protected SendVerCode doInBackground(String... params) {
			SendVerCode sc = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.appstore.api.moblie.getVerificationCode"));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?",nameValuePairs);
			if(result!=null){
				try {
					sc = CoreUtil.getObjectMapper().readValue(result, SendVerCode.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return sc;
		}

		@Override
		protected void onPostExecute(final SendVerCode result) {
			super.onPostExecute(result);
			if(result!=null){
				if(result.code.equals("000000")){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShortMsg(result.message);
						}
					});
				}
			}
		}
	}
}
