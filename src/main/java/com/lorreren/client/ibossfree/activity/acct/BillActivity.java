/*
 * Shows a paged list of order totals fetched from a remote service, optionally filtered by a
 * pay-type code kept in typ. onCreate styles the header and takes the filter from the "TYP" intent
 * extra. onStart and every header or pay-type click reset to page 1 with isRefresh set and start a
 * ContentTask, while the scroll listener starts further tasks with isRefresh cleared. ContentTask
 * writes the shared fields datalist, code, message and isEnds on a background thread, then
 * onPostExecute either replaces the adapter or appends to it and advances currentPage. Tapping a
 * row opens BillWithActivity with that order's serial number.
 */
package com.lorreren.client.ibossfree.activity.acct;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.Bill;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lorreren.client.util.tools.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BillActivity extends BaseActivity {
	/**
	 * Replaced at the start of every fetch; holds the page returned by the last success response,
	 * otherwise an empty list.
	 */
	ArrayList<Bill.Billss.Bills> datalist;
	/**
	 * Last server message; reset to the network prompt text before each request.
	 */
	String message;
	/**
	 * True when a fetch restarts at page 1 and its result must replace the list; false for a
	 * scroll-triggered fetch whose result is appended.
	 */
	boolean isRefresh;
	BillAdapter cardAdapter;
	/**
	 * Copied from the server's isEnd flag on a success response; once true, the scroll listener
	 * stops requesting pages.
	 */
	boolean isEnds;
	/**
	 * 1-based page number sent with each request; set to 1 on every refresh and incremented after
	 * each successful non-empty page.
	 */
	int currentPage;
	public static BillActivity billActivity;
	/**
	 * Set by onScroll when the last row is visible, cleared when the next page is requested, and
	 * set again after an append.
	 */
	boolean isLastRow;
	public ProgressDialog progressDialog;
	/**
	 * Result code of the last response, reset to an empty string before each request so an earlier
	 * success code is not reused.
	 */
	static String code = "";
	/**
	 * Pay-type filter: "0" sends no payType parameter, while "1" to "6" are sent as payType and
	 * each has its own header label.
	 */
	String typ;
	/**
	 * Tracks whether the pay-type chooser panel is visible, so the back key and the click handlers
	 * hide it first.
	 */
	boolean isClassificationShown = false;
	@ViewInject(R.id.bill_listView)
	private ListView bill_listView;
	@ViewInject(R.id.head_apps)
	private View head_app;
	@ViewInject(R.id.head_accounts1)
	private View head_account1;
	@ViewInject(R.id.bill_classification)
	private View bill_classification;
	@ViewInject(R.id.arrow)
	private ImageView arrow;
	@ViewInject(R.id.sunday_txt)
	private TextView sunday_txt;
	@ViewInject(R.id.mouth_txt)
	private TextView mouth_txt;

	/**
	 * Starts in the unfiltered header style; a "TYP" extra switches to the filtered style and
	 * labels it by code. An unrecognised code leaves the label text from the layout. No data is
	 * loaded here because onStart, which runs next, starts the first fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		ViewUtils.inject(this);
		billActivity = this;
		head_app.setBackgroundResource(R.drawable.yuanjiao_layout_quan);
		head_account1.setBackgroundResource(R.drawable.hui_layout_reag);
		sunday_txt.setTextColor(Color.WHITE);
		mouth_txt.setTextColor(0xff00479d);
		arrow.setImageResource(R.drawable.arrow_g);
		bill_classification.setVisibility(View.GONE);
		
		if(getIntent().getStringExtra("TYP")!= null){
			typ = getIntent().getStringExtra("TYP");
			head_app.setBackgroundResource(R.drawable.hui_layout_left);
			head_account1.setBackgroundResource(R.drawable.yuanjiao_layout_right);
			arrow.setImageResource(R.drawable.arrow_b);
			sunday_txt.setTextColor(0xff00479d);
			mouth_txt.setTextColor(Color.WHITE);
			if(typ.equals("1")){
				mouth_txt.setText("银联");
			}
			if(typ.equals("2")){
				mouth_txt.setText("支付宝");
			}
			if(typ.equals("3")){
				mouth_txt.setText("微信");
			}
			if(typ.equals("4")){
				mouth_txt.setText("卡券");
			}
			if(typ.equals("5")){
				mouth_txt.setText("现金");
			}
			if(typ.equals("6")){
				mouth_txt.setText("百度");
			}
		}else{
			typ = "0";
			mouth_txt.setText("分类");
		}
		bill_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the last row is reached and the user has released the list
				if (isLastRow && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && !isEnds) {
					if (CoreUtil.IS_ONLINE) {
						try {
							// Clearing isLastRow keeps repeated scroll-state changes from
							// launching duplicate requests before this page arrives; isRefresh
							// false makes the result append.
							isRefresh = false;
							isLastRow = false;
							AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis()), typ), new String[] { "" });
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						ToastUtil.showShortMsg("请检查网络");
					}
				} 
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 10 rows loaded and rows 0 to 9 visible, 0 + 10 == 10, so the last
				// row counts as reached. The > 9 guard stops a first page shorter than the page
				// size of 10 from triggering paging.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 9) {
					isLastRow = true;
				}
			}
		});
		
	}

	@OnClick(R.id.txt_back)
	public void leftViewClick(View v) {
		finish();
	}
	
	@OnClick(R.id.summary)
	public void summaryClick(View v) {
		startActivity(new Intent(this, ActivityConfluence.class));
	}

	/**
	 * Each pay-type handler follows the same order: filtered header style, label, hide the
	 * chooser, reset to page 1, show the dialog, set typ, start the task. typ is set before the
	 * task is built, so this request and later scroll pages use the new filter (code "2" here).
	 */
	@OnClick(R.id.zfbLayout)
	public void zfClick(View v) {
		head_app.setBackgroundResource(R.drawable.hui_layout_left);
		head_account1.setBackgroundResource(R.drawable.yuanjiao_layout_right);
		arrow.setImageResource(R.drawable.arrow_b);
		sunday_txt.setTextColor(0xff00479d);
		mouth_txt.setTextColor(Color.WHITE);
		mouth_txt.setText("支付宝");
		if(isClassificationShown){
			isClassificationShown = false;
			bill_classification.setVisibility(View.GONE);
		}
		currentPage = 1;
		isRefresh = true;
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(BillActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				typ = "2";
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis()), typ), new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}
	
	/**
	 * Reloads page 1 with the current typ every time the activity becomes visible, including on
	 * return from the detail screen, so the list never keeps stale pages.
	 */
	@Override
	protected void onStart() {
		currentPage = 1;
		isRefresh = true;
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(BillActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis()), typ), new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
		super.onStart();
	}

	/**
	 * Same sequence as the other pay-type handlers, with filter code "5".
	 */
	@OnClick(R.id.xjLayout)
	public void xjClick(View v) {
		head_app.setBackgroundResource(R.drawable.hui_layout_left);
		head_account1.setBackgroundResource(R.drawable.yuanjiao_layout_right);
		arrow.setImageResource(R.drawable.arrow_b);
		sunday_txt.setTextColor(0xff00479d);
		mouth_txt.setTextColor(Color.WHITE);
		mouth_txt.setText("现金");
		if(isClassificationShown){
			isClassificationShown = false;
			bill_classification.setVisibility(View.GONE);
		}
		currentPage = 1;
		isRefresh = true;
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(BillActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				typ = "5";
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis()), typ), new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}

	/**
	 * Same sequence as the other pay-type handlers, with filter code "3".
	 */
	@OnClick(R.id.wzLayout)
	public void wzClick(View v) {
		head_app.setBackgroundResource(R.drawable.hui_layout_left);
		head_account1.setBackgroundResource(R.drawable.yuanjiao_layout_right);
		arrow.setImageResource(R.drawable.arrow_b);
		sunday_txt.setTextColor(0xff00479d);
		mouth_txt.setTextColor(Color.WHITE);
		mouth_txt.setText("微信");
		if(isClassificationShown){
			isClassificationShown = false;
			bill_classification.setVisibility(View.GONE);
		}
		currentPage = 1;
		isRefresh = true;
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(BillActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				typ = "3";
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis()), typ), new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}

	/**
	 * Same sequence as the other pay-type handlers, with filter code "4".
	 */
	@OnClick(R.id.kqLayout)
	public void kqClick(View v) {
		head_app.setBackgroundResource(R.drawable.hui_layout_left);
		head_account1.setBackgroundResource(R.drawable.yuanjiao_layout_right);
		arrow.setImageResource(R.drawable.arrow_b);
		sunday_txt.setTextColor(0xff00479d);
		mouth_txt.setTextColor(Color.WHITE);
		mouth_txt.setText("卡券");
		if(isClassificationShown){
			isClassificationShown = false;
			bill_classification.setVisibility(View.GONE);
		}
		currentPage = 1;
		isRefresh = true;
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(BillActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				typ = "4";
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis()), typ), new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}

	/**
	 * Same sequence as the other pay-type handlers, with filter code "1".
	 */
	@OnClick(R.id.ylLayout)
	public void ylClick(View v) {
		head_app.setBackgroundResource(R.drawable.hui_layout_left);
		head_account1.setBackgroundResource(R.drawable.yuanjiao_layout_right);
		arrow.setImageResource(R.drawable.arrow_b);
		sunday_txt.setTextColor(0xff00479d);
		mouth_txt.setTextColor(Color.WHITE);
		mouth_txt.setText("银联");
		if(isClassificationShown){
			isClassificationShown = false;
			bill_classification.setVisibility(View.GONE);
		}
		currentPage = 1;
		isRefresh = true;
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(BillActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				typ = "1";
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis()), typ), new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}
	
	/**
	 * Same sequence as the other pay-type handlers, with filter code "6".
	 */
	@OnClick(R.id.bdLayout)
	public void bdClick(View v) {
		head_app.setBackgroundResource(R.drawable.hui_layout_left);
		head_account1.setBackgroundResource(R.drawable.yuanjiao_layout_right);
		arrow.setImageResource(R.drawable.arrow_b);
		sunday_txt.setTextColor(0xff00479d);
		mouth_txt.setTextColor(Color.WHITE);
		mouth_txt.setText("百度");
		if(isClassificationShown){
			isClassificationShown = false;
			bill_classification.setVisibility(View.GONE);
		}
		currentPage = 1;
		isRefresh = true;
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(BillActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				typ = "6";
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis()), typ), new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}
	
	/**
	 * Returns to the unfiltered view: the default header style and typ "0", so the request carries
	 * no payType.
	 */
	@OnClick(R.id.head_apps)
	public void headClick(View v) {
			head_app.setBackgroundResource(R.drawable.yuanjiao_layout_quan);
			head_account1.setBackgroundResource(R.drawable.hui_layout_reag);
			sunday_txt.setTextColor(Color.WHITE);
			mouth_txt.setTextColor(0xff00479d);
			mouth_txt.setText("分类");
			arrow.setImageResource(R.drawable.arrow_g);
			if(isClassificationShown){
				isClassificationShown = false;
				bill_classification.setVisibility(View.GONE);
			}
			currentPage = 1;
			isRefresh = true;
			if (CoreUtil.IS_ONLINE) {
				try {
					progressDialog = new ProgressDialog(BillActivity.this,
							ProgressDialog.THEME_HOLO_LIGHT);
					progressDialog.setMessage("正在获取数据");
					progressDialog.show();
					typ = "0";
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis()), typ), new String[] { "" });
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				ToastUtil.showShortMsg("请检查网络");
			}
	}
	/**
	 * Only reveals the chooser panel; nothing is fetched until one of the pay-type layouts is
	 * clicked.
	 */
	@OnClick(R.id.head_accounts1)
	public void account1Click(View v) {
		isClassificationShown = true;
		bill_classification.setVisibility(View.VISIBLE);
	}
	/**
	 * Back closes an open chooser panel first and finishes the activity only when the panel is
	 * hidden. Returning false for every key leaves the event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isClassificationShown) {
				bill_classification.setVisibility(View.GONE);
				isClassificationShown = false;
			} else {
				finish();
			}
		}
		return false;
	}
	
	/**
	 * The pay type is captured when the task is built, so a later change of typ does not alter a
	 * request already in flight; currentPage, however, is read when the task runs.
	 */
	private class ContentTask extends AsyncTask<String, Void, ArrayList<Bill.Billss.Bills>> {
		private String name;
		private String payTypes;
		public ContentTask(String name ,String payType) {
			this.name = name;
			this.payTypes = payType;
		}

		@Override
		protected ArrayList<Bill.Billss.Bills> doInBackground(String... params) {
			String st;
			// Defaults before the request: if the call throws or returns an empty body, the task
			// yields an empty list with an empty code and the network prompt as message.
			datalist = new ArrayList<Bill.Billss.Bills>();
			code = "";
			message = "请检查网络";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.getTotalOrderInMonth"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
			// Page size 10 matches the threshold of more than 9 rows in onScroll.
			nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
			// Filter "0" means all pay types, so the parameter is omitted.
			if(!"0".equals(payTypes)){
				nameValuePairs.add(new BasicNameValuePair("payType", payTypes));
			}
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			try {
				st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					Bill data = CoreUtil.getObjectMapper().readValue(st, Bill.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						// Only a "000000" response replaces datalist and updates isEnds; any other
						// code keeps the empty default list.
						if (code.equals("000000")) {
							datalist = data.billslists.billslist;
							isEnds = data.billslists.isEnd;
						}
					}
				}
			} catch (IOException e) {
				// An IO failure is only printed, so the caller receives the default empty list.
				e.printStackTrace();
			}
			return datalist;
		}

		@Override
		protected void onPostExecute(ArrayList<Bill.Billss.Bills> data) {
			try {
				if (isRefresh) {
					progressDialog.dismiss();
					if (!StringUtils.isNotEmpty(data) || !code.equals("000000")) {
						cardAdapter = new BillAdapter(new ArrayList<Bill.Billss.Bills>());
						bill_listView.setAdapter(cardAdapter);
					}
				}
				if (StringUtils.isNotEmpty(data)) {
					if (code.equals("000000")) {
						if (isRefresh) {
							// A successful refresh builds a fresh adapter around the returned
							// list.
							cardAdapter = new BillAdapter(data);
							bill_listView.setAdapter(cardAdapter);
						} else {
							// Re-arms the flag so the next scroll-state change can request the
							// following page, unless isEnds is set.
							isLastRow = true;
							cardAdapter.addItems(data);
							cardAdapter.notifyDataSetChanged();
						}
						// Example: a refresh loads page 1 and moves currentPage to 2; the next
						// scroll fetch loads page 2 and moves it to 3.
						currentPage++;
					}else{
						Toast.makeText(BillActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
	/**
	 * Wraps the list it is given without copying it, so addItems appends into the list that came
	 * from the first page's response.
	 */
	class BillAdapter extends BaseAdapter {
		private ArrayList<Bill.Billss.Bills> mApps;

		public BillAdapter(ArrayList<Bill.Billss.Bills> apps) {
			mApps = apps;
		}

		public int getCount() {
			return mApps.size();
		}

		public Object getItem(int position) {
			return mApps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void addItem(Bill.Billss.Bills item) {
			mApps.add(item);
		}

		public void addItems(ArrayList<Bill.Billss.Bills> items) {
			mApps.addAll(items);
		}

		/**
		 * Cached in the row view's tag so each recycled row skips another view injection.
		 */
		class ListViewHolder {
			@ViewInject(R.id.bargainMoney_txt1)
			TextView bargainMoney_txt1;
			@ViewInject(R.id.bargainTime_txt1)
			TextView bargainTime_txt1;
			@ViewInject(R.id.bargain_txt1)
			TextView bargain_txt1;
			@ViewInject(R.id.paytype_txt1)
			TextView paytype_txt1;
			@ViewInject(R.id.diaj)
			View diaj;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;
				// Inflates and injects only for a new row; a recycled row reuses the holder stored
				// in its tag.
				if (convertView == null) {
				convertView = BillActivity.this.getLayoutInflater().inflate(R.layout.bill_listitme, null);
				holder = new ListViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			final Bill.Billss.Bills bill = mApps.get(position);
			// State "1" shows the completed text and "0" the processing text.
			if(bill.totalOrderState.equals("1")){
				holder.bargainMoney_txt1.setText("交易完成");
			}
			if(bill.totalOrderState.equals("0")){
				holder.bargainMoney_txt1.setText("正在处理中");
			}
			// The cost string is parsed as a double and shown with two decimals and the yuan
			// suffix, for example "12.5" becomes "12.50元".
			holder.bargain_txt1.setText(String.format("%.2f", Double.valueOf(bill.totalOrderCost))+"元");
			// The first 10 characters of the creation time are compared with TimeUtil's today
			// string. On a match, the row shows the "今天" prefix plus the rest of the timestamp
			// from index 10; otherwise it shows the full timestamp. The time must be at least 10
			// characters long.
			if(TimeUtil.GetTodayDate().equals(bill.totalCreateTime.substring(0,10))){
				holder.bargainTime_txt1.setText("今天"+bill.totalCreateTime.substring(10,bill.totalCreateTime.length()));
			}else{
				holder.bargainTime_txt1.setText(bill.totalCreateTime);
			}
			holder.paytype_txt1.setText(bill.payTypesStr);
			// The listener is reset on every bind, so it captures the row's current bill and a
			// recycled view opens the right order.
			holder.diaj.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					startActivity(new Intent(BillActivity.this, BillWithActivity.class).putExtra("ID",bill.totalOrderSerialNbr));
				}
			});
			return convertView;
		}
	}
}
