/*
 * Lists those store apps that are not installed on the device. When CoreUtil.IS_ONLINE is set,
 * onActivityCreated shows a progress dialog and starts the same background request at once.
 * Otherwise it shows a short toast and makes no request. The task's background step fills the
 * message, code and list fields. Its main-thread step filters the list through the package
 * manager, sets a PurchasedAdapter on the list view and always dismisses the dialog.
 */
package com.lorreren.client.ibossfree.fragment;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BasesFragment;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.adapter.PurchasedAdapter;
import com.lorreren.client.ibossfree.entity.appstore.AppList;
import com.lorreren.client.ibossfree.entity.appstore.AppList.AppLists;
import com.lorreren.client.ibossfree.entity.appstore.AppStoreApkInfo;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppStoreFragmeRecommended extends BasesFragment {

	private View mView;
	private ListView manageList;
	/**
	 * Created only in the online branch, just before the task starts, so onPostExecute can dismiss
	 * it.
	 */
	public ProgressDialog progressDialog;
	private ArrayList<AppList.AppLists> linkendApplist;
	private PurchasedAdapter purchasedAdapter;
	String message;
	String code;
	PackageManager pm;
	private ArrayList<AppStoreApkInfo> apks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		if (container != null) {
			mView = inflater.inflate(R.layout.activity_quick, null);
			view = mView;
		}
		return view;
	}

	public AppStoreFragmeRecommended() {
	}

	public AppStoreFragmeRecommended(ArrayList<AppStoreApkInfo> apk,
			PackageManager pms) {
		this.apks = apk;
		this.pm = pms;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		manageList = (ListView) mView.findViewById(R.id.quick_listView);
		if (pm == null) {
			pm = getActivity().getPackageManager();
		}
		// Offline, no task or dialog is created and the list view gets no adapter.
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String
						.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}

	/**
	 * Returns true when the lookup throws NameNotFoundException and false when the package is
	 * found. As a result, the filter below keeps the apps missing from the device.
	 */
	private boolean isAppInstalled(String uri) {
		boolean installed = true;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = false;
		} catch (PackageManager.NameNotFoundException e) {
			installed = true;
		}
		return installed;
	}

	private class ContentTask extends
			AsyncTask<String, Void, ArrayList<AppList.AppLists>> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ArrayList<AppLists> doInBackground(String... params) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method",
						"bawo.appstore.api.appMobile.getNewApp"));
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?",
						nameValuePairs);
				// An empty body, a null parse or an IOException leaves the fields as they were, so
				// the list returned may be null.
				if (StringUtils.isNotEmpty(st)) {
					AppList data = CoreUtil.getObjectMapper().readValue(st,
							AppList.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							linkendApplist = data.appLists;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return linkendApplist;
		}

		@Override
		protected void onPostExecute(ArrayList<AppLists> data) {
			try {
				// Compared from the literal side, so a null code falls to the toast branch instead
				// of throwing.
				if ("000000".equals(code)) {
					ArrayList<AppLists> arrau = new ArrayList<AppLists>();
					for (int i = 0; i < data.size(); i++) {
						if (isAppInstalled(data.get(i).packageName)) {
							// Copies name, typeName, icoNo and id, but not packageName, for each
							// absent app; for example, two listed apps with one installed give one
							// row.
							AppLists app = new AppLists();
							app.name = data.get(i).name;
							app.typeName = data.get(i).typeName;
							app.icoNo = data.get(i).icoNo;
							app.id = data.get(i).id;
							arrau.add(app);
						}
					}
					purchasedAdapter = new PurchasedAdapter(getActivity(),
							arrau, animateFirstListener, imageLoader, options,
							apks, pm);
					manageList.setAdapter(purchasedAdapter);
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			} finally {
				// Runs after the adapter is set, the toast is shown or an exception is logged, so
				// the dialog never stays open after the task ends.
				progressDialog.dismiss();
			}
		}
	}
}
