/*
 * Lets the user edit one payment preference record: an on/off switch plus either a discount rate
 * or a spend threshold with a fixed reduction. onCreate fills the form from a parcelable passed in
 * the intent, or starts empty with the switch off. The slide listener and the radio-group listener
 * keep switchOpen and the inactive mode's fields in step. Saving checks the active mode and shows
 * a progress dialog, then runs ContentTasks, which reads the same fields and posts them as form
 * pairs. The reply is parsed into Success, and the task and activity share switchOpen, setBillsBd,
 * messages and the static code.
 */
package com.lorreren.client.ibossfree.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.SetBill;
import com.lorreren.client.ibossfree.entity.card.Success;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.leaking.slideswitch.SlideSwitch;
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
 * 支付宝优惠类
 */
public class SetBillPreferenceZf extends BaseActivity {

	@ViewInject(R.id.zfb_editText)
	private EditText zfb_editText;
	@ViewInject(R.id.zfb_editText2)
	private EditText zfb_editText2;
	@ViewInject(R.id.zfb_editText3)
	private EditText zfb_editText3;
	
	@ViewInject(R.id.zfb_radioButton)
	private RadioButton zfb_radioButton;
	@ViewInject(R.id.zfb_radioButton2)
	private RadioButton zfb_radioButton2;
	@ViewInject(R.id.zfb_swit1)
	private SlideSwitch slide1;
	@ViewInject(R.id.zhekou_tijiao)
	private Button zhekou_tijiao;
	private boolean switchOpen = false;
	ProgressDialog progressDialog;
	private SetBill.SetBills setBillsBd;
	String messages;
	String flag;
	static Success code;
	/**
	 * Clears the inputs of the mode not chosen. Picking the discount mode empties the threshold
	 * and reduction fields, and picking the threshold mode empties the discount field, so stale
	 * values from the other mode are not shown.
	 */
	private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getCheckedRadioButtonId()) {
			case R.id.zfb_radioButton:
				zfb_editText2.setText(null);
				zfb_editText3.setText(null);
				break;
			case R.id.zfb_radioButton2:
				zfb_editText.setText(null);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_bill_preference_zf);
		ViewUtils.inject(this);
		// Only the exact string "y" means an existing record was passed. A null or any other value
		// takes the else branch with the switch off and the form left empty.
		flag=getIntent().getStringExtra("Y");
		
		if("y".equals(flag)){
			//获取支付宝数据
			setBillsBd=(SetBill.SetBills) getIntent().getParcelableExtra("ZF");
			// isOpen "1" turns the switch on and any other value leaves it off. The mode fields
			// are filled only when the switch is on.
			if(setBillsBd.isOpen.equals("1")){
				switchOpen = true;
				slide1.setState(switchOpen);
			}else{
				switchOpen = false;
				slide1.setState(switchOpen);
			}
			//是否开启支付宝优惠
			if(switchOpen){
				// type "1" selects the discount mode, and any other type is shown as threshold
				// mode. orderMoney and sendMoney are truncated to whole numbers by intValue, so
				// 99.5 shows as 99.
				if(setBillsBd.type.equals("1")){
					zfb_radioButton.setChecked(true);
					zfb_radioButton2.setChecked(false);
					zfb_editText.setText(String.valueOf(setBillsBd.discount));
				}else{
					zfb_radioButton.setChecked(false);
					zfb_radioButton2.setChecked(true);
					
					int orderMoneyValue=setBillsBd.orderMoney.intValue();
					int sendMoneyValue=setBillsBd.sendMoney.intValue();
					zfb_editText2.setText(String.valueOf(orderMoneyValue));
					zfb_editText3.setText(String.valueOf(sendMoneyValue));
				}
			
			}
		}else{
			switchOpen = false;
			slide1.setState(switchOpen);
		}
		// Registered after setState, so from here on switchOpen follows the user's slides.
		slide1.setSlideListener(new SlideSwitch.SlideListener() {
					@Override
					public void open() {
						switchOpen = true;
					}
					@Override
					public void close() {
						switchOpen = false;
					}
				});
		
		//选择事件
		RadioGroup zfb_radioGroup = (RadioGroup) findViewById(R.id.zfb_radioGroup);
		zfb_radioGroup.setOnCheckedChangeListener(listen);
	}
	
	//返回
	@OnClick(R.id.app_left_corner) 
	public void cornerTextClick(View view) {
		finish();
	}
	//保存设置
	@OnClick(R.id.zhekou_save)
	public void preservationClick(View view) {
		
		// Field checks run only when the switch is on. When it is off, saving sends isOpen "0"
		// without looking at the inputs.
		if (switchOpen) {
			if(zfb_radioButton.isChecked()){
				if (StringUtils.isEmpty(zfb_editText.getText().toString().trim())) {
					ToastUtil.showLongMsg("支付宝设置折扣率为空");
					return;
				} else {
					// The discount text must parse as a whole number above zero, so 0 or a
					// negative value is refused with a toast.
					if(Integer.parseInt(zfb_editText.getText().toString().trim())<=0){
						ToastUtil.showLongMsg("支付宝设置折扣率输入大于0的数");
						return;
					}
				}
			}
			if(zfb_radioButton2.isChecked()){
				if (StringUtils.isEmpty(zfb_editText2.getText().toString().trim())) {
					ToastUtil.showLongMsg("支付宝消费金额不能为空");
					return;
				}
				if (StringUtils.isEmpty(zfb_editText3.getText().toString().trim())) {
					ToastUtil.showLongMsg("支付宝消费立减金额不能为空");
					return;
				}
				if(Integer.parseInt(zfb_editText2.getText().toString().trim())<=0){
					ToastUtil.showLongMsg("支付宝消费金额输入大于0的数");
					return;
				}
				if(Integer.parseInt(zfb_editText3.getText().toString().trim())<=0){
					ToastUtil.showLongMsg("支付宝消费立减金额输入大于0的数");
					return;
				}
				// The threshold must be at least the reduction. For 100 and 20 the difference is
				// 80 and the form is accepted, for 20 and 100 it is -80 and refused, and equal
				// values pass.
				if(Integer.parseInt(zfb_editText2.getText().toString().trim())-Integer.parseInt(zfb_editText3.getText().toString().trim())<0){
					ToastUtil.showLongMsg("消费满的金额大于立减金额");
					return;
				}
			}
		}
		// Offline, nothing is sent and no dialog is created; only a toast is shown.
		if (CoreUtil.IS_ONLINE) {
			// zhekou_tijiao stays unclickable until onPostExecute restores it.
			zhekou_tijiao.setClickable(false);
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("正在获取数据");
			progressDialog.show();
			try {
				// The timestamp is only stored as the task's name, and doInBackground does not
				// read the passed string array.
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())),new String[] { "" });
				} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				}
			} else {
					ToastUtil.showShortMsg("请检查网络");
				}
	}
	
