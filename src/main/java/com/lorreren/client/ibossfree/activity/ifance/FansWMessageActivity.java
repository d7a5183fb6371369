/*
 * Shows one fan's profile, loaded from a remote service by the fan ID passed in the intent extra
 * "ID". onCreate shows a progress dialog and, when CoreUtil.IS_ONLINE is set, starts ContentTask;
 * when offline it dismisses the dialog and shows a toast. ContentTask posts the getFans method
 * with fansId, parses the JSON into FansMes and saves the response code and message in activity
 * fields. onPostExecute reads those fields on the UI thread, then either fills the views or shows
 * the message.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.Fans;
import com.lorreren.client.ibossfree.entity.ifance.FansMes;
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

public class FansWMessageActivity extends BasesActivity {
	/**
	 * Sent as fansId; stays null when the "ID" extra is missing or empty.
	 */
	String ids;
	/**
	 * Written by doInBackground and read by onPostExecute, which runs after doInBackground
	 * returns.
	 */
	String code, message;
	public ProgressDialog progressDialog;

	/**
	 * Hidden only when the response code is "000000".
	 */
	@ViewInject(R.id.fans_w_mess_view)
	private View fans_w_mess_view;

	@ViewInject(R.id.fans_message_hote)
	private ImageView fans_message_hote;
	@ViewInject(R.id.fans_w_message_name)
	private TextView fans_w_message_name;//	体验用户备注信息
	@ViewInject(R.id.fans_w_message_petname)
	private TextView fans_w_message_petname;//	体验用户昵称信息
	@ViewInject(R.id.fans_w_message_sex)
	private TextView fans_w_message_sex;//	体验用户性别信息
	@ViewInject(R.id.fans_w_message_language)
	private TextView fans_w_message_language;//	体验用户语言信息
	@ViewInject(R.id.fans_w_message_group)
	private TextView fans_w_message_group;//	体验用户分组信息
	@ViewInject(R.id.fans_w_message_city)
	private TextView fans_w_message_city;//	体验用户城市信息
	@ViewInject(R.id.fans_w_message_time)
	private TextView fans_w_message_time;//	体验用户关注时间
	@ViewInject(R.id.fans_w_message_phone)
	private TextView fans_w_message_phone;//	体验用户手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_w_message_activity);
		// Must follow setContentView so the annotated IDs resolve against the inflated layout.
		ViewUtils.inject(this);
		if (StringUtils.isNotEmpty(getIntent().getStringExtra("ID"))) {
			ids = getIntent().getStringExtra("ID");
		}
		// Dismissed in both branches of onPostExecute, or at once when offline.
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		if (CoreUtil.IS_ONLINE) {
			try {
				// The task name is the current time in milliseconds; doInBackground ignores the
				// single empty-string parameter.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(
								String.valueOf(System.currentTimeMillis())),
						new String[] {""});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			progressDialog.dismiss();
			ToastUtil.showShortMsg("请检查网络！！！");
		}
	}

	@OnClick({ R.id.backbtnView })
	public void backbtnViewClick(View view) {
		finish();
	}


	private class ContentTask extends AsyncTask<String, Void, Fans.Fanss> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected Fans.Fanss doInBackground(String... params) {
			// Stays null unless parsing succeeds and the code is "000000".
			Fans.Fanss datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.getFans"));
			nameValuePairs.add(new BasicNameValuePair("fansId",
					ids));
			try {
				String st = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);

				if (StringUtils.isNotEmpty(st)) {
					FansMes data = CoreUtil.getObjectMapper().readValue(st,
							FansMes.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							datalists=data.fansmess;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return datalists;
		}

		@Override
		protected void onPostExecute(Fans.Fanss data) {
			try {
				// The constant goes first so a null code falls to the else branch instead of
				// throwing.
				if ("000000".equals(code)) {
					fans_w_mess_view.setVisibility(View.GONE);
					// A non-empty remark wins over the nickname, for example remark "" and
					// nickName "Tom" shows "Tom".
					if (StringUtils.isNotEmpty(data.remark)){
						fans_w_message_name.setText(data.remark);
					}else {
						fans_w_message_name.setText(data.nickName);
					}
					fans_w_message_petname.setText(data.nickName);
					// Maps "0" to unknown, "1" to male and "2" to female; any other value leaves
					// the layout's text.
					if (data.sex.equals("0")){
						fans_w_message_sex.setText("未知");

					}
					if (data.sex.equals("1")){
						fans_w_message_sex.setText("男");
					}else if (data.sex.equals("2")){
						fans_w_message_sex.setText("女");
					}
					fans_w_message_language.setText(data.language);
					fans_w_message_group.setText(data.groupName);
					fans_w_message_city.setText(data.city);
					fans_w_message_time.setText(data.subscribeTimeStr);
					// An empty phone shows the "not bound" label instead.
					if (StringUtils.isNotEmpty(data.phone)) {
						fans_w_message_phone.setText(data.phone);
					}else {
						fans_w_message_phone.setText("未绑定手机");

					}
					// imageLoader, options and animateFirstListener are not declared here, so they
					// come from BasesActivity.
					imageLoader.displayImage(data.headImgUrl, fans_message_hote, options, animateFirstListener);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Shows the server's message.
					Toast.makeText(FansWMessageActivity.this, message, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

}
