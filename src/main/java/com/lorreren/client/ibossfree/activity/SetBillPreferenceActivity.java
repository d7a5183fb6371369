/*
 * Shows the merchant's discount settings for three payment channels and opens an editor screen for
 * each one. On every onStart, when CoreUtil.IS_ONLINE is set, it shows a progress dialog and runs
 * ContentTasks. That task posts the getPreferentialList method with BaseApplication.merchantId and
 * parses the reply into SetBill. The task writes code, messages and list into fields of the
 * activity, and onPostExecute then either passes the list to setMessage or toasts the message.
 * setMessage fills the three labels and keeps the matching SetBills records, which the click
 * handlers hand to the editor screens.
 */
package com.lorreren.client.ibossfree.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.SetBill;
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

public class SetBillPreferenceActivity extends BaseActivity{
	@ViewInject(R.id.set_zf_off)
	private TextView set_zf_off;
	@ViewInject(R.id.set_bd_off)
	private TextView set_bd_off;
	@ViewInject(R.id.set_wz_off)
	private TextView set_wz_off;
	/**
	 * Last record seen for each payType: 0 for zf, 1 for wz and 3 for bd. Each stays null until a
	 * successful load, and while null the click handlers send Y=n.
	 */
	private SetBill.SetBills setBillsZf,setBillsBd,setBillsWz;
	private ArrayList<SetBill.SetBills> list;

