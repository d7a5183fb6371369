/*
 * Shows a paged list of one merchant's WeChat or Alipay fans, plus total and phone-bound counts,
 * as the TYPE extra selects. onCreate reads the extras, sets the labels and starts a ContentTasks
 * request for page 1. When the list is scrolled to the bottom, the scroll listener requests the
 * next page. ContentTasks posts the query in the background, parses the reply into the activity's
 * shared fields (code, message, end, num, phone_num), and on the UI thread either installs a new
 * FansAdapter or appends rows. FansAdapter reads and appends to the activity's datalist directly,
 * so that list is the one store of shown rows.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.Fans.Fanss;
import com.lorreren.client.ibossfree.entity.ifance.IfanceMember;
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
 * 粉丝列表
 */
public class WeChatFansActivity extends BasesActivity {


	/**
	 * Filled by ViewUtils.inject in onCreate; they are null before that call.
	 */
	@ViewInject(R.id.ddadm_ivTitleName)
	private TextView ddadm_ivTitleName;
	@ViewInject(R.id.wechat_num)
	private TextView wechat_num;
	@ViewInject(R.id.wechat_phone_num)
	private TextView wechat_phone_num;
	@ViewInject(R.id.wechat_list)
	private ListView wechat_list;// 粉丝列表

	/**
	 * Shown in onCreate and dismissed either in the offline branch or at the end of each
	 * onPostExecute.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Selects in onPostExecute between replacing the adapter with a new one and appending to the
	 * current one.
	 */
	boolean isFirstPage;// 是否第一页
	/**
	 * Set by onScroll when the last row is visible, and cleared by onScrollStateChanged once it
	 * acts on it.
	 */
	boolean isLastRow;// 是否滑到最后
	int currentPage; // 当前页

	String num; // 粉丝总数
	String phone_num; // 已绑定手机的粉丝数
	/**
	 * Copied from the server's page result; while true, scrolling only shows a toast instead of
	 * loading.
	 */
	boolean end; // 是否到最后一页.
	String message, code;

	ArrayList<Fanss> datalist;
	FansAdapter cardAdapter;
	String id, fans_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject so the annotated fields can find their
		// views.
		setContentView(R.layout.wechat_fans_show);
		// 注入xUtils视图
		ViewUtils.inject(this);

		Intent intent = getIntent();

		// ID is optional; when given it is sent as groupId to limit the query.
		if (intent.getStringExtra("ID") != null) {
			id = getIntent().getStringExtra("ID");
		}

