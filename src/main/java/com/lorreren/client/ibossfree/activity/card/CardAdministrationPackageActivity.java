/*
 * Shows the cards held by one phone number as a paged list, ten per request, and opens a screen
 * for the card's type when a row is tapped. onCreate reads the phone number and card count from
 * the launching intent and wires the click and scroll listeners. onStart resets to page 1 and
 * fetches that page behind a progress dialog. ContentTask posts the search off the main thread,
 * then either installs a new AdministrationAdapter (aBoolean true) or appends to the existing one
 * (aBoolean false); reaching the bottom of the list bumps n and starts the next ContentTask.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.Card;
import com.lorreren.client.ibossfree.fragmentactivity.ConsumerCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.DiscountCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.IntegralCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.RechargeableCardFragmentActivity;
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

public class CardAdministrationPackageActivity extends BaseActivity {
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.card_administration_package_listView)
	private ListView listView;
	@ViewInject(R.id.card_administration_package_phone)
	private TextView phone;
	@ViewInject(R.id.card_administration_package_num)
	private TextView num;
	AdministrationAdapter cardAdapter;
	/**
	 * Holds the same list object the adapter was built with, so appended pages also appear here
	 * and clicks on later rows resolve.
	 */
	ArrayList<Card.DataPage.CardNew> datalist;
	String phones;
	/**
	 * Static and written by the background task, then read in onPostExecute; "000000" marks a
	 * successful response.
	 */
	static String code = "";
	String message;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.membership_card_package);
		ViewUtils.inject(this);
		
		 Intent intent = getIntent();
		 // The PHONE extra is both shown in the header and sent as the phone search parameter.
		 phones = intent.getStringExtra("PHONE");
		 String ss = intent.getStringExtra("CON");
		 phone.setText(phones);
		 num.setText("总共"+ss+"张");
		 
		 
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Sort "0" to "3" picks the detail screen and passes the card id as "ID"; any
				// other sort value does nothing.
				if(datalist != null && datalist.size() > 0){
					Card.DataPage.CardNew id = datalist.get(position);
					if("0".equals(id.sort)){
						startActivity(new Intent(CardAdministrationPackageActivity.this, RechargeableCardFragmentActivity.class).putExtra("ID", id.cardId));
					} else if("1".equals(id.sort)){
						startActivity(new Intent(CardAdministrationPackageActivity.this, DiscountCardFragmentActivity.class).putExtra("ID", id.cardId));
					} else if("2".equals(id.sort)){
						startActivity(new Intent(CardAdministrationPackageActivity.this, ConsumerCardFragmentActivity.class).putExtra("ID", id.cardId));
					} else if("3".equals(id.sort)){
						startActivity(new Intent(CardAdministrationPackageActivity.this, IntegralCardFragmentActivity.class).putExtra("ID", id.cardId));
					}
					
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//SCROLL_STATE_TOUCH_SCROLL  表示当前是触摸滑动状态
			    //SCROLL_STATE_FLING    表示当前是一个滚动状态
				//SCROLL_STATE_IDLE    表示当前是滑动停止状态
				if(isLastRow && scrollState != SCROLL_STATE_TOUCH_SCROLL){
					if (CoreUtil.IS_ONLINE) {
						try {
							// aBoolean false makes the result append instead of replace. Clearing
							// isLastRow stops further state changes from firing duplicate
							// requests, and n is raised before the task reads it: after page 1, n
							// becomes 2 and currentPage=2 is requested.
							aBoolean = false;
							 isLastRow = false;
							  n += 1;
							String name = String.valueOf(System.currentTimeMillis());
							AsyncTaskExecutor.executeConcurrently(new ContentTask(name), "");
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						ToastUtil.showShortMsg("请检查网络");
					}
					
				}

				
			}
			// Flags the last row only when the list holds more than nine rows, i.e. at least one
			// full page. For example, 10 rows with the first visible at 3 and 7 visible gives 3+7
			// == 10.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				   // 当有滚动时设置
		        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 9){
		        	isLastRow = true;  // 设置滚动到最后一行
		        }
			}
		});

	}
	boolean isLastRow;
	boolean aBoolean;
	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		finish();
	}
	 int n;
	 
	@Override
	protected void onStart() {
		// Every start, including a return from a card screen, reloads page 1 and rebuilds the
		// adapter.
		n=1;
		aBoolean = true;
		if (CoreUtil.IS_ONLINE) {
			try {
				// The dialog is created only on the online path, before the task starts.
				progressDialog = new ProgressDialog(
						CardAdministrationPackageActivity.this,
						ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				String name = String.valueOf(System.currentTimeMillis());
				AsyncTaskExecutor.executeConcurrently(new ContentTask(name),"");	
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
		super.onStart();
	}
	public ProgressDialog progressDialog;
	private class ContentTask extends
	AsyncTask<String, Void, ArrayList<Card.DataPage.CardNew>> {
private String name;
public ContentTask(String name) {
	this.name = name;
}

/**
 * Returns the page's cards only when the response is non-empty, parses, and carries the success
 * code. Otherwise it returns null, and an IOException is printed.
 */
@Override
protected ArrayList<Card.DataPage.CardNew> doInBackground(String... params) {
		String st = null;
		Card data = null;
		ArrayList<Card.DataPage.CardNew> datalis = null;
		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.searchCard"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			// currentPage comes from the outer field n, read at the time the task runs.
			nameValuePairs.add(new BasicNameValuePair("currentPage", n+""));
			nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
			nameValuePairs.add(new BasicNameValuePair("phone", phones));
			// The same storeId fills storeIds, creator and storeId.
			nameValuePairs.add(new BasicNameValuePair("storeIds", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("creator", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			
			st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);

			if (StringUtils.isNotEmpty(st)) {
				
							data = CoreUtil.getObjectMapper().readValue(st,
									Card.class);
							if(data != null){
								message = data.message;
								// The code and message are stored on the activity so onPostExecute
								// can pick the branch and show the message.
								code =  data.code;
								if(code.equals("000000")){
									datalis = data.dataPage.datas;
								}
							}
							
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return datalis;
	}
	@Override
	protected void onPostExecute(ArrayList<Card.DataPage.CardNew> data) {
		try {
			progressDialog.dismiss();
			// A failed response shows the server message. A successful but empty page changes
			// nothing, so isLastRow stays false until onScroll reaches the end again.
			if(code.equals("000000")){
				if (StringUtils.isNotEmpty(data)) {
					if(aBoolean){
						cardAdapter = new AdministrationAdapter(data,CardAdministrationPackageActivity.this);
						datalist = data;
						listView.setAdapter(cardAdapter);
						progressDialog.dismiss();
					}else{
						// Re-arms the flag so the next non-touch scroll state change requests the
						// following page.
						isLastRow = true;
						cardAdapter.addItems(data);
						cardAdapter.notifyDataSetChanged();
					}
					
				}
			}else{
				Toast.makeText(CardAdministrationPackageActivity.this, message, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

	}
}
/**
 * Inner class, so it uses the activity's layout inflater when it creates rows.
 */
public class AdministrationAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Card.DataPage.CardNew> mApps;
	
	/**
	 * Keeps the caller's list itself, so addItems grows the activity's datalist as well.
	 */
	public AdministrationAdapter(ArrayList<Card.DataPage.CardNew> apps, Context context){
		mApps = apps;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void addItem(Card.DataPage.CardNew app){
		mApps.add(app);
	}

	public void addItems(ArrayList<Card.DataPage.CardNew> apps){
		mApps.addAll(apps);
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
		// The row position doubles as the item id.
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		if (convertView == null) {
			// Rows are inflated only when there is no recycled view; the holder is stored in the
			// tag so recycled rows skip the findViewById calls.
			convertView = getLayoutInflater().inflate(R.layout.card_administration_itme, null);
			hodler = new ViewHodler();
			hodler.imageView = (ImageView) convertView.findViewById(R.id.card_administration_itme_imageView);
			hodler.money = (TextView) convertView.findViewById(R.id.card_administration_itme_money);
			hodler.name = (TextView) convertView.findViewById(R.id.card_administration_itme_name);
			hodler.time = (TextView) convertView.findViewById(R.id.card_administration_itme_time);
			hodler.relativeLayout =  (RelativeLayout) convertView.findViewById(R.id.card_administration_relas);
			
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		Card.DataPage.CardNew item = mApps.get(position);
		// Background follows the same sort codes as the click handler; an unknown sort leaves the
		// recycled row's previous background.
		if("0".equals(item.sort)){
			hodler.relativeLayout.setBackgroundResource(R.drawable.chongzhi_card);
		} else if("1".equals(item.sort)){
			hodler.relativeLayout.setBackgroundResource(R.drawable.zhekou_card);
		} else if("2".equals(item.sort)){
			hodler.relativeLayout.setBackgroundResource(R.drawable.xiaofei_card);
		} else if("3".equals(item.sort)){
			hodler.relativeLayout.setBackgroundResource(R.drawable.jifen_card);
		}
		// The image is always hidden for every row.
		hodler.imageView.setVisibility(View.GONE);
		
		// Names longer than four characters are cut: "ABCDEF" shows as "ABCD...".
		if(item.name.length() > 4){
			hodler.name.setText(item.name.substring(0,4)+"...");
		} else{
			hodler.name.setText(item.name);
		}
		
		// An empty end date shows the long-term-valid text instead of "到<date>有效".
		if(StringUtils.isNotEmpty(item.validityEndDayStr)){
			hodler.time.setText("到"+item.validityEndDayStr+"有效");
		}else{
			hodler.time.setText("长期有效");
		}
		// The money view shows the card number, prefixed with "卡号：".
		hodler.money.setText("卡号："+item.cardId);
		
		return convertView;
	}
	
	class ViewHodler {
		TextView name, time, money;
		RelativeLayout relativeLayout;
		ImageView imageView;
	}
	
}
}
