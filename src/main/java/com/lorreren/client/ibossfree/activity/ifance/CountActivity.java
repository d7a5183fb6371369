/*
 * Fragment for the statistics tab that shows fan, message, coupon and card counts for the current
 * merchant, each tile opening its own detail screen. When the host activity is created it shows a
 * progress dialog and, if CoreUtil.IS_ONLINE is set, starts ContentTasks. That task posts
 * BaseApplication.merchantId and parses the reply into a Count. The worker thread writes the code
 * and message fields. onPostExecute reads them on the main thread to choose between filling the
 * counters and showing the server message.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.Count;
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

/**
 * @description 统计主界面
 */
public class CountActivity extends Fragment{
	@ViewInject(R.id.fans_count)
	private View fans_count;
	@ViewInject(R.id.fans_message)
	private View fans_message;
	@ViewInject(R.id.fans_quan)
	private View fans_quan;
	@ViewInject(R.id.fans_card)
	private View fans_card;
	@ViewInject(R.id.fans_count_num)
	private TextView fans_count_num;
	@ViewInject(R.id.fans_message_num)
	private TextView fans_message_num;
	@ViewInject(R.id.fans_quan_num)
	private TextView fans_quan_num;
	@ViewInject(R.id.fans_card_num)
	private TextView fans_card_num;
	@ViewInject(R.id.view)
	private View view;	
	public ProgressDialog progressDialog;
	String code;
	String message;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a container no view is inflated, so injection is skipped and the view fields
		// stay unset.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.main_tab_count, container, false);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog is shown before the online check, so each branch below must dismiss it.
		progressDialog = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog .setMessage("正在获取数据");
		progressDialog.show();
		if (CoreUtil.IS_ONLINE){
			try{
				// The task is labelled with the current time in milliseconds and run through
				// AsyncTaskExecutor.executeConcurrently. If starting it throws, the dialog is
				// dismissed here.
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())), "");
			}catch (Exception e){
				LogUtils.e(e.getMessage(), e);
				progressDialog.dismiss();
			}
		}else{
			// Offline: no request is made, and the user is asked to check the network.
			progressDialog.dismiss();
			ToastUtil.showShortMsg("请检查网络！！！");
		}	
	}
	
	@OnClick(R.id.fans_count)
	public  void countViewClick(View view){
		startActivity(new Intent(getActivity(), StatisticsActivity.class));
	}
	
	@OnClick(R.id.fans_message)
	public  void messageViewClick(View view){
		Intent inti = new Intent(getActivity(), GroupMessageCountActivity.class);
		startActivity(inti);
	}
	
	@OnClick(R.id.fans_quan)
	public  void quanViewClick(View view){
		startActivity(new Intent(getActivity(), GroupQuanCountActivity.class));
	}
	
	@OnClick(R.id.fans_card)
	public  void cardViewClick(View view){
		startActivity(new Intent(getActivity(), GroupCardCountActivity.class));
	}

	private class ContentTasks extends AsyncTask<String, Void, Count.Counts> {
        private String name;
        public ContentTasks(String name) {
            this.name = name;
        }
        @Override
        protected Count.Counts doInBackground(String... params) {
        	// Stays null unless the reply is non-empty, parses into a Count and carries code
        	// "000000". An IOException from the post or the parse is printed and null is returned.
        	Count.Counts datalists = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();//将参数转为表单
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ifans.api.getFansMessageCount"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",BaseApplication.merchantId));
			try {
				String result = NetworkService.post("http://203.0.113.10:7070/api/service?",nameValuePairs);
				if (StringUtils.isNotEmpty(result)) {
					Count data  = CoreUtil.getObjectMapper().readValue(result, Count.class);
					if (data != null) {
						message = data.message;
						// code and message are fields, not locals, so onPostExecute can read the
						// server's outcome after this method returns.
						code = data.code;
						if (code.equals("000000")) {
							datalists = data.counts;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return datalists;
        }
        @Override
        protected void onPostExecute(Count.Counts data) {
        	try {
				// The branch depends on the code field rather than on data. A null code from a
				// failed request goes to the toast branch, because "000000".equals(code) is false
				// for null.
				if ("000000".equals(code)) {
					// Hides the view injected from R.id.view once the counts are in.
					view.setVisibility(View.GONE);
					// Each counter is shown in parentheses, so a fansCount of 12 is displayed as
					// "(12)".
					fans_count_num.setText("("+data.fansCount+")");
					fans_message_num.setText("("+data.commonCount+")");
					fans_quan_num.setText("("+data.couponCount+")");
					fans_card_num.setText("("+data.cardCount+")");
				}else{
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				// The dialog is dismissed after either branch, and any exception in this method is
				// only logged.
				if(progressDialog != null)
					progressDialog.dismiss();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
        }
    }
}
