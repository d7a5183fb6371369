/*
 * Lists the members holding cards of one card type, ten per page, and lets the user filter by
 * mobile number. onCreate and the search button reset to page 1 and start a ContentTask, and the
 * scroll listener starts the next page once the end of the list is reached. ContentTask posts the
 * query on a background thread and stores the reply's message, code and total in activity fields.
 * Back on the main thread, it either builds a new adapter for the first page or appends to
 * memberlist. The adapter reads the activity's memberlist directly, so replacing or extending that
 * list changes what the ListView shows.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.Card;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取已发卡列表
 */
public class HaveCardListActivity extends BaseActivity {

	@ViewInject(R.id.app_left_corner)
	// 返回按钮
	private View leftView;

	// 加载更多的View
	private View moreView;
	// 显示更多View
	TextView moreViewst;

	@ViewInject(R.id.member_management_listView)
	// 数据显示的listView
	private ListView listView;

	@ViewInject(R.id.member_management_num)
	// 共计张数
	private TextView num;

	@ViewInject(R.id.member_management_ivTitleName)
	// 标题
	private TextView title;

	@ViewInject(R.id.member_management_search_btn)
	// 查询按钮
	private TextView searchBtn;

	@ViewInject(R.id.member_management_search_edt)
	// 查询文本框
	private EditText searchEdt;

	// 数据容器
	ArrayList<Card.DataPage.CardNew> memberlist;

	// 判断滚动到底
	boolean isLastRow;

	// 详细数据适配器
	MemberManagementAdapter cardAdapter;

	// 当前页数
	int currentPage;

	// 判断是否是第一页
	boolean isFirstPage;

	// 判断是否是查询
	boolean isSearch;

	// 要查询的手机号码
	String phone = null;

	// 接受的数据id
	String id;

	// 错误信息
	String messages;

	// 判断用的code码
	String code;

	// 共多少张
	String total;

