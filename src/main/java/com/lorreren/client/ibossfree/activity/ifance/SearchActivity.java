/*
 * Searches, by the trimmed text in the title box, either fans or messages, and shows the results
 * in a list that loads more pages as the user scrolls. The "MESSAGE" intent extra picks the mode:
 * "t" selects fans, any other value selects messages. The corner button resets to page 1 and
 * starts one of two AsyncTasks; reaching the bottom of a list with more than nine rows starts the
 * same task for the next page. Each task asks for 10 rows per page and stores code, message and
 * end in activity fields from the background thread, and its onPostExecute reads them back to
 * replace or extend the list. Both adapters read and append to the activity lists datalist and
 * datalistsd, so item clicks index those lists directly.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.Fans;
import com.lorreren.client.ibossfree.entity.ifance.IfanceMember;
import com.lorreren.client.ibossfree.entity.ifance.Message;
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

public class SearchActivity extends BasesActivity {
	@ViewInject(R.id.ivTitleName)
	private EditText ivTitleName;
	@ViewInject(R.id.search_right_corner)
	private Button search_right_corner;
	@ViewInject(R.id.search_listView)
	private ListView search_listView;
	@ViewInject(R.id.search_listView_text)
	private TextView search_listView_text;
	/**
	 * Serves fans results; it is created only when a new search returns rows, and is reused when
	 * later pages are appended.
	 */
	FansAdapter cardAdapter;
	/**
	 * Serves message results, with the same create-on-new-search and append-on-scroll lifecycle as
	 * cardAdapter.
	 */
	FansAdapters cardAdapters;
	/**
	 * Backing list for FansAdapter: the first page of a new search replaces it, and later pages
	 * are appended to it.
	 */
	ArrayList<Fans.Fanss> datalist;
	ArrayList<Message.DataPage.Messages> datalistsd;
	/**
	 * Written by doInBackground and read by onPostExecute; a code of "000000" means success, and
	 * message is the text toasted on failure.
	 */
	String message, code;
	/**
	 * Only the search button creates and shows it. Page loads started by scrolling show no dialog,
	 * but onPostExecute still dismisses whatever instance is held.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Set by onScroll when the last row is visible and cleared by onScrollStateChanged, so each
	 * arrival at the bottom requests at most one page.
	 */
	boolean isLastRow = false;
	/**
	 * Last-page flag copied from the server response; while true, scrolling shows a toast instead
	 * of loading.
	 */
	boolean end;
	/**
	 * One-based page number sent with each request. It is raised before a scroll load and lowered
	 * again when the response code is not success.
	 */
	int currentPage;
	String type;
	/**
	 * Tells onPostExecute whether to install a new adapter (new search) or append rows to the
	 * current one (next page).
	 */
	boolean isNewSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		ViewUtils.inject(this);
		type = getIntent().getStringExtra("MESSAGE");
		// The empty-result label stays hidden until a successful search returns no rows.
		search_listView_text.setVisibility(View.GONE);
		search_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			/*
			 * 滑动到底部并停止后，请求下一页数据
			 */

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only once scrolling is idle or flinging, not while a finger is dragging.
				// The flag is cleared first so repeated state changes do not request the same page
				// twice.
				if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					isLastRow = false;
					if (end) {
						ToastUtil.showShortMsg("已经最后一页");
					} else {
						if (CoreUtil.IS_ONLINE) {
							try {
								isNewSearch = false;
								// Raised before the task starts, so doInBackground reads the new
								// page number.
								currentPage++;
								if (type.equals("t")) {
									AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())),
											"");
								} else {
									AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
								}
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

				// Example: with 10 rows, first visible row 3 and 7 rows visible, 3+7 equals 10 and
				// 10 is greater than 9, so the flag is set. A list of 9 or fewer rows never pages.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 9) {

					isLastRow = true;

				}

			}

		});
		search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (type.equals("t")) {
					// The position indexes datalist directly because FansAdapter draws its rows
					// from that list.
					startActivity(new Intent(SearchActivity.this, FansMessageSettingActivity.class).putExtra("ID", datalist.get(position).fansId));
				} else {
					// Passes the clicked message object as "DATA" and "f" as "FUN".
					startActivity(new Intent(SearchActivity.this, TalkPeopleActivity.class).putExtra("DATA", datalistsd.get(position)).putExtra("FUN",
							"f"));
				}

			}
		});
	}

	@OnClick(R.id.layout_back_wreap)
	public void backbtnViewClick(View v) {
		finish();
	}

	@OnClick(R.id.search_right_corner)
	public void cornerViewClick(View v) {
		if (StringUtils.isEmpty(ivTitleName.getText().toString().trim())) {
			ToastUtil.showShortMsg("请输入查询内容");
		} else {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("正在获取数据");
			progressDialog.show();
			if (CoreUtil.IS_ONLINE) {
				try {
					isNewSearch = true;
					// Restarts paging at page 1, and clearing the adapter removes the old rows
					// while the new query runs.
					currentPage = 1;
					search_listView.setAdapter(null);
					if (type.equals("t")) {
						AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())), "");
					} else {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				// No task will run to dismiss the dialog here, so it is closed at once.
				progressDialog.dismiss();
				ToastUtil.showShortMsg("请检查网络！！！");
			}
		}

	}

	/**
	 * Runs the message search for the current text and page.
	 */
	private class ContentTask extends AsyncTask<String, Void, ArrayList<Message.DataPage.Messages>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Message.DataPage.Messages> doInBackground(String... params) {
			ArrayList<Message.DataPage.Messages> datalists = null;
			code = null;
			message = "请检查网络";
			Message data;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ifans.api.searchNewMessage"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("screen", ivTitleName.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
			nameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
			try {
				String response = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(response)) {
					// Parses the JSON reply into Message; on success, the page rows and the end
					// flag come from datas.
					data = CoreUtil.getObjectMapper().readValue(response, Message.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							datalists = data.datas.messages;
							end = data.datas.end;
						}
					}
				}
			} catch (IOException e) {
				message = "请检查网络";
				e.printStackTrace();
			}
			return datalists;
		}

		@Override
		protected void onPostExecute(ArrayList<Message.DataPage.Messages> data) {
			try {
				if ("000000".equals(code)) {
					if (data != null) {
						if (data.size() > 0) {
							search_listView_text.setVisibility(View.GONE);
							if (isNewSearch) {
								datalistsd = data;
								cardAdapters = new FansAdapters(SearchActivity.this);
								search_listView.setAdapter(cardAdapters);
							} else {
								cardAdapters.addItems(data);
								cardAdapters.notifyDataSetChanged();
							}
						} else {
							search_listView_text.setVisibility(View.VISIBLE);
						}
					} else {
						search_listView_text.setVisibility(View.VISIBLE);
					}
				} else {
					// Example: a scroll raised the page from 2 to 3 and the reply failed, so the
					// page returns to 2 and the next scroll asks for 3 again.
					currentPage--;
					Toast.makeText(SearchActivity.this, message, Toast.LENGTH_LONG).show();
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
	 * Runs the fans search and works like ContentTask, but uses a different method name and reply
	 * type, and fills datalist and cardAdapter.
	 */
	private class ContentTasks extends AsyncTask<String, Void, ArrayList<Fans.Fanss>> {
		private String name;

		public ContentTasks(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Fans.Fanss> doInBackground(String... params) {
			ArrayList<Fans.Fanss> datalists = null;
			code = null;
			message = "请检查网络";
			IfanceMember data;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ifans.api.searchFans"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("screen", ivTitleName.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
			nameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
			try {
				String response = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(response)) {
					// Parses the reply into IfanceMember; the rows and the end flag come from
					// members.pageResult.
					data = CoreUtil.getObjectMapper().readValue(response, IfanceMember.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							datalists = data.members.pageResult.fanss;
							end = data.members.pageResult.end;
						}
					}
				}
			} catch (IOException e) {
				message = "请检查网络";
				e.printStackTrace();
			}
			return datalists;
		}

		@Override
		protected void onPostExecute(ArrayList<Fans.Fanss> data) {
			try {
				if ("000000".equals(code)) {
					if (data != null) {
						if (data.size() > 0) {
							search_listView_text.setVisibility(View.GONE);
							if (isNewSearch) {
								datalist = data;
								cardAdapter = new FansAdapter(SearchActivity.this);
								search_listView.setAdapter(cardAdapter);
							} else {
								cardAdapter.addItems(data);
								cardAdapter.notifyDataSetChanged();
							}
						} else {
							search_listView_text.setVisibility(View.VISIBLE);
						}
					} else {
						search_listView_text.setVisibility(View.VISIBLE);
					}
				} else {
					currentPage--;
					Toast.makeText(SearchActivity.this, message, Toast.LENGTH_LONG).show();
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
	 * Binds fans rows from the activity's datalist. addItem and addItems change that shared list,
	 * so the caller must call notifyDataSetChanged afterwards.
	 */
	public class FansAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public FansAdapter(Context mContext) {
			this.mContext = mContext;
			mInflater = LayoutInflater.from(mContext);
		}

		public void addItem(Fans.Fanss item) {
			datalist.add(item);
		}

		public void addItems(ArrayList<Fans.Fanss> items) {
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
			// The row position doubles as the item id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is supplied; otherwise it reuses the
			// holder stored in the view's tag.
			ViewHodler viewHodler;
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
			Fans.Fanss item = datalist.get(position);

			// An empty phone is set to "" so that a recycled row does not keep the previous phone
			// number.
			if (StringUtils.isNotEmpty(item.phone)) {
				viewHodler.phone.setText(item.phone);
			} else {
				viewHodler.phone.setText("");
			}
			// The remark is shown when present; otherwise the nickname is shown.
			if (StringUtils.isNotEmpty(item.remark)) {
				viewHodler.name.setText(item.remark);
			} else {
				viewHodler.name.setText(item.nickName);
			}
			// A fansType of "0" gets one icon, and every other value gets the other icon.
			if (item.fansType.equals("0")) {
				viewHodler.imageView.setImageResource(R.drawable.dailog_w);
			} else {
				viewHodler.imageView.setImageResource(R.drawable.dailog_z);
			}
			// Loads the avatar from headImgUrl with the activity's imageLoader and display
			// options.
			imageLoader.displayImage(item.headImgUrl, viewHodler.imageViews, options, animateFirstListener);
			return convertView;
		}

		class ViewHodler {
			ImageView imageView;
			TextView phone;
			TextView name;
			TextView time;
			ImageView imageViews;
		}
	}

	/**
	 * Binds message rows from the activity's datalistsd, with the same shared-list rules as
	 * FansAdapter.
	 */
	public class FansAdapters extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public FansAdapters(Context mContext) {
			this.mContext = mContext;
			mInflater = LayoutInflater.from(mContext);
		}

		public void addItem(Message.DataPage.Messages item) {
			datalistsd.add(item);
		}

		public void addItems(ArrayList<Message.DataPage.Messages> items) {
			datalistsd.addAll(items);
		}

		@Override
		public int getCount() {
			return datalistsd.size();
		}

		@Override
		public Object getItem(int position) {
			return datalistsd.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.funs_ctivity_itme, null);
				viewHodler = new ViewHodler();
				viewHodler.imageView = (ImageView) convertView.findViewById(R.id.fans_itme_new_mess);
				viewHodler.phone = (TextView) convertView.findViewById(R.id.fans_itme_messagess);
				viewHodler.time = (TextView) convertView.findViewById(R.id.fans_itme_time);
				viewHodler.name = (TextView) convertView.findViewById(R.id.fans_itme_name);
				viewHodler.imageViewa = (ImageView) convertView.findViewById(R.id.fans_itme_new_message);
				viewHodler.imageViews = (ImageView) convertView.findViewById(R.id.fans_itme_message_type);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			Message.DataPage.Messages item = datalistsd.get(position);
			// A messageType of "0" shows the content, and any other type shows the title. Example:
			// a 14-character text becomes its first 10 characters plus "...", while a text of
			// exactly 10 characters is shown whole.
			String content = item.messageType.equals("0") ? item.content : item.title;
			if (content.length() > 10) {
				viewHodler.phone.setText(content.substring(0, 10) + "...");
			} else {
				viewHodler.phone.setText(content);
			}
			if (StringUtils.isNotEmpty(item.remark)) {
				viewHodler.name.setText(item.remark);
			} else {
				viewHodler.name.setText(item.nickName);
			}
			viewHodler.time.setText(item.messageTimeStr);
			if (item.fansType.equals("0")) {
				viewHodler.imageViews.setImageResource(R.drawable.dailog_w);
			} else {
				viewHodler.imageViews.setImageResource(R.drawable.dailog_z);
			}

			// The second message icon is hidden on every row.
			viewHodler.imageViewa.setVisibility(View.GONE);
			// Loads the avatar into the left image view, while the type icon goes to imageViews.
			imageLoader.displayImage(item.headImgUrl, viewHodler.imageView, options, animateFirstListener);
			return convertView;
		}

		class ViewHodler {
			ImageView imageView;
			TextView phone;
			TextView time;
			TextView name;
			ImageView imageViewa;
			ImageView imageViews;
		}
	}

}
