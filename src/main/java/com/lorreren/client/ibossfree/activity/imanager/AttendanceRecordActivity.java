/*
 * Shows a paged list of a store's staff fetched from a remote service, optionally filtered by a
 * search string, and opens a detail screen when an entry is tapped. onCreate sets up the XListView
 * and loads page 1 through ContentTask. The search button resets the list and loads page 1 of
 * filtered results through ContentTask2, and onLoadMore picks one of the two tasks depending on
 * whether searchString is set. Both tasks post form parameters off the main thread and parse the
 * JSON reply into StaffLists. On the main thread they append the page to the shared StaffLists
 * list that ListsAdapter reads; when nothing came back, they decrement the shared page counter
 * instead.
 */
package com.lorreren.client.ibossfree.activity.imanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.imanager.StaffLists;
import com.lorreren.client.ibossfree.entity.imanager.StaffLists.StaffPage.Staff;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.multithread.ThreadUtils;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.InputMethodUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.markmao.pulltorefresh.widget.XListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AttendanceRecordActivity extends BaseActivity implements XListView.IXListViewListener{
	
	//APP左顶部按钮
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	
	@ViewInject(R.id.search_btn)
	private TextView search_btn;
	
	@ViewInject(R.id.searchtext)
	private EditText searchtext;
	
	@ViewInject(R.id.listView)
	private XListView mListView;
	/**
	 * Gates onLoadMore: when true the next page is fetched; otherwise the footer is stopped and
	 * marked as having no more items. It is only ever assigned true.
	 */
	private boolean refreshFlag;
	/**
	 * Backing list read directly by ListsAdapter on every call; replaced with a fresh list when a
	 * new search starts.
	 */
	private ArrayList<Staff> StaffLists;
	private ListsAdapter adapter;
	/**
	 * Main-thread handler used to run the load-more request after a fixed delay.
	 */
	protected final Handler mHandler = ThreadUtils.getMainThreadHandler();
    /**
     * Page number of the latest request, starting at 1. It is incremented before each request and
     * decremented when a task returns null, so the next load-more asks for the same page again: a
     * failed page 2 sets it back to 1, and the retry increments it to 2.
     */
    private int page;
    /**
     * Null until the first search, then the filter for every later load-more. It is never reset,
     * so paging stays filtered after a search.
     */
    private String searchString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.attendance_record);
		ViewUtils.inject(this);
		
		loading = new LoadingProcessDialog(this);
		
		refreshFlag=true;
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
		StaffLists = new ArrayList<Staff>();
		adapter = new ListsAdapter();
		mListView.setAdapter(adapter);
		// 当前页设置为0
		page=0;
		
		// 给搜索框注册事件
		searchtext.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(
					CharSequence s,
					int start,
					int count,
					int after) {
			}

			@Override
			public void onTextChanged(
					CharSequence s,
					int start,
					int before,
					int count) {
			}

			@Override
			public void afterTextChanged(
					Editable s) {
				// 显示键盘
				if(searchtext.getText().toString().trim().length()>0){
					InputMethodUtil.showSoftKeyboard(searchtext, AttendanceRecordActivity.this);
				}else{
					// 隐藏键盘
					InputMethodUtil.hideInputMethod(AttendanceRecordActivity.this, searchtext);
				}
			}
		});
		
		// Initial load: page goes from 0 to 1 before the request, and the loading dialog shown
		// here is dismissed in ContentTask.onPostExecute.
		if (CoreUtil.IS_ONLINE) {
			page++;
			if(loading!=null){
				loading.show();
			}
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), String.valueOf(page));
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			NetworkHttpUtils.showNetworkDialog(this);
		}
	
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		this.finish();
	}
	
	@OnClick(R.id.search_btn)
	public void searchBtnClick(View v) {
		// Blank or whitespace-only input only shows a toast and leaves the current list as it is.
		if(!StringUtils.isNotEmpty(searchtext.getText().toString().trim())){
			ToastUtil.showLongMsg("请输入员工姓名或手机号码");
		}else{
			mListView.setPullRefreshEnable(false);
			mListView.setPullLoadEnable(true);
			mListView.setAutoLoadEnable(true);
			mListView.setXListViewListener(this);
			mListView.setRefreshTime(getTime());
			// A fresh list and adapter drop the previous results, so the filtered pages start from
			// an empty list.
			StaffLists = new ArrayList<Staff>();
			adapter = new ListsAdapter();
			mListView.setAdapter(adapter);
			// 当前页设置为0
			page=0;
			searchString = searchtext.getText().toString().trim();
			if (CoreUtil.IS_ONLINE) {
				page++;
				try {
					// Unlike the initial load, no loading dialog is shown, and ContentTask2 does
					// not dismiss one.
					AsyncTaskExecutor.executeConcurrently(new ContentTask2(String.valueOf(System.currentTimeMillis())), String.valueOf(page),searchtext.getText().toString().trim());
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				NetworkHttpUtils.showNetworkDialog(this);
			}
		}
		
			
			
	}
	

	/**
	 * Left empty because pull-to-refresh is disabled in onCreate and in searchBtnClick.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// The request is started 2500 ms later on the main thread; the footer stays in its loading
		// state until onLoad runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if (refreshFlag) {
					if (CoreUtil.IS_ONLINE) {
						page++;
						try {
							// A non-null searchString means a search has run, so later pages are
							// requested with the same filter.
							if (searchString != null) {
								AsyncTaskExecutor.executeConcurrently(new ContentTask2(String.valueOf(System.currentTimeMillis())), String.valueOf(page), searchString);
							} else {
								AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), String.valueOf(page));
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						NetworkHttpUtils.showNetworkDialog(AttendanceRecordActivity.this);
					}
				} else {
					onLoad();
					nomore();
				}

			}
		}, 2500);
	}
	
	/**
	 * Resets both the header and footer loading states and updates the shown refresh time; the
	 * tasks call it after every response.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

    private void nomore() {
        mListView.nomore();
    }
	
	/**
	 * Formats the current time as month-day and 24-hour hour:minute for the list's refresh label.
	 */
	private String getTime() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
	
	
	/**
	 * Fetches one unfiltered page of staff; params[0] is the page number as a string. The
	 * constructor's name argument is only stored.
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, StaffLists> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected StaffLists doInBackground(String... params) {
			StaffLists sj = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("method", "bawo.imanage.api.searchEmployee"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("currentPage", params[0]));
			// The page size is fixed at 10 items per request.
			nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			// A null response leaves sj null, and any parse exception is logged and also yields
			// null, so onPostExecute treats both cases as a failure.
			if (result != null) {
				try {
					sj = CoreUtil.getObjectMapper().readValue(result,
							StaffLists.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			}

			return sj;
		}

		@Override
		protected void onPostExecute(StaffLists result) {
			super.onPostExecute(result);
			if(loading!=null){
				loading.dismiss();
			}
			onLoad();
			if (result != null) {
				// The code "000000" counts as success; any other code shows the server's message
				// and leaves the list unchanged.
				if (result.code.equals("000000")) {
					// An empty page marks the footer as having no more items instead of appending.
					if(result.staffPage.StaffList.size()>0){
						adapter.addItems(result.staffPage.StaffList);
						adapter.notifyDataSetChanged();
					}else{
						nomore();
					}
				}else{
				   ToastUtil.showLongMsg(result.message);
				}
			} else {
				page--;
			}

		}

	}
	
	/**
	 * Same request as ContentTask plus a searchString parameter taken from params[1]; it does not
	 * touch the loading dialog.
	 */
	private class ContentTask2 extends
			AsyncTask<String, Integer, StaffLists> {
		private String name;

		public ContentTask2(String name) {
			this.name = name;
		}

		@Override
		protected StaffLists doInBackground(String... params) {
			StaffLists sj = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("method", "bawo.imanage.api.searchEmployee"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("currentPage", params[0]));
			nameValuePairs.add(new BasicNameValuePair("searchString", params[1]));
			nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					sj = CoreUtil.getObjectMapper().readValue(result,
							StaffLists.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}

			}

			return sj;
		}

		@Override
		protected void onPostExecute(StaffLists result) {
			super.onPostExecute(result);
			if (result != null) {
				onLoad();
				if (result.code.equals("000000")) {
					if(result.staffPage.StaffList.size()>0){
						adapter.addItems(result.staffPage.StaffList);
						adapter.notifyDataSetChanged();
					}else{
						nomore();
					}
				}else{
				   ToastUtil.showLongMsg(result.message);
				}
			} else {
				onLoad();
				page--;
			}

		}

	}
	
	
	/**
	 * Reads the outer StaffLists field on every call rather than holding its own copy, so
	 * whichever list the field currently refers to is what gets displayed.
	 */
	class ListsAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return StaffLists.size();
		}

		@Override
		public Object getItem(int position) {
			return StaffLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so ids are not stable across list changes.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;
			// Reuses recycled rows: a holder with injected views is attached once as the tag and
			// fetched again on reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.staff_manage_listitem, null);
				holder = new ListViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			final Staff sf=StaffLists.get(position);
			
			holder.txt_name.setText(sf.employeeName);
			// String.valueOf lets a phone value that is not a String still be set as text.
			holder.txt_phone.setText(String.valueOf(sf.phone));
			holder.lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped Staff object goes to the detail screen as the "RECORD" extra, so
					// it must be Serializable or Parcelable for this putExtra overload.
					startActivity(new Intent(AttendanceRecordActivity.this,
							AttendanceRecordDetailActivity.class).putExtra("RECORD", sf));
				}
			});
			return convertView;
		}
		
        public void addItem(StaffLists.StaffPage.Staff item) { 
        	StaffLists.add(item); 
        }

        /**
         * Appends without notifying the list view; callers follow it with notifyDataSetChanged.
         */
        public void addItems(ArrayList<StaffLists.StaffPage.Staff> items) {
        	StaffLists.addAll(items);
        }

		private final class ListViewHolder {
			
			@ViewInject(R.id.lay)
			LinearLayout lay;
			
			@ViewInject(R.id.txt_name)
			TextView txt_name;
			
			@ViewInject(R.id.txt_phone)
			TextView txt_phone;
			
		}
	}

}
