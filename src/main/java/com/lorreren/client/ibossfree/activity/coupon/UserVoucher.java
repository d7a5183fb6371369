/*
 * Looks up the merchant's coupons, either by a typed phone number or by a scanned code that
 * arrives in the launching intent under "CODE", and shows them in a list that loads more pages of
 * 10 as the user scrolls to the bottom. Button clicks, scroll events and onStart never call the
 * network directly: they post a message to the handler, which checks the input or the connection
 * and then starts one of four AsyncTasks. The two search tasks replace icouponlists and install a
 * new adapter, while the two "more" tasks append to the current adapter. The page counter n, the
 * scanned code in codes, and the code/message pair written by each task are shared by all of these
 * paths.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.Icoupon;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserVoucher extends BaseActivity{
	
	//返回按钮
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	//搜索listView
	@ViewInject(R.id.sss_listView)
	private ListView listView;
	//输入手机号
	@ViewInject(R.id.sss)
	private EditText phoneInput;
	//搜索确定按钮
	@ViewInject(R.id.sss_ook)
	private ImageView ok;
	//搜索扫一扫按钮
	@ViewInject(R.id.titleScan)
	private ImageView Scan;
	
	/**
	 * Created anew by each successful first-page search; the load-more tasks append to whichever
	 * adapter is current at the time.
	 */
	MemberManagementDetailsAdapter cardAdapter;
	
	//返回数据解析bean类
	ArrayList<Icoupon.Icoupons.Datas> icouponlists;	
	
	/**
	 * Set by whichever task last parsed a response, in doInBackground, and read later in
	 * onPostExecute on the UI thread.
	 */
	String message;
	String code;
	/**
	 * The scanned code from the intent; when it is non-empty, scrolling to the bottom pages by
	 * qrcode instead of by phone.
	 */
	String codes;
	/**
	 * Current page, starting at 1: first-page searches request page 1, and each load-more raises
	 * it before sending, so after page 1 the first scroll requests currentPage "2".
	 */
	int n=1;
	/**
	 * Set by onScroll when the bottom is reached and cleared by onScrollStateChanged once it has
	 * asked for the next page.
	 */
	boolean isLastRow;
	protected static final int MSG_SEARCH_PHONE = 0;
	protected static final int MSG_MORE_PHONE = 1;
	protected static final int MSG_MORE_QRCODE = 2;
	protected static final int MSG_SEARCH_QRCODE = 3;
	
	/**
	 * Runs on the thread that created the activity, so the checks, toasts and task launches below
	 * happen on the UI thread in the order the messages were posted.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SEARCH_PHONE:	
				// The phone field is checked again here because the message is handled later,
				// after okViewClick's own check.
				if (phoneInput.getText().toString().length()>0) {
					searchByPhone();
				} else {
					Toast.makeText(UserVoucher.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_MORE_PHONE:
				if (phoneInput.getText().toString().length()>0) {
					loadMoreByPhone();
				} else {
					Toast.makeText(UserVoucher.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}
				break;	
			case MSG_MORE_QRCODE:
				if(!CoreUtil.IS_ONLINE){
					Toast.makeText(UserVoucher.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}else{
			 		// n is raised before the task is built so the request asks for the next page;
			 		// if that request fails, n stays raised.
			 		n++;
			 		AsyncTaskExecutor.executeConcurrently(new MoreByQrcodeTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId,codes,String.valueOf(n),"10"), new String[]{""});
				}
				break;
			case MSG_SEARCH_QRCODE:
				if(!CoreUtil.IS_ONLINE){
					Toast.makeText(UserVoucher.this, "请检查网络", Toast.LENGTH_SHORT).show();
				}else{
					// Uses n as it stands; onStart sets it to 1 before posting this message.
					AsyncTaskExecutor.executeConcurrently(new SearchByQrcodeTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId,codes,String.valueOf(n),"10"), new String[]{""});
				}
				break;				
			default:
				break;
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.search);
        ViewUtils.inject(this);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserVoucher.this, DetailsCardActivity.class);
    			// The row position indexes icouponlists directly, which stays aligned with the
    			// adapter because both hold the same list.
    			intent.putExtra("ID", icouponlists.get(position).icouponId);
    			startActivity(intent);
			}
        	
		});
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page is requested only once scrolling comes to rest at the bottom, and the
				// flag is cleared first so that one idle event sends one request.
				if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
					isLastRow = false;
	    			// Arriving from a scan leaves codes non-empty, so paging then follows the
	    			// qrcode path; otherwise it uses the phone field.
	    			if (StringUtils.isNotEmpty(codes)) {
		    			Message message = handler.obtainMessage();
						message.what = MSG_MORE_QRCODE;
						message.sendToTarget();
					} else {
						Message message = handler.obtainMessage();
						message.what = MSG_MORE_PHONE;
						message.sendToTarget();
					}
	    		}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, with 10 rows, firstVisibleItem 4 and visibleItemCount 6, 4+6 equals
				// 10 and 10 is greater than 9, so the flag is set; a list with fewer than 10 rows
				// never sets it.
				if (firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>9) {
	    			isLastRow = true;
	    		}
			}
		});
        
    }
	
	/** 
	 *  @Description：生命周期方法 
	 *  By the way：通过扫描二维码直接获取数据代码在此方法中
	 */
	@Override
	protected void onStart() {
		// Because the intent keeps its extra, the search reruns and resets to page 1 each time the
		// activity starts again, for example on returning from a detail screen.
		if (getIntent().getStringExtra("CODE")!= null) {
			codes=getIntent().getStringExtra("CODE");
			n=1;
			Message message = handler.obtainMessage();
			message.what = MSG_SEARCH_QRCODE;
			message.sendToTarget();
		}
		super.onStart();
	}
	
	/** 
	 *  @Description：扫一扫按钮事件 
	 */
	@OnClick(R.id.titleScan)
    public void ScanViewClick(View view) {
    	startActivity(new Intent(this, CaptureActivity.class).putExtra("ONE", "5"));
    }
	
	/** 
	 *  @Description：返回按钮事件 
	 */
	@OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View view) {
    	finish();
    }
	
	/** 
	 *  @Description：确定按钮事件 
	 */
	@OnClick(R.id.sss_ook)
    public void okViewClick(View view) {
    	// A second emptiness check happens in the handler when the message is processed.
    	if (phoneInput.getText().toString().length()>0) {
			Message message = handler.obtainMessage();
			message.what = MSG_SEARCH_PHONE;
			message.sendToTarget();
		} else {
			ToastUtil.showShortMsg("输入的手机号或券号不能为空！！！");
		}
    }
	
	private void searchByPhone() {
		// Resetting n is what makes later load-more requests continue from page 2 of this new
		// search.
		n=1;
		if(!CoreUtil.IS_ONLINE){
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		}else{
	 		// The page size "10" matches the more-than-9-rows threshold in onScroll, so a full
	 		// first page can trigger paging.
	 		AsyncTaskExecutor.executeConcurrently(new SearchByPhoneTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId,phoneInput.getText().toString(),String.valueOf(n),"10"), new String[]{""});
		}
	}
	
	private void loadMoreByPhone() {
		if (!CoreUtil.IS_ONLINE) {
			Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			n++;
			AsyncTaskExecutor.executeConcurrently(new MoreByPhoneTask(String.valueOf(System.currentTimeMillis()),BaseApplication.merchantId,phoneInput.getText().toString(),String.valueOf(n),"10"), new String[]{""});
		}
	}
	
	/**
	 * Binds coupon entries to rows showing the name, "券号：" plus the coupon id, a type image, and
	 * an overlay for cancelled or used coupons.
	 */
	public class MemberManagementDetailsAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * The list given to the constructor, not a copy, so addItems also grows the caller's list.
		 */
		private ArrayList<Icoupon.Icoupons.Datas> mApps;

		public MemberManagementDetailsAdapter(ArrayList<Icoupon.Icoupons.Datas> apps, Context c) {
			mApps = apps;
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		public void addItem(Icoupon.Icoupons.Datas it) {
			mApps.add(it);
		}

		public void addItems(ArrayList<Icoupon.Icoupons.Datas> its) {
			mApps.addAll(its);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler holder;
			// Reuses recycled rows and their holder, so every image and visibility that a row may
			// show has to be set again for the current item.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem3, null);
				holder = new ViewHodler();
				holder.num = (TextView) convertView.findViewById(R.id.member_details_itme_num);
				holder.names = (TextView) convertView.findViewById(R.id.member_details_itme_name);
				holder.li = (ImageView) convertView.findViewById(R.id.member_details_itme_li);
				holder.wa = (ImageView) convertView.findViewById(R.id.member_details_itme_wa);

				convertView.setTag(holder);
			} else {
				holder = (ViewHodler) convertView.getTag();
			}

			final Icoupon.Icoupons.Datas item = mApps.get(position);
			holder.names.setText(item.name);
			
			// status picks the row state: "0" shows the available image and hides the overlay, "1"
			// shows the unavailable image with the cancel overlay, and "2" shows it with the used
			// overlay. sort "1", "2" or "3" chooses which of the three coupon images is used.
			// Other values leave whatever a recycled row last showed.
			if (item.status.equals("0")) {
				if (item.sort.equals("1")) {
					holder.li.setImageResource(R.drawable.tiyanyes);
					holder.wa.setVisibility(View.GONE);
				} else if (item.sort.equals("2")) {
					holder.li.setImageResource(R.drawable.daijinyes);
					holder.wa.setVisibility(View.GONE);
				} else if (item.sort.equals("3")) {
					holder.li.setImageResource(R.drawable.zhekouyes);
					holder.wa.setVisibility(View.GONE);
				}
			} else if (item.status.equals("1")) {
				if (item.sort.equals("1")) {
					holder.li.setImageResource(R.drawable.tiyanno);
					holder.wa.setVisibility(View.VISIBLE);
					holder.wa.setImageResource(R.drawable.quan_cancel);
				} else if (item.sort.equals("2")) {
					holder.li.setImageResource(R.drawable.daijinno);
					holder.wa.setVisibility(View.VISIBLE);
					holder.wa.setImageResource(R.drawable.quan_cancel);
				} else if (item.sort.equals("3")) {
					holder.li.setImageResource(R.drawable.zhekounuo);
					holder.wa.setVisibility(View.VISIBLE);
					holder.wa.setImageResource(R.drawable.quan_cancel);
				}
			} else if (item.status.equals("2")) {
				if (item.sort.equals("1")) {
					holder.li.setImageResource(R.drawable.tiyanno);
					holder.wa.setVisibility(View.VISIBLE);
					holder.wa.setImageResource(R.drawable.used);
				} else if (item.sort.equals("2")) {
					holder.li.setImageResource(R.drawable.daijinno);
					holder.wa.setVisibility(View.VISIBLE);
					holder.wa.setImageResource(R.drawable.used);
				} else if (item.sort.equals("3")) {
					holder.li.setImageResource(R.drawable.zhekounuo);
					holder.wa.setVisibility(View.VISIBLE);
					holder.wa.setImageResource(R.drawable.used);
				}
			}
			holder.num.setText("券号：" + item.icouponId);

			return convertView;
		}

		class ViewHodler {
			TextView num;
			TextView names;
			ImageView li;
			ImageView wa;
		}
	}
		
