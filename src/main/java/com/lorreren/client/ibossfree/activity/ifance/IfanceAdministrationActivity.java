/*
 * Lists the current merchant's voucher types and lets the user open or pick one. Every time the
 * screen starts, `onStart` shows a progress dialog and, when online, runs `ContentTasks` on a
 * concurrent executor. That task posts a form request and parses the JSON into `VoucherMessage`,
 * leaving `message`, `code` and `datalist` in the activity's fields. Its `onPostExecute` then
 * binds a fresh `AdministrationAdapter` or shows the server message, and dismisses the dialog. A
 * row tap either opens `GroupCardActivity` with the chosen entry or, when launched with a "SEND"
 * extra, stores the entry in `Constant.vouchMessages` and closes.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.config.Constant;
import com.lorreren.client.ibossfree.entity.VoucherMessage;
import com.lorreren.client.ibossfree.entity.VoucherMessage.Datas;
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

public class IfanceAdministrationActivity extends BasesActivity {
	@ViewInject(R.id.administration_listView)
	private ListView listView;
	/**
	 * Written by the background task and read by the row click listener; stays null until a
	 * response with code 000000 arrives, which is why the listener checks it before indexing.
	 */
	ArrayList<Datas> datalist;
	/**
	 * Result fields of the last request, written on the worker thread in doInBackground and read
	 * on the UI thread in onPostExecute.
	 */
	String message, code;
	public ProgressDialog progressDialog;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	/**
	 * Non-null only when the caller passed the "SEND" extra; its presence switches row taps from
	 * opening a card screen to picking an entry and returning.
	 */
	String typ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.administration_activity);
		ViewUtils.inject(this);
		// The extra is read once to test for null and again to store it, so no null reaches
		// toString.
		if (getIntent().getStringExtra("SEND") != null) {
			typ = getIntent().getStringExtra("SEND").toString();
		}
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {

				// The list has no header view, so the tapped index maps straight to datalist; the
				// guard covers taps before any successful load.
				if (datalist != null && datalist.size() > 0 && index >= 0) {
					if (StringUtils.isEmpty(typ)) {
						// Browse mode: passes the tapped entry as an intent extra together with a
						// fixed "CARD" marker.
						startActivity(new Intent(IfanceAdministrationActivity.this, GroupCardActivity.class).putExtra("CARD", "q").putExtra("DATA", datalist.get(index)));
					}else{
						// Pick mode hands the entry back through a static field instead of a
						// result intent, then closes this screen.
						Constant.vouchMessages=datalist.get(index);
						finish();
					}
				}
			}
		});
	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {

		finish();

	}

	@Override
	protected void onStart() {
		// onStart runs on every return to this screen, so the list is reloaded and a new dialog is
		// built each time.
		progressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		if (CoreUtil.IS_ONLINE) {
			try {
				// The task name is the current time in milliseconds, and the execute argument is
				// an empty string.
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String
						.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			progressDialog.dismiss();
			ToastUtil.showShortMsg("请检查网络！！！");

		}

		super.onStart();
	}

	private class ContentTasks extends
			AsyncTask<String, Void, ArrayList<Datas>> {
		private String name;

		public ContentTasks(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Datas> doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.icoupon.api.getIcouponTypeList"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("status", "1"));
			String st;
			try {
				// NetworkService.post returns the response body; an empty body leaves every result
				// field unchanged.
				st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					VoucherMessage data = CoreUtil.getObjectMapper().readValue(st,
							VoucherMessage.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						// Only the code 000000 replaces datalist; any other code keeps the list
						// from an earlier load.
						if (code.equals("000000")) {
							datalist = data.datas;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns the shared field rather than a local, so the value is whatever list the
			// activity last stored.
			return datalist;
		}

		@Override
		protected void onPostExecute(ArrayList<Datas> data) {
			try {
				// The constant is compared against `code`, so a null code from a failed request
				// falls through to the toast branch.
				if ("000000".equals(code)) {
					AdministrationAdapter cardAdapter = new AdministrationAdapter(
							data, IfanceAdministrationActivity.this);
					listView.setAdapter(cardAdapter);
				} else {
					Toast.makeText(IfanceAdministrationActivity.this,
							message != null ? message : "请检查网络！！！",
							Toast.LENGTH_LONG).show();
				}
				// The dialog is dismissed on both success and failure, and any exception while
				// binding is only logged.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}

		}
	}

	/**
	 * Wraps the list passed in by reference; each row's background depends on the entry's sort
	 * value, and money is shown only when present.
	 */
	public class AdministrationAdapter extends BaseAdapter {
		private ArrayList<Datas> mApps;
		private Context mContext;
		private LayoutInflater mInflater;

		public AdministrationAdapter(ArrayList<Datas> apps, Context context) {

			mApps = apps;
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Object getItem(int position) {
			return mApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, since entries carry no separate id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the row and its cached child views when the list recycles convertView,
			// avoiding repeated findViewById calls.
			ViewHodler viewHodler;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.administration_itme, null);
				viewHodler = new ViewHodler();
				viewHodler.money = (TextView) convertView
						.findViewById(R.id.administration_itme_money);
				viewHodler.name = (TextView) convertView
						.findViewById(R.id.administration_itme_name);
				viewHodler.time = (TextView) convertView
						.findViewById(R.id.administration_itme_time);
				viewHodler.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.administration_relas);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}

			Datas item = mApps.get(position);
			// Sort "1", "2" and "3" each choose a different background; any other value leaves the
			// background of whatever row was recycled.
			if (item.sort.equals("1")) {

				viewHodler.relativeLayout
						.setBackgroundResource(R.drawable.tiyanbgtwo);
			} else if (item.sort.equals("2")) {
				viewHodler.relativeLayout
						.setBackgroundResource(R.drawable.dayinbgtwo);
			} else if (item.sort.equals("3")) {
				viewHodler.relativeLayout
						.setBackgroundResource(R.drawable.zhekouthree);
			}
			viewHodler.name.setText(item.name);
			viewHodler.time.setText(String.valueOf(item.validityStr));
			// Visibility is set in both branches because a recycled row may have been hidden for
			// an earlier entry; for example, an initMoney of 50 shows "￥50".
			if (item.initMoney != null) {
				viewHodler.money.setVisibility(View.VISIBLE);
				viewHodler.money.setText("￥" + item.initMoney);
			} else {
				viewHodler.money.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHodler {
			TextView time, money, name;
			RelativeLayout relativeLayout;
		}
	}
}
