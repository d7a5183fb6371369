/*
 * Loads the merchant's card types from a remote service each time the screen starts and shows them
 * as a list of styled cards. When online, onStart shows a progress dialog and runs ContentTask,
 * which posts form parameters and parses the JSON reply into CardType. On the success code,
 * onPostExecute stores the returned list in cardtyepData and attaches AdministrationAdapter, which
 * reads that same field for every row. Tapping a row opens CardDisplayCardActivity with that card
 * type's id.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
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

public class CardAdministrationActivity extends BaseActivity {

	/**
	 * Holds the most recently created instance of this screen; it is assigned in onCreate.
	 */
	public static CardAdministrationActivity instance;

	@ViewInject(R.id.card_administration_listView)
	private ListView listView;

	@ViewInject(R.id.app_left_corner)
	private View leftView;

	/**
	 * Shared by the task result, the adapter and the click listener. It is null until the first
	 * successful load and is replaced on each later one.
	 */
	ArrayList<CardType.Datas  > cardtyepData;

	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_administration_activity);
		// Must follow setContentView, because the injected fields are looked up in the layout
		// inflated there.
		ViewUtils.inject(this);
		
		instance = this;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				// Ignores taps before any data has loaded. The position i indexes the list
				// directly, because the adapter maps row positions one-to-one onto list indices.
				if (cardtyepData != null && cardtyepData.size() > 0) {
					CardType.Datas id = cardtyepData.get(i);
					String st = id.id;

					Intent intent = new Intent(CardAdministrationActivity.this, CardDisplayCardActivity.class);

					intent.putExtra("ID", st);

					startActivity(intent);

				}

			}

		});

	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {

		this.finish();

	}

	@Override
	protected void onStart() {

		// Runs on every start, including a return from the display screen, so the list is fetched
		// again each time.
		if (CoreUtil.IS_ONLINE) {

			try {

				progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");

				progressDialog.show();

				// The millisecond timestamp is only stored as the task's name. The empty-string
				// argument reaches doInBackground, which does not read its params.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		} else {
			ToastUtil.showShortMsg("请检查网络");
		}

		super.onStart();

	}

	/**
	 * message and code are written by the background task and read afterwards in onPostExecute.
	 */
	String message;
	String code;
	String st;


	/**
	 * Fetches and parses the card type list off the main thread. It returns the list only when the
	 * server reports success, and null otherwise.
	 */
	private class ContentTask extends AsyncTask<String, Void, ArrayList<CardType.Datas  >> {

		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<CardType.Datas > doInBackground(String... params) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.getCardTypeList"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			// The same store id is sent under three keys: storeIds, creator and storeId.
			nameValuePairs.add(new BasicNameValuePair("storeIds", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("creator", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));


			try {

				String	st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);

				// An empty reply skips parsing and falls through to the null return.
				if (StringUtils.isNotEmpty(st)) {
					CardType data = CoreUtil.getObjectMapper().readValue(st, CardType.class);
					if (data != null) {

						message = data.message;
						code = data.code;

						// "000000" marks success. Any other code leaves the server's message in
						// place for the toast shown in onPostExecute.
						if (code.equals("000000")) {

							return data.datas;

						}

					}
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}

			return null;
		}

		protected void onPostExecute(ArrayList<CardType.Datas> data) {

			try {

				// Branches on the stored code rather than on the returned list. On failure the
				// dialog is dismissed and the server's message is toasted.
				if ("000000".equals(code)) {

					AdministrationAdapter  cardAdapter = new AdministrationAdapter(CardAdministrationActivity.this);

					// Must be set before setAdapter, because the adapter reads this field as soon
					// as it is attached.
					cardtyepData = data;	

					listView.setAdapter(cardAdapter);

					progressDialog.dismiss();

				} else {

					progressDialog.dismiss();

					Toast.makeText(CardAdministrationActivity.this, message, Toast.LENGTH_LONG).show();
					
				}

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			} 

		}

	}

	/**
	 * Keeps no list of its own; every method reads the enclosing activity's cardtyepData.
	 */
	public class AdministrationAdapter extends BaseAdapter{

		private Context mContext;

		private LayoutInflater mInflater;

		public AdministrationAdapter(Context context){
			this.mContext=context;
			mInflater=LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			return cardtyepData.size();
		}

		@Override
		public Object getItem(int position) {
			return cardtyepData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHodler viewHodler;

			// A new row is inflated once, with its child views cached in a holder stored as the
			// tag. Recycled rows reuse that holder instead of searching the view tree again.
			if (view == null) {
				view = mInflater.inflate(R.layout.card_administration_itme, null);
				viewHodler = new ViewHodler();
				viewHodler.imageView = (ImageView) view.findViewById(R.id.card_administration_itme_imageView);
				viewHodler.money = (TextView) view.findViewById(R.id.card_administration_itme_money);
				viewHodler.name=(TextView) view.findViewById(R.id.card_administration_itme_name);
				viewHodler.time = (TextView) view.findViewById(R.id.card_administration_itme_time);
				viewHodler.relativeLayout = (RelativeLayout) view.findViewById(R.id.card_administration_relas);
				view.setTag(viewHodler); 
			} else {
				viewHodler = (ViewHodler) view.getTag();
			}


			CardType.Datas item = cardtyepData.get(position);

			// sort chooses the card background and badge image. A status of "0" shows the badge
			// and "1" hides it. Any other status, or an unknown sort, leaves the visibility and
			// background left over from the recycled row.
			if("0".equals(item.sort)){  //充值卡

				viewHodler.relativeLayout.setBackgroundResource(R.drawable.chongzhi_card);

				if("0".equals(item.status)){

					viewHodler.imageView.setVisibility(View.VISIBLE);

					viewHodler.imageView.setImageResource(R.drawable.chongzhi_tf);

				}else if("1".equals(item.status)){

					viewHodler.imageView.setVisibility(View.GONE);

				}

			}else if("1".equals(item.sort)){  //折扣卡
				if("0".equals(item.status)){

					viewHodler.imageView.setVisibility(View.VISIBLE);

					viewHodler.imageView.setImageResource(R.drawable.zhekou_tf);

				}else if("1".equals(item.status)){

					viewHodler.imageView.setVisibility(View.GONE);

				}
				viewHodler.relativeLayout.setBackgroundResource(R.drawable.zhekou_card);


			}else if("2".equals(item.sort)){  //消费卡

				viewHodler.relativeLayout.setBackgroundResource(R.drawable.xiaofei_card);

				if("0".equals(item.status)){

					viewHodler.imageView.setVisibility(View.VISIBLE);

					viewHodler.imageView.setImageResource(R.drawable.xiaofei_tf);

				}else if("1".equals(item.status)){

					viewHodler.imageView.setVisibility(View.GONE);

				}

			}else if("3".equals(item.sort)){  //积分卡

				viewHodler.relativeLayout.setBackgroundResource(R.drawable.jifen_card);

				if("0".equals(item.status)){

					viewHodler.imageView.setVisibility(View.VISIBLE);

					viewHodler.imageView.setImageResource(R.drawable.jifen_tf);


				}else if("1".equals(item.status)){

					viewHodler.imageView.setVisibility(View.GONE);

				}

			}
			
			// Names longer than four characters are cut and marked. For example, a seven-character
			// name shows its first four characters followed by "..."; a name of exactly four
			// characters is shown whole.
			if(item.name.length()>4){
				
				viewHodler.name.setText(item.name.substring(0, 4)+"...");
				
			}else{
				viewHodler.name.setText(item.name);
				
			}

			viewHodler.time.setText(String.valueOf(item.validityStr));
			// The issued count is placed between the two label fragments. For example, a count of
			// 5 renders as 已发5张.
			viewHodler.money.setText("已发"+item.count+"张");


			return view;
		}



		/**
		 * Caches the row's badge image, three text fields and background layout so that getView
		 * can refill a row without new lookups.
		 */
		class ViewHodler {

			ImageView imageView;  
			TextView name;  //名字
			TextView time; //时间
			TextView money; //已发张数
			RelativeLayout relativeLayout;
		}
	}

}
