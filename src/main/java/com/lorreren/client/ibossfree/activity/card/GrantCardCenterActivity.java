/*
 * Lists the merchant's card types and opens an issuing screen for the tapped one. onCreate copies
 * the stored merchant and store ids into BaseApplication statics and starts ContentTask.
 * ContentTask posts those ids to the card service and parses the JSON reply into a CardType off
 * the UI thread. On success it stores the list in datasLists and attaches a new ListsAdapter; the
 * adapter and the item click handler both read that shared list by position.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.TimeUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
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
 * 发放会员卡中心
 *
 */
public class GrantCardCenterActivity extends BaseActivity {
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.listview)
	private ListView listview;
	/**
	 * Created anew on each successful load; until then the list view has no adapter and shows
	 * nothing.
	 */
	private ListsAdapter adapter;
	private LoadingProcessDialog loading;
	/**
	 * Null until ContentTask succeeds, then read by both the adapter and the item click listener.
	 */
	private ArrayList<CardType.Datas> datasLists;
	private BSUser mBSUser;
	private ContentTask contentTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_grant_center);
		ViewUtils.inject(this);
		mBSUser = BSUser.getInstance(GrantCardCenterActivity.this);
		mBSUser.readLocalProperties(GrantCardCenterActivity.this);
		// The ids must be set here before the task starts, because doInBackground reads them from
		// BaseApplication, not from mBSUser.
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		loading = new LoadingProcessDialog(GrantCardCenterActivity.this);
		// When offline, neither the dialog nor the request is started, so the list stays empty and
		// only a short network-error toast appears.
		if (CoreUtil.IS_ONLINE) {
			if (loading != null) {
				loading.show();
			}
			try {
				contentTask = new ContentTask(String.valueOf(System.currentTimeMillis()));
				// doInBackground does not read the empty string passed here as its parameter.
				AsyncTaskExecutor.executeConcurrently(contentTask, "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("网络异常");
		}
		// A tap can only reach a row once an adapter exists, so datasLists is filled by the time
		// this runs.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) {
					CardType.Datas ds = datasLists.get(position);
					// Each sort value opens its own issuing screen with the card as the CARDDATA
					// parcelable: sort 2 goes to GrantCard3Activity and sort 3 to
					// GrantCard2Activity. A sort outside 0 to 3 opens nothing.
					if (ds.sort.equals("0")) {
						startActivity(new Intent(GrantCardCenterActivity.this,
								GrantCardActivity.class).putExtra("CARDDATA", ds));
					}
					if (ds.sort.equals("1")) {
						startActivity(new Intent(GrantCardCenterActivity.this,
								GrantCard1Activity.class).putExtra("CARDDATA", ds));
					}
					if (ds.sort.equals("2")) {
						startActivity(new Intent(GrantCardCenterActivity.this,
								GrantCard3Activity.class).putExtra("CARDDATA", ds));
					}
					if (ds.sort.equals("3")) {
						startActivity(new Intent(GrantCardCenterActivity.this,
								GrantCard2Activity.class).putExtra("CARDDATA", ds));
					}
				}
			}
		});
	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask skips onPostExecute, so a late reply cannot touch the dialog or
		// list of a destroyed activity.
		if (contentTask != null) {
			contentTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * 加载数据
	 *
	 */
	private class ContentTask extends AsyncTask<String, Integer, CardType> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected CardType doInBackground(String... params) {
			CardType ct = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.getCardTypeList"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			// Status is fixed at 1; the ids are the statics set in onCreate.
			nameValuePairs.add(new BasicNameValuePair("status", "1"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			// A null reply, or any Jackson parse or mapping failure, is logged and yields a null
			// CardType, which onPostExecute treats like a failed call.
			if (result != null) {
				try {
					ct = CoreUtil.getObjectMapper().readValue(result, CardType.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return ct;
		}

		@Override
		protected void onPostExecute(CardType result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			// Only a reply whose code is exactly "000000" replaces the list; any other code or a
			// null result leaves the list as it was.
			if (result != null && result.code.equals("000000")) {
				datasLists = result.datas;
				adapter = new ListsAdapter();
				listview.setAdapter(adapter);
			}
		}
	}

	/**
	 * 适配器
	 *
	 */
	class ListsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datasLists.size();
		}

		@Override
		public Object getItem(int position) {
			return datasLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListViewHolder holder;
			// Rows are recycled. A new row is inflated and its views are injected into a holder
			// kept in the tag, while a reused row just reads its holder back.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.cards_listitem, null);
				holder = new ListViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			final CardType.Datas ds = datasLists.get(position);
			// Names longer than four characters are cut to four plus an ellipsis, so 会员储值卡A shows
			// as 会员储值...
			if (ds.name.length() > 4) {
				holder.card_name.setText(ds.name.substring(0, 4) + "...");
			} else {
				holder.card_name.setText(ds.name);
			}
			// As in the click handler, sorts 2 and 3 map crosswise, to icard4_icon and
			// icard3_icon.
			if (ds.sort.equals("0")) {
				holder.card_img.setBackgroundResource(R.drawable.icard1_icon);
			}
			if (ds.sort.equals("1")) {
				holder.card_img.setBackgroundResource(R.drawable.icard2_icon);
			}
			if (ds.sort.equals("2")) {
				holder.card_img.setBackgroundResource(R.drawable.icard4_icon);
			}
			if (ds.sort.equals("3")) {
				holder.card_img.setBackgroundResource(R.drawable.icard3_icon);
			}
			holder.card_nums.setText("已发放  :" + ds.count + "张");
			// Type 0 is unlimited, type 1 counts validityDay days from issue, and type 2 shows the
			// formatted validityEndDay.
			if (ds.validityType.equals("0")) {
				holder.card_time.setText("长期有效");
			} else if (ds.validityType.equals("1")) {
				holder.card_time.setText("下发后" + ds.validityDay + "日内有效");
			} else if (ds.validityType.equals("2")) {
				holder.card_time.setText("有效期至"
						+ TimeUtil.formatDates(ds.validityEndDay));
			}
			return convertView;
		}

		private final class ListViewHolder {
			@ViewInject(R.id.card_img)
			ImageView card_img;
			@ViewInject(R.id.card_name)
			TextView card_name;
			@ViewInject(R.id.card_nums)
			TextView card_nums;
			@ViewInject(R.id.card_time)
			TextView card_time;
		}
	}
}
