/*
 * Shows the merchant's active card types in a list and either starts a group send for the tapped
 * type or returns it to the caller. onCreate shows a loading dialog and starts ContentTask, which
 * posts the request on a background thread and parses the JSON reply into a CardType. Its
 * onPostExecute closes the dialog and, on success, stores the entries in datasLists before
 * attaching a ListsAdapter. The adapter and the item click handler both read datasLists.
 */
package com.lorreren.client.ibossfree.activity.ifance;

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
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.config.Constant;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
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

public class GrantCardCenterActivity extends BasesActivity {
	private ListsAdapter adapter;
	/**
	 * Set only by a successful ContentTask, and the adapter is attached only after that, so
	 * neither getCount nor a click runs while it is still null.
	 */
	private ArrayList<CardType.Datas> datasLists ;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.listview)
	private ListView listview;
	private LoadingProcessDialog loading;
	/**
	 * Holds the "SEND" extra; any non-empty value turns a tap into a pick-and-return instead of
	 * opening the group send screen.
	 */
	String typ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_grant_center);
		ViewUtils.inject(this);
		if (getIntent().getStringExtra("SEND")!=null) {
			typ=getIntent().getStringExtra("SEND");
		}
		loading=new LoadingProcessDialog(GrantCardCenterActivity.this);
		// When offline, no request is made and no adapter is ever attached, so the list stays
		// blank after the toast.
		if (CoreUtil.IS_ONLINE) {
			if (loading!=null) {
				loading.show();
			}
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}else {
			ToastUtil.showShortMsg("网络异常");
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 if (position>=0) {
					// With no "SEND" extra, GroupCardActivity is opened with "CARD" set to "c",
					// which makes it read DATA as a CardType.Datas and send as a card.
					if (StringUtils.isEmpty(typ)) {
						startActivity(new Intent(GrantCardCenterActivity.this,GroupCardActivity.class)
						.putExtra("CARD", "c")
						.putExtra("DATA", datasLists.get(position)));
					}else {
						// In pick mode the chosen entry goes back through the static
						// Constant.cardMessages, where the calling screen can read it once this
						// one finishes.
						Constant.cardMessages=datasLists.get(position);
						finish();
					}
				}
			}
		});
	}

	@OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View v) {
		finish();
    }
	private class ContentTask extends AsyncTask<String, Integer, CardType> {

		@SuppressWarnings("unused")
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected CardType doInBackground(String... params) {
			// Stays null when the post returns null or parsing fails, and onPostExecute treats
			// null as a failure.
			CardType ct = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
     		nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.getCardTypeList"));
     		nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
     		nameValuePairs.add(new BasicNameValuePair("status", "1"));
     		String result=NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
     		if (result != null ) {
	             try {
	            	 ct = CoreUtil.getObjectMapper().readValue(result,CardType.class);
	             } catch (JsonParseException e) {
	                 LogUtils.e(e.getMessage(),e);
	             } catch (JsonMappingException e) {
	            	 LogUtils.e(e.getMessage(),e);
	             } catch (IOException e) {
	            	 LogUtils.e(e.getMessage(),e);
	             }
     		}
			return ct;
		}

		@Override
		protected void onPostExecute(CardType result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on failure as
			// well as on success.
			if (loading!=null) {
				loading.dismiss();
			}
			// Any code other than "000000" leaves the list without an adapter and shows no
			// message.
			if (result != null&&result.code.equals("000000")) {
				datasLists=result.datas;
				adapter = new ListsAdapter();
				listview.setAdapter(adapter);
			}
		}
	}
	class ListsAdapter extends BaseAdapter {
		public int getCount() {
			return datasLists.size();
		}
		public Object getItem(int position) {
			return datasLists.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated and gets a holder in its tag, and a reused
			// row gets its holder back from the tag.
			ListViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.cards_listitem, null);
				holder = new ListViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			CardType.Datas ds=datasLists.get(position);
			// Names over four characters are cut to the first four plus "..."; a six-character
			// name shows four characters and the ellipsis.
			if (ds.name.length()>4) {
				holder.card_name.setText(ds.name.substring(0, 4)+"...");
			}else holder.card_name.setText(ds.name);
			// Sort "0" to "3" picks the icon, with "2" mapped to icard4 and "3" to icard3; any
			// other sort sets no background, so a reused row keeps its earlier icon.
			if (ds.sort.equals("0")) {
				holder.card_img.setBackgroundResource(R.drawable.icard1_icon);
			}if (ds.sort.equals("1")) {
				holder.card_img.setBackgroundResource(R.drawable.icard2_icon);
			}if (ds.sort.equals("2")) {
				holder.card_img.setBackgroundResource(R.drawable.icard4_icon);
			}if (ds.sort.equals("3")) {
				holder.card_img.setBackgroundResource(R.drawable.icard3_icon);
			}
			holder.card_nums.setText("已发放  :"+ds.count+"张");
			// Type "0" means no expiry, "1" uses validityDay counted from issue, and "2" shows
			// validityEndDay through TimeUtil.formatDates; other types leave the recycled text
			// unchanged.
			if (ds.validityType.equals("0")) {
				holder.card_time.setText("长期有效");
			}else if (ds.validityType.equals("1")) {
				holder.card_time.setText("下发后"+ds.validityDay+"日内有效");
			}else if (ds.validityType.equals("2")) {
				holder.card_time.setText("有效期至"+TimeUtil.formatDates(ds.validityEndDay));
			}
			return convertView;
		}
		/**
		 * Fields are filled by ViewUtils.inject(holder, convertView) from the matching view ids in
		 * the row layout.
		 */
		private final class ListViewHolder {
			@ViewInject(R.id.card_name)
			TextView card_name;
			@ViewInject(R.id.card_nums)
			TextView card_nums;
			@ViewInject(R.id.card_time)
			TextView card_time;
			@ViewInject(R.id.card_img)
			ImageView card_img;
		}
	}
}
