/*
 * Asks the server whether this merchant may use payment type "0" and shows the answer in a text
 * view, behind a progress dialog opened in onCreate. When online, onCreate starts ContentTasks,
 * which posts the request off the UI thread and keeps the parsed reply in the static field code
 * and its message in messages. onPostExecute then picks the text from the reply's code and id, and
 * dismisses the dialog.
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

@SuppressWarnings("unused")
public class ToApplyZActivity extends BaseActivity {
	@ViewInject(R.id.ivTitleName)
	private TextView title;
	@ViewInject(R.id.textView)
	private TextView room;
	
	/**
	 * Read from local properties in onCreate; its phone is put into the reply text.
	 */
	private BSUser mBSUser;
	
	/**
	 * Holds the reply from the most recent request, or null if that request failed.
	 */
	static Success code;
	/**
	 * The server's message from the last parsed reply; it is shown as a toast when the reply does
	 * not count as success.
	 */
	String messages;
	public ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_apply);
        ViewUtils.inject(this);
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		title.setText("支付宝支付申请");
		progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
		
		// The request starts only when CoreUtil.IS_ONLINE is set; otherwise the user just gets a
		// toast.
		if(CoreUtil.IS_ONLINE) {
			try {
				// The timestamp becomes the task's name; the empty string reaches doInBackground
				// as arg0, which is not read.
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}else{
			ToastUtil.showShortMsg("请检查网络");
		}
	}
	
	@OnClick(R.id.back_btn)
	public void cornerTextClick(View view) {
		finish();
	}
	private class ContentTasks extends AsyncTask<String, Void, Success> {
		private String name;
		public ContentTasks(String name) {
			this.name = name;
		}
		@Override
		protected Success doInBackground(String... arg0) {
			// Cleared first, so a failed request returns null instead of an earlier reply.
			code = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.judgeToPay"));
			nameValuePairs.add(new BasicNameValuePair("payType",	"0"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				// On a null or empty response no parsing happens, and code stays null.
				if (StringUtils.isNotEmpty(st)) {
					Success da = CoreUtil.getObjectMapper().readValue(
							st, Success.class);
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
			// Only a non-null reply with code "000000" is handled here. Its id then chooses the
			// text: "SUCCESS" means already applied, "FAIL" means the application was submitted
			// and includes the user's phone, and any other id leaves the text unchanged.
			if(result != null && "000000".equals(result.code)){
				if("SUCCESS".equals(result.id)){
					room.setText("已经申请支付宝支付");
				}
				if("FAIL".equals(result.id)){
					room.setText("支付宝收单申请成功,我们的客服会尽快联系您,请保持"+mBSUser.phone+"手机畅通");
				}
			}else{
				ToastUtil.showShortMsg(messages);
			}
			// Runs for every outcome, so the dialog opened in onCreate closes once the task
			// finishes.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
	}
}
