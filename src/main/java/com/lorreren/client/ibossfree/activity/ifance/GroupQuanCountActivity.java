/*
 * Shows a paged list of mass messages of type 1 for the current merchant, with each row's fan
 * count, and opens CardMessageActivity with the tapped entry. onCreate requests page 1 and the
 * scroll listener requests later pages through ContentTasks. Each task copies the page number and
 * first-page flag when it is built and keeps its own result code and end flag. Only onPostExecute,
 * on the main thread, writes end, datalist and the adapter back to the activity.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.Message;
import com.lorreren.client.ibossfree.entity.ifance.Message.DataPage;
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

public class GroupQuanCountActivity extends BasesActivity {

	@ViewInject(R.id.group_counts_quan_listView)
	private ListView group_counts_quan_listView;
	public ProgressDialog progressDialog;
	int currentPage;// 当前页
	FansAdapter cardAdapter;
	String message;
	String code;
	/**
	 * Written only in onPostExecute from a successful task's pageEnd; while true, scrolling to the
	 * bottom shows a toast instead of requesting.
	 */
	boolean end;
	/**
	 * Raised by onScroll at the bottom and consumed by onScrollStateChanged, so one arrival starts
	 * at most one request.
	 */
	boolean isLastRow;
	boolean isFirstPage;
	ArrayList<DataPage.Messages> datalist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_quan_count_activity);
		ViewUtils.inject(this);

		progressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();

		if (CoreUtil.IS_ONLINE) {
			try {
				// Set before the task is constructed because its constructor snapshots both
				// values.
				isFirstPage = true;
				currentPage = 1;
				String cardId = String.valueOf(System.currentTimeMillis());
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(cardId),
						"");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			progressDialog.dismiss();
			ToastUtil.showShortMsg("请检查网络！！！");
		}

		
		group_counts_quan_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes datalist, the same list FansAdapter renders.
				startActivity(new Intent(
						GroupQuanCountActivity.this,
						CardMessageActivity.class).putExtra("DATA",
						datalist.get(position)));
			}
		});
		
		group_counts_quan_listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle or fling after reaching the bottom triggers the next page; a finger still
				// dragging does not.
				if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
					isLastRow = false;
					if (end) {
						ToastUtil.showShortMsg("已经最后一页");
					} else {
						if (CoreUtil.IS_ONLINE) {
							try {
								isFirstPage = false;
								// The new value is captured by the task's constructor, so a later
								// scroll cannot change which page this task asks for.
								currentPage++;
								String cardId = String.valueOf(System
										.currentTimeMillis());
								AsyncTaskExecutor.executeConcurrently(
										new ContentTasks(cardId), "");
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first visible 4, 6 visible and 10 total gives 4 + 6 = 10 with 10 >
				// 9, so the next page is requested; lists under 10 rows never page.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 9) {
					isLastRow = true;
				}
			}
		});
	}

	@OnClick(R.id.backbtn)
	public void backbtnViewClick(View view) {
		finish();
	}

	/**
	 * Keeps page, first, resultCode and pageEnd per task so overlapping tasks do not overwrite
	 * each other's outcome.
	 */
	private class ContentTasks extends
			AsyncTask<String, Void, ArrayList<DataPage.Messages>> {
		private String name;
		private int page;
		private boolean first;
		private String resultCode;
		private boolean pageEnd;

		public ContentTasks(String name) {
			this.name = name;
			this.page = currentPage;
			this.first = isFirstPage;
		}

		@Override
		protected ArrayList<DataPage.Messages> doInBackground(String... params) {
			ArrayList<DataPage.Messages> datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.searchMassMessage"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
			nameValuePairs.add(new BasicNameValuePair("currentPage", String
					.valueOf(page)));
			// Type 1 is the only request parameter that differs from the type 0 message list.
			nameValuePairs.add(new BasicNameValuePair("messageType", "1"));
			try {
				String response;
				response = NetworkService.post("http://203.0.113.10:7070/api/service?",
						nameValuePairs);
				if (StringUtils.isNotEmpty(response)) {
					Message data = CoreUtil.getObjectMapper().readValue(
							response, Message.class);
					if (data != null) {
						message = data.message;
						// Stays null when the body is empty, unparsed or the post throws, which
						// onPostExecute uses to pick its toast text.
						resultCode = data.code;
						if (resultCode.equals("000000")) {
							datalists = data.datas.messages;
							pageEnd = data.datas.end;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return datalists;
		}

		@Override
		protected void onPostExecute(ArrayList<DataPage.Messages> data) {
			try {
				// Success is decided only by this task's own code, never by a value left in a
				// shared field.
				if ("000000".equals(resultCode)) {
					end = pageEnd;
					if (first) {
						// The adapter reads datalist directly, so replacing the reference replaces
						// the whole displayed list.
						datalist = data;
						cardAdapter = new FansAdapter(
								GroupQuanCountActivity.this);
						group_counts_quan_listView.setAdapter(cardAdapter);
					} else {
						cardAdapter.addItems(data);
						cardAdapter.notifyDataSetChanged();
					}

				} else {
					// Rolls back only if no later scroll has moved the page on; for example, if
					// page 3 fails after currentPage has become 4, the counter is left alone.
					if (!first && currentPage == page) {
						currentPage--;
					}
					Toast.makeText(GroupQuanCountActivity.this,
							resultCode != null ? message : "请检查网络",
							Toast.LENGTH_LONG).show();
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}
	}

	/**
	 * Stores nothing itself; all items live in the outer datalist, which addItem and addItems
	 * extend.
	 */
	public class FansAdapter extends BaseAdapter {
		@SuppressWarnings("unused")
		private Context mContext;
		private LayoutInflater mInflater;

		public FansAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void addItem(DataPage.Messages item) {
			datalist.add(item);
		}

		public void addItems(ArrayList<DataPage.Messages> items) {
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

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHodler viewHodler;
			if (view == null) {

				// Inflated without a parent, so the ListView's layout params are not applied;
				// hence the InflateParams suppression.
				view = mInflater.inflate(R.layout.card_and_quan_itme, null);
				viewHodler = new ViewHodler();
				viewHodler.num = (TextView) view
						.findViewById(R.id.card_and_quan_itme_num);
				viewHodler.time = (TextView) view
						.findViewById(R.id.card_and_quan_itme_time);
				viewHodler.name = (TextView) view
						.findViewById(R.id.card_and_quan_itme_name);
				view.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) view.getTag();
			}

			DataPage.Messages item = datalist.get(position);

			viewHodler.name.setText(item.title);
			viewHodler.time.setText(item.messageTimeStr);
			// wechatCount is concatenated as text after a fixed prefix, and is rebound for each
			// position so recycled rows show the current item.
			viewHodler.num.setText("群发粉丝:"+item.wechatCount);
			return view;
		}

		class ViewHodler {
			TextView name;
			TextView time;
			TextView num;
		}
	}
}
