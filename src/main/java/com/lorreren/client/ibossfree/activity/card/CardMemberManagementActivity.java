/*
 * Lets the user look up member cards by phone number, shows them in a paged list, and opens a
 * detail screen chosen by each card's sort value when a row is tapped. A search-button tap checks
 * the number, resets to page 1, shows a progress dialog and starts ContentTask. Scrolling past the
 * end of a list of more than 9 rows starts the same task for the next page with the stored phone.
 * ContentTask posts the query, parses the JSON into Card and writes code and messages into
 * activity fields. Its onPostExecute then either replaces datalist with a new adapter or appends
 * to it.
 */
package com.lorreren.client.ibossfree.activity.card;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 会员管理界面
 */
public class CardMemberManagementActivity extends BaseActivity {
	
	@ViewInject(R.id.card_member_management_listView)
	private ListView listView;
	@ViewInject(R.id.card_member_management_numview)
	private View numviews;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.card_member_management_search_edt)
	private EditText searchEdt;

	@ViewInject(R.id.card_member_management_search_btn)
	private TextView searchBtn;
	
	/**
	 * Built anew for each new search; it reads and writes the activity's datalist rather than a
	 * list of its own.
	 */
	AdministrationAdapter cardAdapter;
	/**
	 * Page number sent with each request: set to 1 by a search and raised by one before each
	 * next-page load, so the second page is requested as 2.
	 */
	int currentPage;
	String total;
	/**
	 * Shared by the adapter and the click listener; replaced on a new search, appended to on a
	 * next page, and set to null when a new search returns nothing.
	 */
	ArrayList<Card.DataPage.CardNew> datalist;
	public ProgressDialog progressDialog;
	String code;
	String messages;
	/**
	 * Tells onPostExecute whether to replace the list (true, set by the search button) or append
	 * to it (false, set by the scroll loader).
	 */
	boolean isNewSearch;
	/**
	 * Set by onScroll when the end of the list is reached and cleared by onScrollStateChanged once
	 * it starts a next-page load, so each arrival at the end triggers at most one request.
	 */
	boolean isLastRow = false;
	/**
	 * Stays null until a search passes isPhoneNO; next-page requests reuse the last searched
	 * number.
	 */
	String phone = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_member_manage);
		ViewUtils.inject(this);
		
		// The count view is hidden from the start.
		numviews.setVisibility(View.GONE);
		//item点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards taps while no results are loaded; the row's sort value picks one of four
				// detail activities, each given the card id under the "ID" extra, and any other
				// sort value opens nothing.
				if(datalist != null && datalist.size() > 0){
					Card.DataPage.CardNew cardNew = datalist.get(position);
					if("0".equals(cardNew.sort)){
						startActivity(new Intent(CardMemberManagementActivity.this, RechargeableCardFragmentActivity.class).putExtra("ID", cardNew.cardId));
					}
					else if("1".equals(cardNew.sort)){
						startActivity(new Intent(CardMemberManagementActivity.this, DiscountCardFragmentActivity.class).putExtra("ID", cardNew.cardId));
					}
					else if("2".equals(cardNew.sort)){
						startActivity(new Intent(CardMemberManagementActivity.this, ConsumerCardFragmentActivity.class).putExtra("ID", cardNew.cardId));
					}
					else if("3".equals(cardNew.sort)){
						startActivity(new Intent(CardMemberManagementActivity.this, IntegralCardFragmentActivity.class).putExtra("ID", cardNew.cardId));
					}
				}
			}
		});
		
	//---------------------------------------------------------下滑加载----------------------------------------------------------------------	
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {						
						// Loads only when the end was reached and the list is not being dragged by
						// touch, i.e. after it settles or flings.
						if(isLastRow == true && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
							isLastRow = false;
							if (CoreUtil.IS_ONLINE) {
								try{
									isNewSearch = false;
									currentPage++;
									AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
								}
						 		catch(Exception ee){
						 			LogUtils.e(ee.getMessage(),ee);
						 		}
							} else {
								ToastUtil.showShortMsg("请检查网络");
							}
						} 
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {					
						// Example: first visible 3 plus 7 visible equals a total of 10, so the
						// last row is showing; with 10 rows (one full page) isLastRow is set,
						// while 9 or fewer are taken as a final short page and load nothing more.
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							if (totalItemCount <= 9) {
							} 
							else {
								isLastRow = true;
							}
						}
					}
				});				
	//---------------------------------------------------------下滑加载----------------------------------------------------------------------	
	}
	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View view){
		finish();
	}	
	@OnClick(R.id.card_member_management_search_btn)
	public void searchViewClick(View view){
		// Empty input, a number failing isPhoneNO and the offline case each show a toast and start
		// no request.
		if(searchEdt.getText().toString().length()>0){
			phone = searchEdt.getText().toString();
			if(isPhoneNO(phone)){
				isNewSearch = true;
				currentPage = 1;
				if (CoreUtil.IS_ONLINE) {
					progressDialog = new ProgressDialog(CardMemberManagementActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
					progressDialog.setMessage("正在获取数据");
					progressDialog.show();
					try{
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
					}
					catch(Exception e){
						LogUtils.e(e.getMessage(),e);
					}
				} else {
					ToastUtil.showShortMsg("请检查网络");
				}
			}else{
				ToastUtil.showShortMsg("输入的手机号格式有误");
			}

		}else{
			ToastUtil.showShortMsg("请输入您要查询的号码");
		}

	}
	/**
	 * Accepts an optional leading 0, then a listed three-digit prefix, then exactly 8 digits:
	 * "13812345678" matches ("138" + "12345678"), while "12012345678" fails because "120" is not a
	 * listed prefix.
	 */
	public  boolean isPhoneNO(String mobiles) {
	    Pattern p = Pattern
	        .compile("^0?(13[0-9]|15[012356789]|18[0236789]|14[57])[0-9]{8}$");
	    Matcher m = p.matcher(mobiles);
	    return m.matches();
	}
	
	
//---------------------------------------适配器------------------------------------------------------------------------	
	public class AdministrationAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context mContext;

		public AdministrationAdapter(Context c){
			this.mContext = c;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Both add methods change the activity's datalist directly; the caller must call
		 * notifyDataSetChanged afterwards, as onPostExecute does.
		 */
		public void addItem(Card.DataPage.CardNew item) {			
			datalist.add(item);
		}
		public void addItems(ArrayList<Card.DataPage.CardNew> items) {			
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			ViewHodler viewHodler;
			// Inflates a row only when no recycled view is given and keeps its child views in the
			// tag, so recycled rows skip findViewById.
			if(convertView == null){
				convertView=mInflater.inflate(R.layout.card_administration_itme,null);
				viewHodler = new ViewHodler();
				viewHodler.imageView =(ImageView) convertView.findViewById(R.id.card_administration_itme_imageView);
				viewHodler.money = (TextView) convertView.findViewById(R.id.card_administration_itme_money);
				viewHodler.name = (TextView) convertView.findViewById(R.id.card_administration_itme_name);
				viewHodler.time = (TextView) convertView.findViewById(R.id.card_administration_itme_time);
				viewHodler.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.card_administration_relas);
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHodler) convertView.getTag();
			}
			Card.DataPage.CardNew cardNew  = datalist.get(position);
			// The sort value chooses the row background and the badge drawable; status "0" shows
			// the badge and "1" hides it.
			if("0".equals(cardNew.sort)){
				viewHodler.relativeLayout.setBackgroundResource(R.drawable.chongzhi_card);
				if("0".equals(cardNew.status)){
					viewHodler.imageView.setVisibility(View.VISIBLE);
					viewHodler.imageView.setImageResource(R.drawable.chongzhi_tf);
				}
				else if("1".equals(cardNew.status)){
					viewHodler.imageView.setVisibility(View.GONE);
				}
			}
			else if("1".equals(cardNew.sort)){
				if("0".equals(cardNew.status)){
					viewHodler.imageView.setVisibility(View.VISIBLE);
					viewHodler.imageView.setImageResource(R.drawable.zhekou_tf);
				}
				else if("1".equals(cardNew.status)){
					viewHodler.imageView.setVisibility(View.GONE);
				}
				viewHodler.relativeLayout.setBackgroundResource(R.drawable.zhekou_card);
			}
			else if("2".equals(cardNew.sort)){
				viewHodler.relativeLayout.setBackgroundResource(R.drawable.xiaofei_card);
				if("0".equals(cardNew.status)){
					viewHodler.imageView.setVisibility(View.VISIBLE);
					viewHodler.imageView.setImageResource(R.drawable.xiaofei_tf);
				}
				else if("1".equals(cardNew.status)){
					viewHodler.imageView.setVisibility(View.GONE);
				}
			}
			else if("3".equals(cardNew.sort)){
				viewHodler.relativeLayout.setBackgroundResource(R.drawable.jifen_card);
				if("0".equals(cardNew.status)){
					viewHodler.imageView.setVisibility(View.VISIBLE);
					viewHodler.imageView.setImageResource(R.drawable.jifen_tf);
				}
				else if("1".equals(cardNew.status)){
					viewHodler.imageView.setVisibility(View.GONE);
				}
			}
			// Names longer than 4 characters are cut to 4 plus an ellipsis, e.g. "ABCDEFG" becomes
			// "ABCD...".
			if(cardNew.name.length() > 4){
				viewHodler.name.setText(cardNew.name.substring(0, 4) + "...");
			}
			else{
				viewHodler.name.setText(cardNew.name);
			}
			// With no end date the row shows the long-term validity text instead of a date.
			if(StringUtils.isNotEmpty(cardNew.validityEndDayStr)){
				viewHodler.time.setText("到" + cardNew.validityEndDayStr + "有效");
			}
			else{
				viewHodler.time.setText("长期有效");
			}
			viewHodler.money.setText("卡号：" + cardNew.cardId);
			return convertView;	
		}


		
		class ViewHodler{
			RelativeLayout relativeLayout;
			ImageView imageView;
			TextView time;
			TextView name;
			TextView money;	
		}
	}
