/*
 * Lists a merchant's members ten at a time, loads further pages as the list is scrolled to the
 * end, and filters by phone number on search. onCreate, the scroll listener and searchViewClick
 * all set the paging fields (currentPage, isRefresh, isSearching) and then start ContentTask.
 * ContentTask posts those fields to the searchMember method. Its onPostExecute either replaces
 * memberlist and the member count (isRefresh) or appends the page. MemberManagementAdapter keeps
 * no list of its own: it reads and changes the outer memberlist, which the item click handler also
 * reads.
 */
package com.lorreren.client.ibossfree.activity.card;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.Member;
import com.lorreren.client.util.BaseActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class SearchListActivity extends BaseActivity {

	MemberManagementAdapter cardAdapter;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.card_member_ivTitleName)
	private TextView title;
	@ViewInject(R.id.card_member_management_listView)
	private ListView listView;
	@ViewInject(R.id.card_member_management_num)
	private TextView num;
	@ViewInject(R.id.card_member_management_search_edt)
	private EditText searchEdt;
	@ViewInject(R.id.card_member_management_search_btn)
	private TextView searchBtn;
	String messages;
	int currentPage;// 页数
	boolean isLastRow; // 上拉的时候用到,判断listview是不是已经上拉到最后一项
	static String code = ""; // 用来请求服务器失败的情况
	/**
	 * True replaces the list and the member count with the result; false appends the result as the
	 * next page.
	 */
	boolean isRefresh;
	/**
	 * Member total reported by the server, shown only when a page replaces the list.
	 */
	String total;
	public ProgressDialog progressDialog;
	String searchPhone = null;// 手机号码
	boolean isSearching;// 是否为搜索
	/**
	 * Backing list shared by the adapter and the item click handler; it is replaced on refresh and
	 * extended on later pages.
	 */
	ArrayList<Member.DataPage.Members> memberlist;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_member_manage);
		ViewUtils.inject(this);
		title.setText("会员管理");
		num.setText("截至当前会员数量 :0");
		// Opens the member's card package screen, passing the phone number and the card count as
		// text.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SearchListActivity.this,
						CardAdministrationPackageActivity.class);
				intent.putExtra("PHONE", memberlist.get(position).phone);
				String st = String.valueOf(memberlist.get(position).cardCount);
				intent.putExtra("CON", st);
				startActivity(intent);
			}
		});
		// The first load is page 1 of the unfiltered list, and its result replaces whatever the
		// list holds.
		isRefresh = true;
		isSearching = false;
		currentPage = 1;
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String
						.valueOf(System.currentTimeMillis())), "");
			} catch (Exception ex) {
				LogUtils.e(ex.getMessage(), ex);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Fires once the list has reached its last row and scrolling is no longer
				// touch-driven; clearing isLastRow first stops further state changes from sending
				// the same page request twice.
				if (isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
					isLastRow = false;
					if (CoreUtil.IS_ONLINE) {
						try {
							isRefresh = false;
							currentPage++;
							AsyncTaskExecutor.executeConcurrently(
									new ContentTask(String
											.valueOf(System.currentTimeMillis())),
									"");
						} catch (Exception ex) {
							LogUtils.e(ex.getMessage(), ex);
						}
					} else {
						ToastUtil.showShortMsg("请检查网络");
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Paging starts only when the list holds at least 10 rows, matching pageSize 10; a
				// first page of 7 members therefore never asks for a second page.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount > 9) {
					isLastRow = true;
				}
			}

		});
	}

	/**
	 * 获取会员
	 */
	private class ContentTask extends AsyncTask<String, Void, ArrayList<Member.DataPage.Members>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Member.DataPage.Members> doInBackground(String... params) {
			// Stays null on an empty body, a parse error or any code other than "000000", and
			// onPostExecute reads null as "no rows".
			ArrayList<Member.DataPage.Members> data = null;
			List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.icard.api.searchMember"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("currentPage", String
					.valueOf(currentPage)));
			nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
			try {
				// 按手机号查询
				if (isSearching)
					nameValuePairs.add(new BasicNameValuePair("phone",
							searchPhone));
				// isSearching stays true after a search, so later pages loaded by scrolling keep
				// the phone filter.
				String responseBody = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(responseBody)) {
					Member member = CoreUtil.getObjectMapper().readValue(
							responseBody, Member.class);
					if (member != null) {
						messages = member.message;
						code = member.code;
						if (code.equals("000000")) {
							total = String.valueOf(member.dataPage.total);
							data = member.dataPage.members;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(ArrayList<Member.DataPage.Members> data) {
			// On scroll-triggered loads this dismisses the dialog left from the last full load,
			// which is already closed.
			progressDialog.dismiss();
			try {
				if (StringUtils.isNotEmpty(data)) {
					if (code.equals("000000")) {
						if (isRefresh) {
							num.setText("截至当前会员数量 :" + total);
							cardAdapter = new MemberManagementAdapter(
									SearchListActivity.this);
							// The adapter is created before memberlist is replaced, but it reads
							// the field only when the list asks for rows, so it sees the new data.
							memberlist = data;
							listView.setAdapter(cardAdapter);
							progressDialog.dismiss();
						} else {
							// Appends in place to memberlist through the adapter, then redraws.
							cardAdapter.addItems(data);
							cardAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(SearchListActivity.this, messages,
								Toast.LENGTH_LONG).show();
					}
				} else if (!isRefresh) {
					// Undoes the increment made by the scroll listener, so the next scroll asks
					// for the same page again; page 3 coming back empty sets currentPage to 2, and
					// the next scroll requests 3.
					currentPage--;
				}
			} catch (Exception ex) {
				LogUtils.e(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Accepts an optional leading 0 and then 11 digits, which must start with 13, 14 followed by 5
	 * or 7, 15 followed by any digit except 4, or 18 followed by 0, 2, 3, 6, 7, 8 or 9.
	 */
	public boolean isPhoneNO(String mobiles) {
		Pattern p = Pattern
				.compile("^0?(13[0-9]|15[012356789]|18[0236789]|14[57])[0-9]{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();

	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		finish();
	}

	// 会员管理数据适配器
	public class MemberManagementAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public MemberManagementAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Both add methods change the outer memberlist, so the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void addItem(Member.DataPage.Members item) {
			memberlist.add(item);
		}

		public void addItems(ArrayList<Member.DataPage.Members> items) {
			memberlist.addAll(items);
		}

		/**
		 * Notifies only when something was removed, so clearing an empty list does not redraw.
		 */
		public void clean() {
			if(!memberlist.isEmpty()){
				memberlist.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return memberlist.size();
		}

		@Override
		public Object getItem(int position) {
			return memberlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles row views: the holder is built once per inflated row and read back from the
			// tag when a row is reused.
			ViewHodler viewHodler = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.card_member_management_itme, null);
				viewHodler = new ViewHodler();
				viewHodler.num = (TextView) convertView
						.findViewById(R.id.card_member_itme_num);
				viewHodler.phone = (TextView) convertView.findViewById(R.id.card_member_itme_phone);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			Member.DataPage.Members memberss = memberlist.get(position);
			// The view held as phone shows the card count and the view held as num shows the phone
			// number.
			viewHodler.phone.setText("卡" + memberss.cardCount + "张");
			viewHodler.num.setText(memberss.phone);
			return convertView;
		}

		class ViewHodler {
			TextView num;
			TextView phone;
		}
	}

	@OnClick(R.id.card_member_management_search_btn)
	public void searchViewClick(View v) {
		// An empty box and a malformed number are rejected separately, each with its own toast,
		// before any request is made.
		if (searchEdt.getText().toString().length() > 0) {
			searchPhone = searchEdt.getText().toString();
			if (!isPhoneNO(searchPhone)) {
				ToastUtil.showShortMsg("输入的手机号格式有误");
			} else {
				// A search restarts paging at page 1 with the phone filter on, and its result
				// replaces the list.
				isRefresh = true;
				isSearching = true;
				currentPage = 1;
				if (CoreUtil.IS_ONLINE) {
					try {
						if (cardAdapter != null)
							cardAdapter.clean();
						progressDialog = new ProgressDialog(this,
								ProgressDialog.THEME_HOLO_LIGHT);
						progressDialog.setMessage("正在获取数据");
						progressDialog.show();
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String
								.valueOf(System.currentTimeMillis())), "");
					} catch (Exception ex) {
						LogUtils.e(ex.getMessage(), ex);
					}
				} else {
					ToastUtil.showShortMsg("请检查网络");
				}
			}
		} else {
			ToastUtil.showShortMsg("请输入您要查询的号码");
		}
	}
}
