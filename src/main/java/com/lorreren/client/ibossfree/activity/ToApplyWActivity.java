/*
 * Screen that checks or files a micro-payment application for the current merchant. onCreate shows
 * a progress dialog and, when CoreUtil.IS_ONLINE is set, starts ContentTasks. The task posts a
 * judgeToPay request with payType "1" and BaseApplication.merchantId, then parses the JSON reply
 * into a Success. onPostExecute turns the reply's code and id into a status line or a toast, then
 * dismisses the dialog. The shared state between the background and UI threads is the messages and
 * code fields.
 */
package com.lorreren.client.ibossfree.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.Success;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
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

public class ToApplyWActivity extends BaseActivity{
	private BSUser mBSUser;
	/**
	 * Holds the reply's message. It is set in doInBackground and shown as a toast in onPostExecute
	 * when the reply is not a success; it stays null if no reply was parsed.
	 */
	String messages;
	/**
	 * Static, so it outlives the activity instance. It holds the last parsed reply and is what
	 * doInBackground returns.
	 */
	static Success code;
	@ViewInject(R.id.ivTitleName)
	private TextView title;
	@ViewInject(R.id.textView)
	private TextView room;
	public ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_apply);
		ViewUtils.inject(this);
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		title.setText("微支付申请");
		progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
		if (CoreUtil.IS_ONLINE) {
			try {
				// The timestamp only names the task, and the "" argument is not read by
				// doInBackground.
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())), "");
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}
	@OnClick(R.id.cornertext)
	public void cornerTextClick(View v) {
		this.finish();
	}
	private class ContentTasks extends AsyncTask<String, Void, Success> {
		@SuppressWarnings("unused")
		private String name;

		public ContentTasks(String name) {
			this.name = name;
		}

		@Override
		protected Success doInBackground(String... params) {
			// Reset first, so a failed or empty request returns null rather than an earlier run's
			// reply.
			code = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ipos.api.tradeGeneral.judgeToPay"));
			nameValuePairs.add(new BasicNameValuePair("payType",
					"1"));
			// The merchant id comes from BaseApplication, which the tab screens fill from the
			// stored BSUser.
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			try {
				String st = NetworkService
						.post("http://203.0.113.10:7070/api/service?",
								nameValuePairs);
				// A null or empty body leaves code null. A network or JSON parse error is an
				// IOException: it is printed and also leaves code null.
				if (StringUtils.isNotEmpty(st)) {
					Success datas = CoreUtil.getObjectMapper().readValue(st,
							Success.class);

					if (datas != null) {
						messages = datas.message;
						code = datas;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		protected void onPostExecute(Success list_ographyResults) {
			// Only code "000000" counts as a reply to act on. Then id "SUCCESS" means already
			// applied, and "FAIL" means the new application was accepted; that message includes
			// the stored phone. Any other id leaves the text unchanged.
			if(list_ographyResults != null && "000000".equals(list_ographyResults.code)){
				if("SUCCESS".equals(list_ographyResults.id)){
					room.setText("已经申请微支付");
				}
				if("FAIL".equals(list_ographyResults.id)){
					room.setText("微信支付收单申请成功,我们的客服会尽快联系您,请保持"+mBSUser.phone+"手机畅通");
				}
			}else {
				// Shown for a null reply or any code other than "000000". It uses the message
				// parsed in doInBackground.
				ToastUtil.showShortMsg(messages);
			}
			// Runs after either branch, so the dialog shown in onCreate closes once the task
			// finishes.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