/**
 * Fetches the next page for the phone number and appends it to the current adapter.
 */
private class MoreByPhoneTask extends AsyncTask<String, Void, ArrayList<Icoupon.Icoupons.Datas>> {
		
		private String name;
		private String mmerchantId;
		private String mphone;
		private String mcurrentPage;
		private String mpageSize;

		/**
		 * Starts empty and is replaced only on a successful response, so appending it otherwise
		 * adds nothing.
		 */
		private ArrayList<Icoupon.Icoupons.Datas> mpage = new ArrayList<Icoupon.Icoupons.Datas>();

		public MoreByPhoneTask(String name,String merchantId,String phone,String currentPage,String pageSize) {
			this.name = name;
			this.mphone = phone;
			this.mcurrentPage = currentPage;
			this.mmerchantId = merchantId;
			this.mpageSize = pageSize;
		}

		@Override
		protected ArrayList<Icoupon.Icoupons.Datas> doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method","bawo.icoupon.api.searchIcoupon"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",mmerchantId));
			nameValuePairs.add(new BasicNameValuePair("phone",mphone));
			nameValuePairs.add(new BasicNameValuePair("currentPage",mcurrentPage));
			nameValuePairs.add(new BasicNameValuePair("pageSize",mpageSize));

			try {
				String st = NetworkService
						.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					Icoupon data = CoreUtil.getObjectMapper().readValue(st,Icoupon.class);
					if (data != null) {
						// These shared fields are written here on the background thread, and
						// whatever the last finished task wrote is what the toast shows.
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							mpage = data.icoupons.datas;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// onPostExecute ignores this return value and appends mpage instead.
			return icouponlists;
		}

		@Override
		protected void onPostExecute(ArrayList<Icoupon.Icoupons.Datas> data) {
			try {
				// code is not reset by this task, so when the post returns nothing the previous
				// task's code is read; after an earlier success that appends the empty mpage and
				// the list stays unchanged.
				if (code.equals("000000")) {
					cardAdapter.addItems(mpage);
					cardAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(UserVoucher.this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
	
/**
 * Fetches page n (reset to 1) for the typed phone number and, on success, replaces the whole list
 * with a new adapter.
 */
private class SearchByPhoneTask extends AsyncTask<String, Void, ArrayList<Icoupon.Icoupons.Datas>> {
		
		private String name;
		private String mmerchantId;
		private String mphone;
		private String mcurrentPage;
		private String mpageSize;

		public SearchByPhoneTask(String name,String merchantId,String phone,String currentPage,String pageSize) {
			this.name = name;
			this.mphone = phone;
			this.mcurrentPage = currentPage;
			this.mmerchantId = merchantId;
			this.mpageSize = pageSize;
		}

		@Override
		protected ArrayList<Icoupon.Icoupons.Datas> doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method","bawo.icoupon.api.searchIcoupon"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",mmerchantId));
			nameValuePairs.add(new BasicNameValuePair("phone",mphone));
			nameValuePairs.add(new BasicNameValuePair("currentPage",mcurrentPage));
			nameValuePairs.add(new BasicNameValuePair("pageSize",mpageSize));

			// Cleared first so that an empty or unreadable response ends in the network-error
			// toast rather than in a stale result from an earlier task.
			code = null;
			message = "请检查网络";
			try {
				String st = NetworkService
						.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					Icoupon data = CoreUtil.getObjectMapper().readValue(st,Icoupon.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							icouponlists = data.icoupons.datas;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return icouponlists;
		}

		@Override
		protected void onPostExecute(ArrayList<Icoupon.Icoupons.Datas> data) {
			try {
				// Comparing from the literal tolerates the null code left when no response was
				// parsed.
				if ("000000".equals(code)) {
					// The adapter wraps icouponlists itself, because data is the list this task
					// returned.
					cardAdapter = new MemberManagementDetailsAdapter(data, UserVoucher.this);
					listView.setAdapter(cardAdapter);
				}else{
					Toast.makeText(UserVoucher.this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
	
/**
 * Same request and result as the phone search, but sends the scanned value as "qrcode" instead of
 * "phone".
 */
private class SearchByQrcodeTask extends AsyncTask<String, Void, ArrayList<Icoupon.Icoupons.Datas>> {
		
		private String name;
		private String mmerchantId;
		private String mqrcode;
		private String mcurrentPage;
		private String mpageSize;

		public SearchByQrcodeTask(String name,String merchantId,String qrcode,String currentPage,String pageSize) {
			this.name = name;
			this.mqrcode = qrcode;
			this.mcurrentPage = currentPage;
			this.mmerchantId = merchantId;
			this.mpageSize = pageSize;
		}

		@Override
		protected ArrayList<Icoupon.Icoupons.Datas> doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method","bawo.icoupon.api.searchIcoupon"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",mmerchantId));
			nameValuePairs.add(new BasicNameValuePair("qrcode",mqrcode));
			nameValuePairs.add(new BasicNameValuePair("currentPage",mcurrentPage));
			nameValuePairs.add(new BasicNameValuePair("pageSize",mpageSize));

			try {
				String st = NetworkService
						.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					Icoupon data = CoreUtil.getObjectMapper().readValue(st,Icoupon.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							icouponlists = data.icoupons.datas;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return icouponlists;
		}

		@Override
		protected void onPostExecute(ArrayList<Icoupon.Icoupons.Datas> data) {
			try {
				// A null code here throws, and the catch below logs it, so no toast is shown in
				// that case.
				if (code.equals("000000")) {
					cardAdapter = new MemberManagementDetailsAdapter(data, UserVoucher.this);
					listView.setAdapter(cardAdapter);
				}else{
					Toast.makeText(UserVoucher.this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

/**
 * Fetches the next page for the scanned code and appends it to the current adapter, in the same
 * way as the phone load-more.
 */
private class MoreByQrcodeTask extends AsyncTask<String, Void, ArrayList<Icoupon.Icoupons.Datas>> {
	
	private String name;
	private String mmerchantId;
	private String mqrcode;
	private String mcurrentPage;
	private String mpageSize;

	private ArrayList<Icoupon.Icoupons.Datas> mpage = new ArrayList<Icoupon.Icoupons.Datas>();

	public MoreByQrcodeTask(String name,String merchantId,String qrcode,String currentPage,String pageSize) {
		this.name = name;
		this.mqrcode = qrcode;
		this.mcurrentPage = currentPage;
		this.mmerchantId = merchantId;
		this.mpageSize = pageSize;
	}

	@Override
	protected ArrayList<Icoupon.Icoupons.Datas> doInBackground(String... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("method","bawo.icoupon.api.searchIcoupon"));
		nameValuePairs.add(new BasicNameValuePair("merchantId",mmerchantId));
		nameValuePairs.add(new BasicNameValuePair("qrcode",mqrcode));
		nameValuePairs.add(new BasicNameValuePair("currentPage",mcurrentPage));
		nameValuePairs.add(new BasicNameValuePair("pageSize",mpageSize));

		try {
			String st = NetworkService
					.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (StringUtils.isNotEmpty(st)) {
				Icoupon data = CoreUtil.getObjectMapper().readValue(st,Icoupon.class);
				if (data != null) {
					message = data.message;
					// This overwrites the code shared with the other tasks; onPostExecute reads it
					// to decide whether to append or to show message.
					code = data.code; 
					if (code.equals("000000")) {
						mpage = data.icoupons.datas;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return icouponlists;
	}

	@Override
	protected void onPostExecute(ArrayList<Icoupon.Icoupons.Datas> data) {
		try {
			if (code.equals("000000")) {
				// Appending through the adapter also extends icouponlists, which the item-click
				// handler indexes.
				cardAdapter.addItems(mpage);
				cardAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(UserVoucher.this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
}
	
}