		if (intent.getStringExtra("TYPE") != null) {

			// Maps TYPE "w" to fansType "0" and "z" to "1"; these values drive the labels, the
			// request and the row icons.
			if (intent.getStringExtra("TYPE").equals("w")) {

				fans_type = "0";

			}
			if (intent.getStringExtra("TYPE").equals("z")) {

				fans_type = "1";

			}

		}

		
		if (fans_type.equals("0")) {
			
			ddadm_ivTitleName.setText("微信粉丝");
			wechat_num.setText("微信粉丝数量");
			wechat_phone_num.setText("已绑定手机的微信粉丝数量");

		} else if(fans_type.equals("1")){
			
			ddadm_ivTitleName.setText("支付宝粉丝粉丝");
			wechat_num.setText("支付宝粉丝数量");
			wechat_phone_num.setText("已绑定手机的支付宝粉丝数量");

		}
		
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		if (CoreUtil.IS_ONLINE) {
			try {
				isFirstPage = true;
				// Page numbers start at 1; doInBackground reads currentPage when it builds the
				// request.
				currentPage = 1;
				String timestamp = String.valueOf(System.currentTimeMillis());
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(timestamp), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络！！！");
			progressDialog.dismiss();
		}

		wechat_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only after the finger is lifted (idle or fling), so one drag to the bottom
				// starts a single request.
				if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					isLastRow = false;

					if (end == true) {
						ToastUtil.showShortMsg("已经最后一页");
					} else {
						if (CoreUtil.IS_ONLINE) {
							try {
								isFirstPage = false;
								// Advanced before the task starts; onPostExecute steps it back if
								// the request fails, so the next scroll asks for the same page
								// again.
								currentPage++;
								String timestamp = String.valueOf(System.currentTimeMillis());
								AsyncTaskExecutor.executeConcurrently(new ContentTasks(timestamp), "");
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							ToastUtil.showShortMsg("请检查网络");
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Needs more than nine rows: with total 10, first 5 and visible 5 the sum 10
				// equals the total, so the flag is set; a first page under ten rows never sets it.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 9) {
					isLastRow = true; // 判断滚动到底部
				}
			}
		});
	}

	/**
	 * Bound by ViewUtils.inject to the action bar's home view; it closes the screen.
	 */
	@OnClick(R.id.actionbar_home)
	public void backbtnViewClick(View v) {
		this.finish();
	}

	// 请求数据
	private class ContentTasks extends AsyncTask<String, Void, ArrayList<Fanss>> {

		/**
		 * Holds the timestamp string passed by the caller.
		 */
		private String name;

		public ContentTasks(String name) {
			this.name = name;

		}

		@Override
		protected ArrayList<Fanss> doInBackground(String... params) {

			ArrayList<Fanss> datalists = null;
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			valuePairs.add(new BasicNameValuePair("method", "bawo.ifans.api.searchFans"));
			valuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			// Ten rows per page, which matches the nine-row threshold in onScroll.
			valuePairs.add(new BasicNameValuePair("pageSize", "10"));
			valuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
			if (StringUtils.isNotEmpty(id)) {
				valuePairs.add(new BasicNameValuePair("groupId", id));
			}

			if (fans_type.equals("0")) {

				valuePairs.add(new BasicNameValuePair("fansType", "0"));

			} else {

				valuePairs.add(new BasicNameValuePair("fansType", "1"));

			}

			// Reset before each request so a failed or empty reply leaves code null and the toast
			// shows the network hint.
			code = null;
			message = "请检查网络";
			try {
				String response = NetworkService.post("http://203.0.113.10:7070/api/service?", valuePairs);
				if (StringUtils.isNotEmpty(response)) {
					IfanceMember data = CoreUtil.getObjectMapper().readValue(response, IfanceMember.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						// Only on code "000000" are the rows, end flag and counts copied into the
						// activity; otherwise datalists stays null.
						if (code.equals("000000")) {
							datalists = data.members.pageResult.fanss;
							end = data.members.pageResult.end;
							num = String.valueOf(data.members.pageResult.total);
							phone_num = String.valueOf(data.members.memberCount);
						}
					}

				}
			} catch (IOException e) {

				e.printStackTrace();
			}

			return datalists;
		}

		@Override
		protected void onPostExecute(final ArrayList<Fanss> data) {
			try {

				// Comparing from the literal side keeps a null code, left by a failed request, in
				// the else branch.
				if ("000000".equals(code)) {
					if (isFirstPage) {
						if (fans_type.equals("0")) {
							wechat_num.setText("您的微信粉丝总数量(" + num + ")");
							wechat_phone_num.setText("已绑定手机的微信粉丝数量(" + phone_num + ")");

						} else {
							wechat_phone_num.setText("已绑定手机的支付宝粉丝数量(" + phone_num + ")");
							wechat_num.setText("您的支付宝粉丝总数量(" + num + ")");
						}

						// The adapter keeps no list of its own and reads this field, so later
						// pages are appended to this same list.
						datalist = data;
						cardAdapter = new FansAdapter(WeChatFansActivity.this);
						wechat_list.setAdapter(cardAdapter);
					} else {
						cardAdapter.addItems(data);
						cardAdapter.notifyDataSetChanged();
					}
				} else {
					// Rolls back the page increment made by the scroll listener; the first page
					// has none to undo.
					if (!isFirstPage) {
						currentPage--;
					}
					Toast.makeText(WeChatFansActivity.this, message, Toast.LENGTH_LONG).show();
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}

	}

	public class FansAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private Context mContext;

		public FansAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

		}

		/**
		 * Both add methods change the activity's datalist; the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void addItem(Fanss item) {
			datalist.add(item);
		}

		public void addItems(ArrayList<Fanss> items) {
			datalist.addAll(items);
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row positions serve as IDs, so they change whenever rows are added before them.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup p3) {

			ViewHodler viewHodler;
			// A recycled row keeps its holder as its tag, so the lookups are done only once per
			// inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fans_phone_itme, null);
				viewHodler = new ViewHodler();
				viewHodler.imageView = (ImageView) convertView.findViewById(R.id.fans_itme_message_type_phone);
				viewHodler.phone = (TextView) convertView.findViewById(R.id.fans_itme_messages);
				viewHodler.name = (TextView) convertView.findViewById(R.id.fans_itme_messagename);
				viewHodler.imageViews = (ImageView) convertView.findViewById(R.id.fans_itme_tohn_phone);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}

			Fanss fans = datalist.get(position);

			// Clears the phone text when it is empty, so a recycled row does not show another
			// fan's number.
			if (StringUtils.isNotEmpty(fans.phone)) {
				viewHodler.phone.setText(fans.phone);

			} else {

				viewHodler.phone.setText("");
			}
			// A non-empty remark is shown in place of the nickname.
			if (StringUtils.isNotEmpty(fans.remark)) {
				viewHodler.name.setText(fans.remark);

			} else {

				viewHodler.name.setText(fans.nickName);
			}

			// fansType "0" takes the WeChat-style icon; any other value takes the other one.
			if (fans.fansType.equals("0")) {
				viewHodler.imageView.setImageResource(R.drawable.dailog_w);

			} else {

				viewHodler.imageView.setImageResource(R.drawable.dailog_z);
			}

			imageLoader.displayImage(fans.headImgUrl, viewHodler.imageViews, options, animateFirstListener);

			return convertView;

		}

		class ViewHodler {
			TextView phone, name, time;
			ImageView imageView, imageViews;

		}

	}

}
