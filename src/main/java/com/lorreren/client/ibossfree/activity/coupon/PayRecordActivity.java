/*
 * Shows a paged list of coupon records with status "1" for the current merchant, filtered by a
 * used-date range. The date fields are filled through a DatePickerDialog. The search button and
 * the three quick-range labels each set queryType and post a message to handler, which starts a
 * RecordPageTask for page 1 with startDay and endDay. Scrolling to the bottom posts MSG_MORE, and
 * loadMore reuses the same dates and queryType in a MoreRecordPageTask that appends rows. Both
 * tasks write the activity's code and message fields in the background, and onPostExecute reads
 * them back on the UI thread.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.Icoupon;
import com.lorreren.client.ibossfree.entity.Icoupon.Icoupons.Datas;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayRecordActivity extends BaseActivity{

	/**
	 * yyyy-MM-dd strings of the latest query, kept so that loadMore can ask for later pages of the
	 * same range.
	 */
	String startDay,endDay;

	/** Handler 消息标识 */
	protected static final int MSG_SEARCH_RANGE = 1;

	protected static final int MSG_TODAY = 2;

	protected static final int MSG_YESTERDAY = 3;

	protected static final int MSG_LAST3DAYS = 4;

	/**
	 * Posted by the list's scroll listener when the last row is visible and scrolling has stopped.
	 */
	protected static final int MSG_MORE = 5;

	@ViewInject(R.id.app_left_corner)
	private View leftView;

	@ViewInject(R.id.start_date_txt)
	TextView startDate;
	@ViewInject(R.id.end_date_txt)
	TextView endDate;

	@ViewInject(R.id.search_btn)
	Button searchBtn;

	@ViewInject(R.id.record_today_txt)
	TextView day;

	@ViewInject(R.id.record_yesterday_txt)
	TextView yesterday;

	@ViewInject(R.id.record_last3day_txt)
	TextView last3day;

	@ViewInject(R.id.pay_listview)
	ListView listView;
	/**
	 * Created anew by each successful first-page query; MoreRecordPageTask appends to it and does
	 * nothing while it is still null.
	 */
	MemberManagementDetailsAdapter memberManagementDetailsAdapter;
	/**
	 * Reset to 1 by every search and increased by loadMore before each further request; sent as a
	 * string.
	 */
	int pageNumber;
	/**
	 * Result text and result code of the last request, written in doInBackground and read in
	 * onPostExecute; code stays null when no response could be parsed.
	 */
	String message;
	String code;
	/**
	 * Latest first-page list, written only when RecordPageTask gets code "000000", and kept until
	 * the next success.
	 */
	ArrayList<Datas> icouponlists;
	/**
	 * Which field the picked date goes to: 1 is the start field, 2 is the end field, and 0 (the
	 * start value) writes to neither.
	 */
	int dateTarget = 0;
	/**
	 * Kind of the last search: 1 is the custom range, 2 today, 3 yesterday, 4 the last three days;
	 * while it is 0, loadMore raises pageNumber but sends nothing.
	 */
	int queryType =0;
	/**
	 * Set by onScroll and cleared by onScrollStateChanged, so that loading waits until the
	 * scrolling stops.
	 */
	boolean isLastRow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.quan_payrecord);
		ViewUtils.inject(this);
		// Seeds mYear, mMonth and mDay with today so the first picker opens on today; dateTarget
		// is still 0 here, so neither field gets text.
		setDateTime();

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The flag is cleared before posting, so one stop at the bottom asks for only one
				// page until onScroll sets it again.
				if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					isLastRow = false;
					// 滚动到底部后加载下一页
					Message message = handler.obtainMessage();
					message.what = MSG_MORE;
					message.sendToTarget();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last row is visible when first + visible equals total. The guard needs at
				// least 10 rows, which is one full page of size 10, so a first page of, for
				// example, 7 rows (0 + 7 == 7 but 7 is not > 9) never asks for more.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 9) {
					isLastRow = true;
				}
			}
		});
	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View view){
		finish();
	}

	static final private int SHOW_DATAPICK = 0;
	static final private int SHOW_TIMEPICK = 2;
	
	

	@OnClick(R.id.start_date_txt)
	public void startViewClick(View v){

		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);

		// The dialog only appears once the message is handled, and its date only arrives later, so
		// dateTarget is already 1 when onDateSet runs.
		dateTarget = 1;
	}
	
	@OnClick(R.id.end_date_txt)
	public void endViewClick(View v){

		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
		dateTarget = 2;
	}

	@OnClick(R.id.search_btn)
	public void searchBtntViewClick(View v){

		// Remembered so that loadMore repeats the same kind of query for the next pages.
		queryType =1;
		Message message = handler.obtainMessage();
		message.what = MSG_SEARCH_RANGE;
		message.sendToTarget();
	}
	@OnClick(R.id.record_today_txt)
	public void todayntViewClick(View v){
		queryType = 2;
		Message message = handler.obtainMessage();
		message.what = MSG_TODAY;
		message.sendToTarget();
	}

	@OnClick(R.id.record_yesterday_txt)
	public void yesterdayntViewClick(View v){
		queryType =3;
		Message message = handler.obtainMessage();
		message.what = MSG_YESTERDAY;
		message.sendToTarget();
	}

	@OnClick(R.id.record_last3day_txt)
	public void last3daytViewClick(View v){
		queryType =4;
		Message message = handler.obtainMessage();
		message.what = MSG_LAST3DAYS;
		message.sendToTarget();
	}

	/**
	 * Created with the activity on the main thread, so each search and load starts there; each
	 * message code maps to one method.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEARCH_RANGE:
				try {
					searchRange();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			case MSG_TODAY:
				searchToday();
				break;
			case MSG_YESTERDAY:
				searchYesterday();
				break;
			case MSG_LAST3DAYS:
				searchLast3Days();
				break;
			case MSG_MORE:
				loadMore();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Checks that the start field is filled, then the end field, then that end minus start is at
	 * least 0 ms. The same day gives 0 and passes; a start later than the end gives a negative
	 * difference and shows the toast instead of a request.
	 */
	private void searchRange() throws ParseException {
		pageNumber = 1;
		if (startDate.getText().toString().length()>0) {
			if (endDate.getText().toString().length()>0) {
				startDay = startDate.getText().toString();
				endDay = endDate.getText().toString();

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date now = df.parse(endDay);
				Date date=df.parse(startDay);

				if(now.getTime()-date.getTime()>=0){
					if (CoreUtil.IS_ONLINE) {
						// The first argument is the current time in ms. Page size "10" matches the
						// 10-row threshold in onScroll.
						RecordPageTask task = new RecordPageTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId, startDay, endDay, String.valueOf(pageNumber), "10");
						try {
							AsyncTaskExecutor.executeConcurrently(task,
									new String[] { "" });
						} catch (Exception ex) {
							LogUtils.e(ex.getMessage(), ex);
						}
					} else {
						// When CoreUtil.IS_ONLINE is false, only a toast is shown and nothing is
						// requested.
						Toast.makeText(this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
					}
				}else{
					ToastUtil.showShortMsg("结束时间大于开始时间！！！");
				}
			}else {
				ToastUtil.showShortMsg("请获取结束时间");
			}
		}else {
			ToastUtil.showShortMsg("请获取开始时间");
		}
	}
	private void searchToday() {
		pageNumber = 1;
		Calendar cal1 = Calendar.getInstance();//获得当前时间 
		// Adding 0 days leaves cal1 at now, so startDay and endDay are both today's date.
		cal1.add(Calendar.DATE, 0);

		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

		startDay = sdf.format(cal1.getTime());

		endDay = sdf.format(Calendar.getInstance().getTime());

		if (CoreUtil.IS_ONLINE) {
			// Today is sent as both the start and the end of the used-date range.
			RecordPageTask task = new RecordPageTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId, endDay, endDay, String.valueOf(pageNumber), "10");
			try {
				AsyncTaskExecutor.executeConcurrently(task,
						new String[] { "" });
			} catch (Exception ex) {
				LogUtils.e(ex.getMessage(), ex);
			}
		} else {
			Toast.makeText(this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
		}
	}
	private void searchYesterday() {
		pageNumber = 1;
		Calendar cal1 = Calendar.getInstance();//获得当前时间 
		// cal1 moves back one day, so startDay is yesterday, while endDay is still today.
		cal1.add(Calendar.DATE, -1);//减一天 

		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

		startDay = sdf.format(cal1.getTime());

		endDay = sdf.format(Calendar.getInstance().getTime());

		if (CoreUtil.IS_ONLINE) {
			// Yesterday is sent as both bounds; loadMore's type 3 branch repeats this with
			// startDay twice.
			RecordPageTask task = new RecordPageTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId, startDay, startDay, String.valueOf(pageNumber), "10");
			try {
				AsyncTaskExecutor.executeConcurrently(task,
						new String[] { "" });
			} catch (Exception ex) {
				LogUtils.e(ex.getMessage(), ex);
			}
		} else {
			Toast.makeText(this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
		}
	}
	private void searchLast3Days() {
		pageNumber = 1;
		Calendar cal1 = Calendar.getInstance();//获得当前时间 
		// Three days back, so the range runs from three days before today through today.
		cal1.add(Calendar.DATE, -3);//减三天 

		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

		startDay = sdf.format(cal1.getTime());

		endDay = sdf.format(Calendar.getInstance().getTime());

		if (CoreUtil.IS_ONLINE) {
			RecordPageTask task = new RecordPageTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId, startDay, endDay, String.valueOf(pageNumber), "10");
			try {
				AsyncTaskExecutor.executeConcurrently(task,
						new String[] { "" });
			} catch (Exception ex) {
				LogUtils.e(ex.getMessage(), ex);
			}
		} else {
			Toast.makeText(this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
		}
	}

	private void loadMore() {
		// Raised before the branch, so an offline attempt still advances the page counter.
		pageNumber++;
		if (queryType == 1) {
			if (CoreUtil.IS_ONLINE) {
				MoreRecordPageTask task = new MoreRecordPageTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId, startDay, endDay, String.valueOf(pageNumber), "10");
				try {
					AsyncTaskExecutor.executeConcurrently(task,
							new String[] { "" });
				} catch (Exception ex) {
					LogUtils.e(ex.getMessage(), ex);
				}
			} else {
				Toast.makeText(this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
			}
		}else if (queryType ==2) {
			if (CoreUtil.IS_ONLINE) {
				// Uses endDay twice to match the range that searchToday sent.
				MoreRecordPageTask task = new MoreRecordPageTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId, endDay, endDay, String.valueOf(pageNumber), "10");
				try {
					AsyncTaskExecutor.executeConcurrently(task,
							new String[] { "" });
				} catch (Exception ex) {
					LogUtils.e(ex.getMessage(), ex);
				}
			} else {
				Toast.makeText(this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
			}
		}else if (queryType ==3) {
			if (CoreUtil.IS_ONLINE) {
				MoreRecordPageTask task = new MoreRecordPageTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId, startDay, startDay, String.valueOf(pageNumber), "10");
				try {
					AsyncTaskExecutor.executeConcurrently(task,
							new String[] { "" });
				} catch (Exception ex) {
					LogUtils.e(ex.getMessage(), ex);
				}
			} else {
				Toast.makeText(this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
			}
		}else if (queryType == 4) {
			if (CoreUtil.IS_ONLINE) {
				MoreRecordPageTask task = new MoreRecordPageTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId, startDay, endDay, String.valueOf(pageNumber), "10");
				try {
					AsyncTaskExecutor.executeConcurrently(task,
							new String[] { "" });
				} catch (Exception ex) {
					LogUtils.e(ex.getMessage(), ex);
				}
			} else {
				Toast.makeText(this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 设置日期 和 时间 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Shows dialogs through the activity's managed-dialog ids: onCreateDialog builds the picker
	 * the first time, and onPrepareDialog resets its date on each later showing.
	 */
	Handler dateandtimeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;

			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);

			default:
				break;
			}
		}
	};

	/** 日期 */
	private static final int DATE_DIALOG_ID = 1;
	/** 时间 */
	private static final int TIME_DIALOG_ID = 3;

	/** 设置日期 */
	private void setDateTime(){
		// Today's date as year, 0-based month and day of month.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	private void updateDateDisplay(){
		// Builds yyyy-MM-dd with zero padding, the same pattern searchRange parses. mMonth is
		// 0-based, so it gets + 1: mMonth 2 and mDay 5 give "...-03-05".
		if (dateTarget==1) {
			startDate.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		}else if (dateTarget == 2) {
			endDate.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		}
	}

	private DateSetListener mDateSetListener = new DateSetListener();

	private class DateSetListener implements DatePickerDialog.OnDateSetListener {

		/**
		 * monthOfYear arrives 0-based and is stored as it is; updateDateDisplay adds the 1.
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// Opens on the last picked date, or on today before any pick; start and end share the
			// same three fields.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}
	/**
	 * Shows the list it was given. addItem and addItems add to that same list, so after them the
	 * caller must call notifyDataSetChanged, as MoreRecordPageTask does.
	 */
	public class MemberManagementDetailsAdapter extends BaseAdapter {

		private ArrayList<Datas> mApps;
		private Context mContext;
		private LayoutInflater mInflater;

		public MemberManagementDetailsAdapter(ArrayList<Datas> apps, Context context) {
			mApps = apps;
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public void addItem(Datas item){
			mApps.add(item);
		}

		public void addItems(ArrayList<Datas> items){
			mApps.addAll(items);
		}


		public int getCount() {
			return mApps.size();
		}

		public Object getItem(int position) {
			return mApps.get(position);
		}

		public long getItemId(int position) {
			// The row's position serves as its id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's views are looked up once when it is inflated and kept in its tag, so
			// recycled rows skip findViewById.
			ViewHodler viewHodler;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.listitem1, null);

				viewHodler = new ViewHodler();
				viewHodler.num = (TextView) convertView.findViewById(R.id.list1_num);
				viewHodler.name = (TextView) convertView.findViewById(R.id.list1_name);
				viewHodler.phone = (TextView) convertView.findViewById(R.id.list1_phone);
				viewHodler.time = (TextView)convertView.findViewById(R.id.list1_time);
				viewHodler.li = (ImageView)convertView.findViewById(R.id.list1_type);
				convertView.setTag(viewHodler);
			}else {
				viewHodler = (ViewHodler) convertView.getTag();
			}
			Datas item = mApps.get(position);
			viewHodler.name.setText(item.name);
			viewHodler.phone.setText(item.phone);
			viewHodler.time.setText(""+item.usedTimeStr);
			// Sort codes "1", "2" and "3" each pick one of three coupon-type icons.
			if (item.sort.equals("1")) {
				viewHodler.li.setImageResource(R.drawable.tiyanyes);
			}else if (item.sort.equals("2")) {
				viewHodler.li.setImageResource(R.drawable.daijinyes);
			}else if (item.sort.equals("3")) {
				viewHodler.li.setImageResource(R.drawable.zhekouyes);
			}
			viewHodler.num.setText("券号："+item.icouponId);
			return convertView;
		}

		class ViewHodler{
			TextView name; 
			TextView phone; 
			TextView time;
			TextView num;
			ImageView li;
		}
	}

	/**
	 * Fetches one page of records for a new search and puts a fresh adapter on the list. The
	 * constructor arguments are kept in fields for doInBackground.
	 */
	private class RecordPageTask extends AsyncTask<String, Void, ArrayList<Datas>> {
		public RecordPageTask(String name, String merchantId,String usedStartTime, String usedEndTime,String currentPage, String pageSize) {
			this.name = name;
			this.mmerchantId = merchantId;
			this.musedStartTime = usedStartTime;
			this.musedEndTime = usedEndTime;
			this.mcurrentPage = currentPage;
			this.mpageSize = pageSize;
		}

		private String name ;
		private String mmerchantId;
		private String musedStartTime;
		private String musedEndTime;
		private String mcurrentPage;
		private String mpageSize;

		@Override
		protected ArrayList<Datas> doInBackground(String... params) {
			Icoupon datas;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(
					"method", "bawo.icoupon.api.searchIcoupon"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", mmerchantId));
			nameValuePairs.add(new BasicNameValuePair(
					"status", "1"));
			nameValuePairs.add(new BasicNameValuePair(
					"usedStartTime", musedStartTime));			
			nameValuePairs.add(new BasicNameValuePair(
					"usedEndTime", musedEndTime));

			nameValuePairs.add(new BasicNameValuePair(
					"currentPage", mcurrentPage)); 

			nameValuePairs.add(new BasicNameValuePair(
					"pageSize", mpageSize)); 

			// Reset before the call, so a failed or empty response leaves code null and the
			// network-check text, which onPostExecute then shows.
			code = null;
			message = "请检查网络！！！";
			try {
				String st = NetworkService
						.post("http://203.0.113.10:7070/api/service?",
								nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					datas = CoreUtil.getObjectMapper().readValue(st,
							Icoupon.class);

					if (datas != null) {
						message =datas.message;
						code = datas.code;
						// "000000" is the only code treated as success; on any other code the
						// previous icouponlists is returned, but onPostExecute ignores it because
						// code does not match.
						if (code.equals("000000")) {
							icouponlists = datas.icoupons.datas;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return icouponlists;
		}
		@Override
		protected void onPostExecute(ArrayList<Datas> data) {				
			if ("000000".equals(code)) {
				// A new adapter replaces whatever rows an earlier search had shown.
				memberManagementDetailsAdapter = new MemberManagementDetailsAdapter(data, PayRecordActivity.this);
				listView.setAdapter(memberManagementDetailsAdapter);
			} else {
				Toast.makeText(PayRecordActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Fetches the next page with the same parameters and appends it to the current adapter. Unlike
	 * RecordPageTask, it returns the page itself and null on any failure.
	 */
	private class MoreRecordPageTask extends AsyncTask<String, Void, ArrayList<Datas>> {
		public MoreRecordPageTask(String name, String merchantId,String usedStartTime, String usedEndTime,String currentPage, String pageSize) {
			this.name = name;
			this.mmerchantId = merchantId;
			this.musedStartTime = usedStartTime;
			this.musedEndTime = usedEndTime;
			this.mcurrentPage = currentPage;
			this.mpageSize = pageSize;
		}

		private String name ;
		private String mmerchantId;
		private String musedStartTime;
		private String musedEndTime;
		private String mcurrentPage;
		private String mpageSize;

		@Override
		protected ArrayList<Datas> doInBackground(String... params) {
			Icoupon datas;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(
					"method", "bawo.icoupon.api.searchIcoupon"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", mmerchantId));
			nameValuePairs.add(new BasicNameValuePair(
					"status", "1"));
			nameValuePairs.add(new BasicNameValuePair(
					"usedStartTime", musedStartTime));			
			nameValuePairs.add(new BasicNameValuePair(
					"usedEndTime", musedEndTime));

			nameValuePairs.add(new BasicNameValuePair(
					"currentPage", mcurrentPage)); 

			nameValuePairs.add(new BasicNameValuePair(
					"pageSize", mpageSize)); 

			// code and message are not reset here, so a failed call with no response leaves the
			// values from the previous request.
			try {
				String st = NetworkService
						.post("http://203.0.113.10:7070/api/service?",
								nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					datas = CoreUtil.getObjectMapper().readValue(st,
							Icoupon.class);

					if (datas != null) {
						message =datas.message;
						code = datas.code;
						if (code.equals("000000")) {
							// The page goes straight to onPostExecute and is not stored in
							// icouponlists.
							return datas.icoupons.datas;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<Datas> data) {				
			if ("000000".equals(code)) {
				// Rows are appended only if a first page has built the adapter; an empty page adds
				// nothing, and the refresh redraws the grown list.
				if (data != null && memberManagementDetailsAdapter != null) {
					memberManagementDetailsAdapter.addItems(data);
					memberManagementDetailsAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(PayRecordActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
