/*
 * Shows one app-store entry. onCreate reads the id extra, shows a progress dialog and starts
 * ContentTask, which posts the id to the service and parses the reply into Details. onPostExecute
 * runs back on the UI thread: it dismisses the dialog, fills the views and keeps the entry in
 * details, which the install button later reads for its download link. When CoreUtil.IS_ONLINE is
 * false, nothing is requested and only a toast is shown.
 */
package com.lorreren.client.ibossfree.activity.appstore;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.adapter.DetailAdpter;
import com.lorreren.client.ibossfree.entity.appstore.Details;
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

/**
 * 应用详情
 */
public class DetailActivity extends BasesActivity {
	@ViewInject(R.id.app_detail_icon)
	private ImageView app_detail_icon;
	@ViewInject(R.id.app_detail_name)
	private TextView app_detail_name;
	@ViewInject(R.id.app_detail_type)
	private TextView app_detail_type;
	@ViewInject(R.id.app_detail_version)
	private TextView app_detail_version;
	@ViewInject(R.id.app_detail_download)
	private TextView app_detail_download;
	@ViewInject(R.id.app_detail_developers)
	private TextView app_detail_developers;
	@ViewInject(R.id.app_detail_desc)
	private TextView app_detail_desc;
	@ViewInject(R.id.app_detail_install)
	private Button app_detail_install;
	@ViewInject(R.id.app_detail_pics)
	private ListView app_detail_pics;

	/**
	 * Created only when online; onPostExecute checks it for null before dismissing.
	 */
	public ProgressDialog progressDialog;
	/**
	 * message and code are written by the background task and read in onPostExecute; AsyncTask
	 * makes writes in doInBackground visible there.
	 */
	String id, message, code;
	/**
	 * Stays null until a successful reply, so the install button reports no link until then.
	 */
	Details.Detailss details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstore_detail_activity);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("id");
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				// The "" argument is not read by doInBackground, which takes the id from the field
				// instead.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}

	@OnClick(R.id.app_detail_back)
	public void backViewClick(View v) {
		finish();
	}

	@OnClick(R.id.app_detail_install)
	public void installViewClick(View v) {
		// Covers a pending or failed load as well as a loaded entry without apkUrl.
		if (details == null || StringUtils.isEmpty(details.apkUrl)) {
			ToastUtil.showShortMsg("暂无下载地址");
		} else {
			// Hands the link to any app registered for ACTION_VIEW on that URI.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(details.apkUrl)));
		}
	}

	private class ContentTask extends AsyncTask<String, Void, Details.Detailss> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected Details.Detailss doInBackground(String... params) {
			// Stays null unless the reply parses and carries code "000000", so every failure path
			// returns null.
			Details.Detailss data = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.appstore.api.appMobile.getAppDetail"));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					// Malformed JSON makes readValue throw IOException, which is logged and leaves
					// data null.
					Details result = CoreUtil.getObjectMapper().readValue(st, Details.class);
					if (result != null) {
						message = result.message;
						code = result.code;
						// Only "000000" counts as success; any other code leaves data null, while
						// message keeps the server's text for the toast.
						if (code.equals("000000")) {
							data = result.detailss;
						}
					}
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}
			return data;
		}

		@Override
		protected void onPostExecute(Details.Detailss data) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Both checks are needed: a success code with no detail block still falls through
				// to the error toast.
				if (code.equals("000000") && data != null) {
					details = data;
					app_detail_name.setText(data.name);
					app_detail_type.setText(data.typeName);
					// Null version, download count and developer fall back to empty text or "0",
					// so the labels never show "null"; for example, a null downloadNum gives
					// "下载：0次".
					app_detail_version.setText("版本：" + (data.version == null ? "" : data.version));
					app_detail_download.setText("下载：" + (data.downloadNum == null ? "0" : data.downloadNum) + "次");
					app_detail_developers.setText("开发者：" + (data.developers == null ? "" : data.developers));
					app_detail_desc.setText(data.desc);
					// imageLoader, options and animateFirstListener are inherited from
					// BasesActivity; the screenshot adapter gets the same loader and options.
					imageLoader.displayImage(data.icoNo, app_detail_icon, options, animateFirstListener);
					app_detail_pics.setAdapter(new DetailAdpter(DetailActivity.this, data, animateFirstListener, imageLoader, options));
				} else {
					// Reached for any non-success code or failed request, and shows whatever
					// message the last reply carried.
					Toast.makeText(DetailActivity.this, message, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// An exception while filling the views is only logged, so the screen may stay
				// partly filled.
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