//---------------------------------------适配器------------------------------------------------------------------------		
	
	
//--------------------------------------------异步线程----------------------------------------------------------------------	
	private class ContentTask extends AsyncTask<String, Void, ArrayList<Card.DataPage.CardNew>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Card.DataPage.CardNew> doInBackground(String... params) {
			
			// Stays null, and so reaches onPostExecute as no result, when the response is empty,
			// parsing throws an IOException, or the response code is not "000000".
			ArrayList<Card.DataPage.CardNew> data = null;
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("method", "bawo.icard.api.searchCard"));
			formparams.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			formparams.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
			// The page size of 10 matches the more-than-9 row check in onScroll, which only treats
			// a full page as having a next page.
			formparams.add(new BasicNameValuePair("pageSize", "10"));
			formparams.add(new BasicNameValuePair("phone", phone));	

			try {
				String url = "http://203.0.113.10:7070/api/service?";
				String json = NetworkService.post(url, formparams);	
				if (StringUtils.isNotEmpty(json)) {
					Card card = CoreUtil.getObjectMapper().readValue(json, Card.class);
					if (card != null) {
						// Written on the background thread into activity fields; onPostExecute
						// reads code and messages from there afterwards.
						messages = card.message;
						code = card.code;
						if(code.equals("000000")){
							data = card.dataPage.datas;
						}	
					}
				}	
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(ArrayList<Card.DataPage.CardNew> result) {
		
			try{
			// The adapter is created and datalist set before setAdapter, because the ListView asks
			// the adapter for getCount, which reads datalist.
			if (StringUtils.isNotEmpty(result)) {
				if(code.equals("000000")){
					if(isNewSearch){
						cardAdapter = new AdministrationAdapter(CardMemberManagementActivity.this);
						datalist = result;
						listView.setAdapter(cardAdapter);
						
						progressDialog.dismiss();
					}
					else{
						cardAdapter.addItems(result);
						cardAdapter.notifyDataSetChanged();
					}
				}
				else{
					Toast.makeText(CardMemberManagementActivity.this, messages, Toast.LENGTH_LONG).show();
				}
				  
				}else if(isNewSearch){
					datalist = null;
					listView.setAdapter(null);
				}
			}
			catch(Exception ex){
				LogUtils.e(ex.getMessage(),ex);
			}
			// a new search also ends when it returns no cards
			if (isNewSearch && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}
//--------------------------------------------异步线程----------------------------------------------------------------------		
	
}