/**
 * Builds the request from the activity's current state on a worker thread. The result is handed to
 * onPostExecute on the UI thread.
 */
private class ContentTasks extends AsyncTask<String, Void, Success> {

		private String name;

		public ContentTasks(String name) {
			super();
			this.name = name;
		}

		@Override
		protected Success doInBackground(String... params) {
			// Reset first, so an empty, unparsable or failed response returns null and leads to
			// the failure branch.
			code = null;

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ipos.api.updatePreferential"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			// The id is sent only when an existing record with an id was passed in. Without it the
			// request carries no id.
			if (setBillsBd != null && setBillsBd.id != null)
				nameValuePairs.add(new BasicNameValuePair("id", setBillsBd.id));

			// payType is fixed to "0" for every request from this screen.
			nameValuePairs.add(new BasicNameValuePair("payType", "0"));

			if (switchOpen) {
				nameValuePairs.add(new BasicNameValuePair("isOpen", "1"));
				// Parameters follow the checked radio button: type "1" goes with discount, and
				// type "2" with orderMoney and sendMoney. If neither button is checked, only
				// isOpen "1" is sent.
				if (zfb_radioButton.isChecked()) {
					nameValuePairs.add(new BasicNameValuePair("discount",zfb_editText.getText().toString().trim()));
					nameValuePairs.add(new BasicNameValuePair("type", "1"));
				}
				if (zfb_radioButton2.isChecked()) {
					nameValuePairs.add(new BasicNameValuePair("orderMoney",zfb_editText2.getText().toString().trim()));
					nameValuePairs.add(new BasicNameValuePair("sendMoney",zfb_editText3.getText().toString().trim()));				
					nameValuePairs.add(new BasicNameValuePair("type", "2"));
				}
			}else{
				nameValuePairs.add(new BasicNameValuePair("isOpen", "0"));
			}
			try {
				// The post blocks this worker thread. On an IOException the trace is printed and
				// code stays null.
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					// messages keeps the server's text so the failure toast can show it.
					Success	result = CoreUtil.getObjectMapper().readValue(st,Success.class);
					if (result != null) {
							messages=result.message;
					        code=result;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			return code;
		}

		@Override
		protected void onPostExecute(Success result) {
			// Only code "000000" counts as success and closes the screen. Any other code, or null,
			// shows messages, which is null when no reply was parsed.
			if(result != null && "000000".equals(result.code)){
				ToastUtil.showShortMsg("设置成功");
				finish();
			}else{
				ToastUtil.showShortMsg(messages);
			}
			zhekou_tijiao.setClickable(true);
			// This is the dialog created in preservationClick just before the task started.
			progressDialog.dismiss();
		}
		}

	
}