	// 加载进度框
	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.member_manage);
		ViewUtils.inject(this);
		// 设置标题
		this.title.setText("已发卡会员列表");
		// 接收卡id
		id = getIntent().getStringExtra("ID");
		// 创建moreView，并获取其中的文本控件
		this.moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		moreViewst = (TextView) moreView.findViewById(R.id.bt_load);
		// 别的参数初始化
		this.isFirstPage = true;
		// Start on page 1 without a filter: the first request lists every card of the type, and
		// onPostExecute builds the adapter because isFirstPage is true.
		this.isSearch = false;
		this.currentPage = 1;
		// 获取数据
		if (CoreUtil.IS_ONLINE) {
			try {
				// 创建dialog
				progressDialog = new ProgressDialog(this,
						AlertDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				// The task reads its query values from activity fields when it runs, not from this
				// argument, so currentPage, isSearch and phone must be set before this call.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(
						String.valueOf(System.currentTimeMillis())),
						new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
		// 滚到底
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
				// onScroll sets isLastRow. Loading starts only when the scroll state is anything
				// but touch scroll (idle or fling), and the flag is cleared first so that one
				// arrival at the end requests one page.
				if (HaveCardListActivity.this.isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
					HaveCardListActivity.this.isLastRow = false;
					if (CoreUtil.IS_ONLINE) {
						try {
							HaveCardListActivity.this.isFirstPage = false;
							// The page is raised before the task starts because doInBackground
							// reads currentPage; isSearch is left as it is, so after a search
							// later pages keep the phone filter.
							HaveCardListActivity.this.currentPage++;
							String   name = String.valueOf(System.currentTimeMillis());
							AsyncTaskExecutor.executeConcurrently(new ContentTask(
									name), new String[]{""});
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						ToastUtil.showShortMsg("请检查网络");
					}
				}
			}
			@Override
			public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The end is reached when the last visible row is the last item, and more than 9
				// items are required, so a first page of fewer than ten rows never pages; e.g. 10
				// items with 6 visible from index 4 gives 4+6=10 and sets the flag.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > 9) {
					HaveCardListActivity.this.isLastRow = true;
				}
			}
		});

	}

	@OnClick(R.id.app_left_corner)
	// 点击关闭按钮，关闭此界面
	public void titleLeftViewClick(View v) {
		finish();
	}

	@OnClick(R.id.member_management_search_btn)
	// 点击查询按钮
	public void searchViewClick(View v) {
		// An empty box shows a prompt and an invalid number shows a format error; only a valid
		// number starts a search.
		if (this.searchEdt.getText().toString().length() > 0) {
			this.phone = this.searchEdt.getText().toString();
			if (isPhoneNO(this.phone)) {
				// 是手机号，开始查询
				this.isFirstPage = true;
				this.isSearch = true;
				this.currentPage = 1;
				if (CoreUtil.IS_ONLINE) {
					try {
						// Clearing memberlist through the adapter empties the current rows before
						// the new first page arrives; the adapter stays null until a first page
						// has loaded.
						if (this.cardAdapter != null) {
							this.cardAdapter.clean();
						}
						// 创建dialog
						this.progressDialog = new ProgressDialog(this,
								AlertDialog.THEME_HOLO_LIGHT);
						progressDialog.setMessage("正在获取数据");
						progressDialog.show();
						AsyncTaskExecutor.executeConcurrently(new ContentTask(
								String.valueOf(System.currentTimeMillis())),
								new String[] { "" });
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					ToastUtil.showShortMsg("请检查网络");
				}

			} else {
				ToastUtil.showShortMsg("输入的手机号格式有误");
			}
		} else {
			ToastUtil.showShortMsg("请输入您要查询的号码");
		}
	}

	/**
	 * 验证手机格式
	 */
	public boolean isPhoneNO(String mobiles) {

		// Accepts an optional leading 0 and then 11 digits that begin with one of the listed
		// three-digit prefixes, e.g. "13812345678" or "013812345678", while "12812345678" fails;
		// matches() requires the whole string to fit.
		Pattern pattern = Pattern
				.compile("^0?(13[0-9]|15[012356789]|18[0236789]|14[57])[0-9]{8}$");
		Matcher matcher = pattern.matcher(mobiles);
		return matcher.matches();

	}

	/**
	 * 线程池执行 访问网络获取数据
	 */
	private class ContentTask extends
			AsyncTask<String, Void, ArrayList<Card.DataPage.CardNew>> {

		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		/**
		 * Runs off the main thread. It returns the page's list only when the reply code is
		 * "000000", and returns null for an empty reply, a null parse result, any other code or an
		 * IOException.
		 */
		@Override
		protected ArrayList<Card.DataPage.CardNew> doInBackground(String... urls) {
			// 本地链表
			ArrayList<Card.DataPage.CardNew> emberlist = null;
			List<NameValuePair> paras = new ArrayList<NameValuePair>();
			paras.add(new BasicNameValuePair("method", "bawo.icard.api.searchCard"));
			paras.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			paras.add(new BasicNameValuePair("cardTypeId",
					HaveCardListActivity.this.id));
			// currentPage with a page size of 10 selects the rows; the scroll check for more than
			// 9 items lines up with this size.
			paras.add(new BasicNameValuePair("currentPage", String
					.valueOf(HaveCardListActivity.this.currentPage)));
			paras.add(new BasicNameValuePair("pageSize", "10"));
			try {
				// The phone parameter is added only after a search, so an unfiltered request
				// leaves it out instead of sending an empty value.
				if (HaveCardListActivity.this.isSearch) {
					paras.add(new BasicNameValuePair("phone",
							HaveCardListActivity.this.phone));
				}
				String str = NetworkService
						.post("http://203.0.113.10:7070/api/service?",
								paras);
				if (StringUtils.isNotEmpty(str)) {
					Card data = CoreUtil.getObjectMapper().readValue(
							str, Card.class);
					if (data != null) {
						// message and code are written to activity fields here and read back in
						// onPostExecute, which runs after this method returns.
						HaveCardListActivity.this.messages = data.message;
						HaveCardListActivity.this.code = data.code;
						if (HaveCardListActivity.this.code.equals("000000")) {
							HaveCardListActivity.this.total = String
									.valueOf(data.dataPage.total);
							emberlist = data.dataPage.datas;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return emberlist;
		}

		@Override
		protected void onPostExecute(final ArrayList<Card.DataPage.CardNew> data) {
			try {
				// Scroll loads create no dialog, so for them this call acts on the dialog left by
				// the last initial or search load.
				progressDialog.dismiss();
				if (StringUtils.isNotEmpty(data)) {
					if (HaveCardListActivity.this.code.equals("000000")) {
						// First page: show the total, create the adapter and make memberlist the
						// returned list itself, which the adapter reads; later pages append to
						// that same list and notify the ListView.
						if (HaveCardListActivity.this.isFirstPage) {
							HaveCardListActivity.this
									.num.setText("已发" + HaveCardListActivity.this.total + "张");
							HaveCardListActivity.this.cardAdapter = new MemberManagementAdapter(
									HaveCardListActivity.this);
							HaveCardListActivity.this
									.memberlist = new ArrayList<Card.DataPage.CardNew>();
							HaveCardListActivity.this.memberlist = data;
							HaveCardListActivity.this.listView
									.setAdapter(cardAdapter);
						} else {
							HaveCardListActivity.this.cardAdapter.addItems(data);
							HaveCardListActivity.this.cardAdapter
									.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(HaveCardListActivity.this,
								HaveCardListActivity.this.messages,
								Toast.LENGTH_LONG).show();
					}
				} else {
					// A null or empty result, including a failed request, sets this text and
					// leaves the list and any rows already shown unchanged.
					moreViewst.setText("此卡类型没有发卡卡");
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * 内部适配器
	 */
	public class MemberManagementAdapter extends BaseAdapter {

		/**
		 * The adapter keeps no list of its own; each method reads or changes the activity's
		 * memberlist, which must be non-null before the adapter is used.
		 */
		private Context mContext;

		private LayoutInflater mInflater;

		public MemberManagementAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(this.mContext);
		}

		public void addItem(Card.DataPage.CardNew item) {
			HaveCardListActivity.this.memberlist.add(item);
		}

		public void addItems(ArrayList<Card.DataPage.CardNew> items) {
			HaveCardListActivity.this.memberlist.addAll(items);
		}

		public void clean() {
			if (!HaveCardListActivity.this.memberlist.isEmpty()) {
				HaveCardListActivity.this.memberlist.clear();
			}
		}

		@Override
		public int getCount() {
			return HaveCardListActivity.this.memberlist.size();
		}

		@Override
		public Object getItem(int position) {
			return HaveCardListActivity.this.memberlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids change when a search replaces the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are reused: a new row is inflated and its child views looked up once, then
			// cached in the tag for later reuse.
			ViewHodler vh = null;
			if (convertView == null) {
				convertView = this.mInflater.inflate(
						R.layout.card_member_management_itme, null);
				vh = new ViewHodler();
				vh.num = (TextView) convertView
						.findViewById(R.id.card_member_itme_num);
				vh.phone = (TextView) convertView
						.findViewById(R.id.card_member_itme_phone);
				vh.imageView = (ImageView) convertView.findViewById(R.id.card_member_itme_next);
				convertView.setTag(vh);
			} else {
				vh = (ViewHodler) convertView.getTag();
			}
			Card.DataPage.CardNew item = HaveCardListActivity.this.memberlist
					.get(position);
				vh.phone.setText(item.phone);
				vh.num.setText("卡号：" + item.cardId);
				// The arrow image is hidden on every row, new or reused, so these rows show no
				// next-step indicator.
				vh.imageView.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHodler {
			ImageView imageView;
			
			TextView num;

			TextView phone;
		}

	}

}