	/**
	 * Written by doInBackground and read by onPostExecute on the UI thread; a code of "000000"
	 * counts as success.
	 */
	String messages;
	String code;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_bill_preference);
		ViewUtils.inject(this);
		// Labels start at off until the fetch started in onStart replaces them.
		set_zf_off.setText("关");
		set_wz_off.setText("关");
		set_bd_off.setText("关");
	}
	/**
	 * 返回
	 * @param v
	 */
	@OnClick(R.id.back_btn)
	public void backbtnViewClick(View v) {
		finish();
	}
	@OnClick(R.id.set_bd_view)
	public void bdViewClick(View v) {
		// With a loaded record, the editor gets Y=y plus the record under BD; without one, it gets
		// only Y=n. The wz and zf handlers follow the same pattern with keys WZ and ZF.
		if(setBillsBd!=null){
			startActivity(new Intent(SetBillPreferenceActivity.this,SetBillPreferenceBd.class).putExtra("Y", "y").putExtra("BD", setBillsBd));
		}else{
			startActivity(new Intent(SetBillPreferenceActivity.this,SetBillPreferenceBd.class).putExtra("Y", "n"));
		}
	}
	@OnClick(R.id.set_wz_view)
	public void wzViewClick(View v) {
		if(setBillsWz!=null){
			startActivity(new Intent(SetBillPreferenceActivity.this,SetBillPreferenceWz.class).putExtra("Y", "y").putExtra("WZ", setBillsWz));
		}else{
			startActivity(new Intent(SetBillPreferenceActivity.this,SetBillPreferenceWz.class).putExtra("Y", "n"));
		}
	}
	@OnClick(R.id.set_zf_view)
	public void zfViewClick(View v) {
		if(setBillsZf!=null){
			startActivity(new Intent(SetBillPreferenceActivity.this,SetBillPreferenceZf.class).putExtra("Y", "y").putExtra("ZF", setBillsZf));
		}else{
			startActivity(new Intent(SetBillPreferenceActivity.this,SetBillPreferenceZf.class).putExtra("Y", "n"));
		}
	}
	/**
	 * 检查网络并获取优惠列表
	 */
	@Override
	protected void onStart() {
		// Runs on every start, so coming back from an editor screen reloads the list. When
		// offline, nothing is fetched and the labels keep their current text.
		if(CoreUtil.IS_ONLINE){
			progressDialog = new ProgressDialog(SetBillPreferenceActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("正在获取数据");
			progressDialog.show();
			try {
				// The task name is the current time in milliseconds; doInBackground never reads
				// the single empty-string parameter.
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())),	 new String[]{""});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}else{
			ToastUtil.showShortMsg("请检查网络");
		}
		super.onStart();
	}
	
	@OnClick(R.id.back_btn)
	public void cornerTextClick(View v) {
		this.finish();
	}
	private void setMessage(ArrayList<SetBill.SetBills> data){
		// An empty list resets all labels to off. Records whose payType is not 0, 1 or 3 are
		// skipped, and when two records share a payType the later one wins for both the label and
		// the stored record.
		if(data.size()!=0){
			for(int t=0;t<data.size();t++){
				if(data.get(t).payType.equals("0")){
					// isOpen 0 shows off. Otherwise type 1 shows the discount with a percent sign
					// (discount 85 gives "85%"), and any other type builds a spend-and-save label
					// from orderMoney and sendMoney cut to int (100.5 and 10 give 满100减10).
					if(data.get(t).isOpen.equals("0")){
						set_zf_off.setText("关");
					}else{
						if(data.get(t).type.equals("1")){
							set_zf_off.setText(String.valueOf(data.get(t).discount)+"%");
						}else{
							int p = data.get(t).orderMoney.intValue();
							int e = data.get(t).sendMoney.intValue();
							set_zf_off.setText("满"+String.valueOf(p)+"减"+String.valueOf(e));
						}
					}
					// Stored even when the channel is closed, so the editor still receives it.
					setBillsZf = data.get(t);
				}
				if(data.get(t).payType.equals("1")){
					if(data.get(t).isOpen.equals("0")){
						set_wz_off.setText("关");
					}else{
						if(data.get(t).type.equals("1")){
							set_wz_off.setText(String.valueOf(data.get(t).discount)+"%");
						}else{
							int p = data.get(t).orderMoney.intValue();
							int e = data.get(t).sendMoney.intValue();
							set_wz_off.setText("满"+String.valueOf(p)+"减"+String.valueOf(e));
						}
					}
					setBillsWz=data.get(t);
				}
				if(data.get(t).payType.equals("3")){
					if(data.get(t).isOpen.equals("0")){
						set_bd_off.setText("关");
					}else{
						if(data.get(t).type.equals("1")){
							set_bd_off.setText(String.valueOf(data.get(t).discount)+"%");
						}else{
							int p = data.get(t).orderMoney.intValue();
							int e = data.get(t).sendMoney.intValue();
							set_bd_off.setText("满"+String.valueOf(p)+"减"+String.valueOf(e));
						}
					}
					setBillsBd=data.get(t);
				}
			}
		}else{
			set_zf_off.setText("关");
			set_wz_off.setText("关");
			set_bd_off.setText("关");
		}
	}
	/**
	 * 优惠列表
	 *
	 */
	private class ContentTasks extends AsyncTask<String, Void, ArrayList<SetBill.SetBills>> {
		private String name;
		public ContentTasks(String name) {
			this.name = name;
		}
		@Override
		protected ArrayList<SetBill.SetBills> doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.getPreferentialList"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			try {
				// A blank reply, a failed parse or an IOException leaves list unchanged. The
				// result is then null on a first failure, or the previously loaded list on later
				// ones.
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if(StringUtils.isNotEmpty(st)){
					SetBill data = CoreUtil.getObjectMapper().readValue(st, SetBill.class);
					if(data!=null){
						messages=data.message;
						code =data.code;
						// Only a success code replaces list; any other code leaves the message for
						// onPostExecute to toast.
						if("000000".equals(code)){
							list=data.setBillslist;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<SetBill.SetBills> data) {
			// Runs on the UI thread after doInBackground, and the dialog created in onStart is
			// dismissed on both branches.
			if("000000".equals(code)){
				setMessage(data);
			}else{
				ToastUtil.showShortMsg(messages);
			}
			progressDialog.dismiss();
		}

	}
}
