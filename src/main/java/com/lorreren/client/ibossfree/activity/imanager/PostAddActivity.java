/*
 * Lets the user enter a position name, checks it for emptiness and format on the main thread, then
 * posts it with the current store id to a remote API from a background task. The save button is
 * made unclickable when tapped and restored once validation fails, the request cannot start, or
 * the task finishes. The server's response code decides the outcome: on success the activity
 * returns RESULT_OK to its caller and closes, otherwise the server message is shown and the user
 * may retry.
 */
package com.lorreren.client.ibossfree.activity.imanager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.SuccessJs;
import com.lorreren.client.util.BaseActivity;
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

public class PostAddActivity extends BaseActivity {
	
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	
	@ViewInject(R.id.save_btn)
	private Button save_btn;
	
	@ViewInject(R.id.edit_postname)
	private EditText edit_postname;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.post_add);
		ViewUtils.inject(this);
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}
	
	@OnClick(R.id.save_btn)
	public void saveBtnClick(View v) {
		// Blocks repeated taps; each branch below restores clickability, the online branch only
		// after the background task completes.
		save_btn.setClickable(false);
		if (StringUtils.isEmpty(edit_postname.getText().toString().trim())) {
			ToastUtil.showLongMsg("不允许输入为空");
			save_btn.setClickable(true);
		}else if (!StringUtils.isName(edit_postname.getText().toString().trim())) {
			ToastUtil.showLongMsg("输入格式错误");
			save_btn.setClickable(true);
		}else {
			if (CoreUtil.IS_ONLINE) {
				try {
					// The trimmed text passed here arrives as params[0] and is sent as
					// positionName.
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),edit_postname.getText().toString().trim());
				} catch (Exception e) {
					// When scheduling throws, no task will reach onPostExecute, so the button must
					// be restored here.
					LogUtils.e(e.getMessage(), e);
					save_btn.setClickable(true);
					save_btn.setEnabled(true);
				}
			}else {
				NetworkHttpUtils.showNetworkDialog(this);
				save_btn.setClickable(true);
				save_btn.setEnabled(true);
			}
		}
	}
	private class ContentTask extends
			AsyncTask<String, Integer, SuccessJs> {

		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected SuccessJs doInBackground(String... params) {
			// Stays null if the post returns null or the response fails to parse; onPostExecute
			// then shows no message.
			SuccessJs js = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.imanage.api.addPosition"));  
			nameValuePairs.add(new BasicNameValuePair("positionName", params[0])); 
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.storeId)); 
			String result = NetworkService.post("http://203.0.113.11:7070/api/service?", nameValuePairs);
			if (result!=null) {
				try {
					js = CoreUtil.getObjectMapper().readValue(result, SuccessJs.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return js;
		}

		@Override
		protected void onPostExecute(SuccessJs result) {
			super.onPostExecute(result);
			if (result!=null) {
				// A code of "000000" marks success; any other code only shows the server message
				// and leaves the form open.
				if (result.code.equals("000000")) {
					ToastUtil.showLongMsg(result.message);
					// The extra SET=OK with RESULT_OK tells the starting activity that a position
					// was added.
					PostAddActivity.this.setResult(RESULT_OK, new Intent().putExtra("SET", "OK"));
					finish();
				}else {
					ToastUtil.showLongMsg(result.message);
				}
			}
			// Runs for success, server failure and null results alike, so the button is usable
			// again on every completed request.
			save_btn.setClickable(true);
			save_btn.setEnabled(true);
		}
	}
}
