/*
 * Shows a paged list of mass-sent card messages loaded from a server ten at a time, and opens a
 * detail screen for a tapped entry. onCreate requests page 1. The scroll listener notes when the
 * list bottom is reached and, once scrolling settles, requests the next page unless the server has
 * flagged the end. ContentTasks fetches a page on a background thread and stores message, code and
 * end in activity fields. Its onPostExecute either binds a new FansAdapter to the returned list
 * (first page) or appends to it, and FansAdapter renders the shared datalist.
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
import com.lorreren.client.ibossfree.entity.ifance.Message.DataPage.Messages;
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
 * 
 * @describe 群发的卡卷集合
 * 
 */

public class GroupCardCountActivity extends BasesActivity {
    @ViewInject(R.id.group_counts_card_listView)
	private ListView group_counts_card_listView;

	/**
	 * Shown during the first load and dismissed by onPostExecute, or at once when offline.
	 */
	public ProgressDialog progressDialog;
	
	  /**
	   * Starts at 1 and is raised before each next-page request; onPostExecute lowers it again if
	   * that request fails.
	   */
	  int currentPage; // 当前页码
	   /**
	    * Chooses in onPostExecute whether the result replaces the list and adapter or is appended
	    * to it.
	    */
	   boolean isFirstPage ; // 是否是第一页
	   /**
	    * Copied from the server response only on a successful page; once true, reaching the bottom
	    * shows a toast instead of loading.
	    */
	   boolean end ;// 是否结束
	   /**
	    * Written by doInBackground on the worker thread and read by onPostExecute on the UI
	    * thread.
	    */
	   String message,code;
		/**
		 * Shared by the adapter and the click listener; on the first page it becomes the list
		 * object returned by the parser, and later pages are added into that same list.
		 */
		ArrayList<Message.DataPage.Messages> datalist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_card_count_activity);
		ViewUtils.inject(this); // 注解view和事件
		progressDialog = new ProgressDialog(GroupCardCountActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		
		// When offline no request is made, so no adapter is ever set on the list.
		if (CoreUtil.IS_ONLINE) {
			try {
				isFirstPage = true;
				currentPage = 1;
				AsyncTaskExecutor.executeConcurrently(
						new ContentTasks(String.valueOf(System
								.currentTimeMillis())), "");
					} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		} else {
			progressDialog.dismiss();
			ToastUtil.showShortMsg("请检查网络！！！");
		}

		// 列表点击监听事件
		group_counts_card_listView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes datalist directly, the same list the adapter draws
						// rows from.
						startActivity(new Intent(GroupCardCountActivity.this,CardMessageActivity.class).putExtra("DATA", datalist.get(position)));	
					}
				});

		// 设置listView滚动监听
		group_counts_card_listView.setOnScrollListener(
				new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// 当不是手指拖动时
						if (isLastRow && scrollState != OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
							// 如果滚轮上滑不能超过最后一页
							isLastRow = false;
							// isLastRow was cleared above, so each bottom arrival triggers at most
							// one load or one toast.
							if (end) {
								ToastUtil.showShortMsg("已经最后一页");
							} else { // 如果没有结束
								if (CoreUtil.IS_ONLINE) {
									try {
										isFirstPage = false;
										// For example, after page 1 has loaded, currentPage
										// becomes 2 before the task reads it in doInBackground.
										currentPage++;
										AsyncTaskExecutor.executeConcurrently(
												new ContentTasks(String.valueOf(System
														.currentTimeMillis())), "");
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

							// 判断滚动到底部
	                        if ( (firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount>9){
	                            isLastRow = true;
	                        }			
					}
				});
	}
	
	boolean isLastRow;//判断listView是否在滚轮最后一页
	
	/**
	 * Keeps no list of its own; every method reads or changes the activity's datalist.
	 */
	public class FansAdapter extends BaseAdapter {

		private Context mContext;

		private LayoutInflater mInflater;

		public FansAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void addItem(Messages item) {
			datalist.add(item);
		}
		
		public void addItems(ArrayList<Messages> items) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler ;
			// A recycled row already carries its ViewHodler in the tag, so the findViewById
			// lookups run only for new rows.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.card_and_quan_itme, null);
				hodler = new ViewHodler();
				hodler.num = (TextView) convertView
						.findViewById(R.id.card_and_quan_itme_num);
				hodler.time = (TextView) convertView
						.findViewById(R.id.card_and_quan_itme_time);
				hodler.name = (TextView) convertView
						.findViewById(R.id.card_and_quan_itme_name);
				convertView.setTag(hodler);
			} else {

				hodler = (ViewHodler) convertView.getTag();
			}
			
			Messages messageItem  = datalist.get(position);

			hodler.name.setText(messageItem.title);
			hodler.time.setText(messageItem.messageTimeStr);
			hodler.num.setText("群发粉丝:"+messageItem.wechatCount);
			return convertView;
		}

		class ViewHodler {
			TextView num, time, name;
		}
	}
	
	// 联网获取cardList
	private class ContentTasks extends AsyncTask<String, Void, ArrayList<Messages>> {

		private String name;

		public ContentTasks(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Messages> doInBackground(String... params) {
			// Stays null unless a non-empty response parses and carries the code checked below;
			// null tells onPostExecute the load failed.
			ArrayList<Messages>datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ifans.api.searchMassMessage"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			// Ten rows per page; onScroll only flags the bottom once more than nine rows are
			// shown.
			nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
			nameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
			nameValuePairs.add(new BasicNameValuePair("messageType", "2"));// 卡劵	

			try {
				String response = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(response)) {
					Message data = CoreUtil.getObjectMapper().readValue(response, Message.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						// end and the page data are taken only when the code matches, so a failed
						// page leaves end unchanged.
						if (code.equals("000000")) {
							datalists = data.datas.messages;
						    end = data.datas.end;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return datalists;
		}

		@Override
			protected void onPostExecute(ArrayList<Message.DataPage.Messages> data) {
			try {
				if (data != null && "000000".equals(code)) {
					// First page: a fresh adapter is bound to the newly returned list.
					if (isFirstPage) {
						datalist = data;
					    cardAdapter = new FansAdapter(GroupCardCountActivity.this);
				        group_counts_card_listView.setAdapter(cardAdapter);
					}else {
						cardAdapter.addItems(data);
						cardAdapter.notifyDataSetChanged();
					}
		
				} else {
					// Rolls back the page number so the next bottom arrival retries the same page;
					// e.g. a failed page 3 sets currentPage back to 2, and the next scroll raises
					// it to 3 again.
					if (!isFirstPage) {
						currentPage--;
					}
					Toast.makeText(GroupCardCountActivity.this, message, Toast.LENGTH_LONG).show();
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
	 * Created only on the first successful page; later pages reuse it.
	 */
	FansAdapter cardAdapter;
	
    @OnClick(R.id.button_back)
	public void backbtnViewClick(View view) {
		finish();
	}
}
