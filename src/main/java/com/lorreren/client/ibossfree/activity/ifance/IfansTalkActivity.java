/*
 * Fragment showing the merchant's fans: a header with shortcut buttons and a fan count, above a
 * list loaded ten per page. `onActivityCreated` adds the header and requests page 1. A scroll
 * listener marks arrival at the bottom, and the next scroll-state change requests the following
 * page unless `end` or `loading` is set. `ContentTasks` posts `currentPage` and parses
 * `IfanceMember`, storing `message`, `code`, `total` and `end` in fields. `onPostExecute` either
 * replaces `datalist` with a new `FansAdapter` (refresh) or appends to it. `FansAdapter` reads the
 * fragment's `datalist` directly, so that list is state shared by the task, the adapter and the
 * click listener.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.Fans.Fanss;
import com.lorreren.client.ibossfree.entity.ifance.IfanceMember;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class IfansTalkActivity extends Fragment {
	@ViewInject(R.id.fans_count)
	private View fans_count;
	@ViewInject(R.id.fans_count_num)
	private TextView fans_count_num;
	@ViewInject(R.id.fans_group)
	private View fans_group;
	@ViewInject(R.id.fans_message)
	private View fans_message;
	@ViewInject(R.id.fans_listView)
	private ListView fans_listView;
	/**
	 * Shared list of loaded fans: replaced on refresh, appended to on later pages, and read by
	 * FansAdapter and the row click listener.
	 */
	ArrayList<Fanss> datalist;
	/**
	 * end comes from the server's page result; isLastRow is set when the list reaches its bottom;
	 * isRefresh chooses replace over append; loading blocks overlapping page requests.
	 */
	boolean end, isLastRow, isRefresh, loading;
	String message, code, total;
	/**
	 * One-based page number, read by doInBackground when the request is built.
	 */
	int currentPage;
	/**
	 * Created on each refresh; the append path calls it, so it must already exist before a
	 * next-page result arrives.
	 */
	FansAdapter cardAdapter;
	LayoutInflater minflater;
	public ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated first and discarded when there is no container.
		View view = inflater.inflate(R.layout.main_tab_fans, container, false);
		if (container == null) {
			return null;
		}
		// Binds annotated fields and click handlers against the inflated layout instead of the
		// activity.
		ViewUtils.inject(this, view);
		return view;
	}

	public DisplayImageOptions options;
	protected ImageLoader imageLoader;
	public ImageLoadingListener animateFirstListener;

	/**
	 * Takes the shared ImageLoader instance; options and animateFirstListener stay unset unless
	 * the other constructor is used.
	 */
	public IfansTalkActivity() {
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Lets the host supply the image loader, display options and loading listener used by every
	 * row.
	 */
	public IfansTalkActivity(ImageLoader imageLoader,
			DisplayImageOptions options, ImageLoadingListener animateFirstListener) {
		this.options = options;
		this.imageLoader = imageLoader;
		this.animateFirstListener = animateFirstListener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		minflater = LayoutInflater.from(getActivity());
		// The header is a separate layout, so injection runs again against it so that annotated
		// views inside it are bound too.
		LinearLayout headerView = (LinearLayout) minflater.inflate(
				R.layout.tab_fans_head, null);
		ViewUtils.inject(this, headerView);
		fans_listView.addHeaderView(headerView);
		progressDialog = new ProgressDialog(getActivity(),
				ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("正在获取数据");
		progressDialog.show();
		if (CoreUtil.IS_ONLINE) {
			try {
				// isRefresh and page 1 are set before the task starts, because onPostExecute reads
				// them to decide whether to replace or append.
				isRefresh = true;
				currentPage = 1;
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String
						.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			progressDialog.dismiss();
			ToastUtil.showShortMsg("请检查网络！！！");
		}
		fans_listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {

				// Any state other than touch scrolling, such as idle or fling, triggers a load;
				// clearing isLastRow makes each arrival at the bottom produce at most one request.
				if (isLastRow && scrollState !=AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					isLastRow = false;
					if (end) {
						ToastUtil.showShortMsg("已经最后一页");
					} else if (!loading) {
						if (CoreUtil.IS_ONLINE) {
							try {
								isRefresh = false;
								// The page is advanced before the task runs because doInBackground
								// reads currentPage when building its request.
								currentPage = currentPage + 1;
								AsyncTaskExecutor.executeConcurrently(
										new ContentTasks(String
												.valueOf(System
														.currentTimeMillis())),
										"");
								// loading is cleared in onPostExecute, so further scroll events
								// are ignored until the current page returns.
								loading = true;
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							ToastUtil.showShortMsg("请检查网络");
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// totalItemCount includes the header row. With the header and a full page of 10
				// fans the total is 11, so loading is armed; with the header and 9 fans the total
				// is 10, so it is not.
				if (firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount>10) {
					isLastRow = true;
				}
			}
		});
		fans_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {

				// position 0 is the list header
				if (index > 0) {
					// Subtracts one for the header, so a tap on row 3 opens the fan at datalist
					// index 2.
					startActivity(new Intent(getActivity(),
							FansMessageSettingActivity.class).putExtra("ID",
							datalist.get(index - 1).fansId));
				}
			}
		});

	}

	@OnClick(R.id.seach)
	public void seachViewClick(View v) {

		// Opens search with a fixed "MESSAGE" marker.
		startActivity(new Intent(getActivity(), SearchActivity.class)
				.putExtra("MESSAGE", "t"));

	}

	@OnClick(R.id.fans_card)
	public void quanViewClick(View v) {

		// Launched without the "SEND" extra, so taps on that list open the card screen instead of
		// picking a voucher.
		startActivity(new Intent(getActivity(),
				IfanceAdministrationActivity.class));

	}

	@OnClick(R.id.fans_card_mage)
	public void cardViewClick(View v) {
		startActivity(new Intent(getActivity(), GrantCardCenterActivity.class));

	}

	@OnClick(R.id.fans_count)
	public void fansCountViewClick(View v) {

		startActivity(new Intent(getActivity(), StatisticsActivity.class));
	}

	@OnClick(R.id.fans_group)
	public void groupViewClick(View v) {

		startActivity(new Intent(getActivity(), WTabbar1Fragment.class));
	}

	@OnClick(R.id.fans_message)
	public void fansMessageViewClick(View v) {

		startActivity(new Intent(getActivity(), GroupMessageActivity.class));
	}

	private class ContentTasks extends
			AsyncTask<String, Void, ArrayList<Fanss>> {
		private String name;

		public ContentTasks(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<Fanss> doInBackground(String... params) {
			// Stays null unless the server answers with code 000000, which sends onPostExecute to
			// the message toast.
			ArrayList<Fanss> s = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ifans.api.searchFans"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			// The page size of 10 matches the more-than-10-rows threshold in onScroll.
			nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
			nameValuePairs.add(new BasicNameValuePair("currentPage", String
					.valueOf(currentPage)));
			String st;
			try {
				st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					IfanceMember data = CoreUtil.getObjectMapper().readValue(st,
							IfanceMember.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							s = data.members.pageResult.fanss;
							// total and end come from the same page result; total feeds the header
							// count, and end stops further page requests.
							total = String.valueOf(data.members.pageResult.total);

							end = data.members.pageResult.end;

						}
					}
				}
			} catch (IOException e) {
				// Gives the failure toast readable text, since no code is set on this path.
				message = "请检查网络";
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(ArrayList<Fanss> data) {
			// Cleared before anything else, even when the request failed, so a later scroll can
			// retry.
			loading = false;
			try {
				if (data != null && "000000".equals(code)) {

					// Refresh replaces the shared list and adapter and shows the total in
					// brackets, so a total of 25 reads "(25)".
					if (isRefresh) {
						datalist = data;
						cardAdapter = new FansAdapter(getActivity());
						fans_listView.setAdapter(cardAdapter);
						fans_count_num.setText("(" + total + ")");

					} else {
						// The adapter appends into the shared datalist, and notifyDataSetChanged
						// makes the list redraw with the extra rows.
						cardAdapter.addItems(data);
						cardAdapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
							.show();
				}
				// Dismissed after either branch; exceptions during binding are only logged.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}

		}
	}

	/**
	 * Holds no list of its own; every method reads or writes the fragment's datalist, so it must
	 * not be null once the adapter is in use.
	 */
	public class FansAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public FansAdapter(Context context) {

			mContext = context;
			mInflater = LayoutInflater.from(mContext);

		}

		/**
		 * Appends to the shared list; callers must call notifyDataSetChanged afterwards, as the
		 * append path does.
		 */
		public void addItem(Fanss item) {
			datalist.add(item);
		}

		public void addItems(ArrayList<Fanss> items) {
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewHodler;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fans_phone_itme, null);
				viewHodler = new ViewHodler();
				viewHodler.imageView = (ImageView) convertView
						.findViewById(R.id.fans_itme_message_type_phone);
				viewHodler.phone = (TextView) convertView
						.findViewById(R.id.fans_itme_messages);
				viewHodler.name = (TextView) convertView
						.findViewById(R.id.fans_itme_messagename);
				viewHodler.imageViews = (ImageView) convertView
						.findViewById(R.id.fans_itme_tohn_phone);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHodler) convertView.getTag();
			}

			Fanss item = datalist.get(position);
			// Empty phone values are cleared explicitly so a recycled row does not keep the
			// previous fan's number.
			if (StringUtils.isNotEmpty(item.phone)) {
				viewHodler.phone.setText(item.phone);
			} else {
				viewHodler.phone.setText("");
			}
			// A merchant remark takes precedence over the fan's nickname.
			if (StringUtils.isNotEmpty(item.remark)) {
				viewHodler.name.setText(item.remark);
			} else {
				viewHodler.name.setText(item.nickName);
			}
			// fansType "0" shows one icon, and any other value shows the other.
			if (item.fansType.equals("0")) {
				viewHodler.imageView.setImageResource(R.drawable.dailog_w);
			} else {
				viewHodler.imageView.setImageResource(R.drawable.dailog_z);
			}

			// Loads the avatar asynchronously with the fragment's loader, options and listener as
			// supplied at construction.
			imageLoader.displayImage(item.headImgUrl,
					viewHodler.imageViews, options,
					animateFirstListener);

			return convertView;
		}

		class ViewHodler {
			TextView time, phone, name;
			ImageView imageView, imageViews;
		}
	}
}
