/*
 * Lets the user switch a bill preference on or off and pick either a discount value or an
 * order-money/send-money pair, then posts the setting to a remote service. If the "Y" extra equals
 * "y", onCreate fills the form from the parcelable under "WZ"; otherwise the form starts empty
 * with the switch off. The slide listener keeps switchOn in step with the switch.
 * preservationClick validates the checked mode and launches ContentTasks, which builds the request
 * from the live views and reports the reply on the UI thread.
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

public class SetBillPreferenceWz extends BaseActivity {
	

	@ViewInject(R.id.zhekou_tijiao) private Button zhekou_tijiao;
	
	@ViewInject(R.id.zfb_swit1) private SlideSwitch slide1;
	
	/**
	 * Read both by the click handler, to decide whether to validate, and by the background task,
	 * to choose isOpen "1" or "0".
	 */
	private boolean switchOn = false;
	
	@ViewInject(R.id.wz_radioButton) private RadioButton zfb_radioButton;
	@ViewInject(R.id.wz_radioButton2) private RadioButton zfb_radioButton2;
	
	@ViewInject(R.id.zfb_editText) private EditText zfb_editText;
	@ViewInject(R.id.zfb_editText2) private EditText zfb_editText2;
	@ViewInject(R.id.zfb_editText3) private EditText zfb_editText3;
	
	/**
	 * Clears the other mode's inputs on each radio change. Selecting the first button empties both
	 * amount fields; selecting the second empties the discount field.
	 */
	private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getCheckedRadioButtonId()) {
			case R.id.wz_radioButton:
				zfb_editText2.setText(null);
				zfb_editText3.setText(null);
				break;

			case R.id.wz_radioButton2:
				zfb_editText.setText(null);
				break;
			}
		}
	};
	ProgressDialog progressDialog;
	String messages;
	/**
	 * Shared across every instance of this activity because it is static. It is nulled at the
	 * start of each background post so an old reply cannot be returned.
	 */
	static  Success code;
	/**
	 * Holds the loaded record when the screen opens with existing data; otherwise null, so no id
	 * is posted.
	 */
	private SetBill.SetBills setBillsBd;
	String preferenceFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_bill_preference_wz);
		ViewUtils.inject(this);
		
		
		preferenceFlag = getIntent().getStringExtra("Y");

		if("y".equals(preferenceFlag)){
			setBillsBd = getIntent().getParcelableExtra("WZ");
			// Only "1" opens the switch. With any other isOpen value the radio buttons and fields
			// stay untouched.
			if(setBillsBd.isOpen.equals("1")){
				switchOn = true;
				slide1.setState(switchOn);
			}else{
				switchOn = false;
				slide1.setState(switchOn);
			}
			if(switchOn){
			// Only "1" selects the discount mode; any other type loads the two amounts into the
			// second mode.
			if(setBillsBd.type.equals("1")){
				zfb_radioButton.setChecked(true);
				zfb_radioButton2.setChecked(false);
				zfb_editText.setText(String.valueOf(setBillsBd.discount));
			}else{
				zfb_radioButton.setChecked(false);
				zfb_radioButton2.setChecked(true);
				// Truncated to int for display, e.g. 50.8 becomes 50.
				int orderMoney = setBillsBd.orderMoney.intValue();
				int sendMoney = setBillsBd.sendMoney.intValue();
				zfb_editText2.setText(String.valueOf(orderMoney));
				zfb_editText3.setText(String.valueOf(sendMoney));
			}
			}
		}else{
			switchOn = false;
			slide1.setState(switchOn);
		}
		
		
		slide1.setSlideListener(new SlideSwitch.SlideListener() {

			@Override
			public void open() {
				switchOn = true;
			}

			@Override
			public void close() {
				switchOn = false;
			}
		});


		// Hooked up only after the prefill, so the setChecked calls above cannot fire the clearing
		// listener and wipe the loaded values.
		RadioGroup zfb_radioGroup = (RadioGroup) findViewById(R.id.wz_radioGroup);
		zfb_radioGroup.setOnCheckedChangeListener(listen);

	}
	
	@OnClick(R.id.corner_text)
	public void cornerTextClick(View view) {
		finish();
	}
	
	@OnClick(R.id.zhekou_tijiao)
	public void preservationClick(View view) {
		// Checks happen only when the switch is on. A switched-off preference is submitted without
		// looking at any field.
		if (switchOn) {
			if (zfb_radioButton.isChecked()) {// 判断支付宝【折扣】 RadioButton的选择状态
				if (StringUtils.isEmpty(zfb_editText.getText().toString().trim())) {
					ToastUtil.showLongMsg("支付宝设置折扣率为空");
					return;
				}
				if (Integer.parseInt(zfb_editText.getText().toString().trim()) <= 0) {
					ToastUtil.showLongMsg("支付宝设置折扣率输入大于0的数");
					return;
				}
			}
			
			if (zfb_radioButton2.isChecked()) {// 判断支付宝【立减】 RadioButton的选择状态
				if (StringUtils.isEmpty(zfb_editText2.getText().toString().trim())) {
					ToastUtil.showLongMsg("支付宝消费金额不能为空");
					return;
				}
				if (StringUtils.isEmpty(zfb_editText3.getText().toString().trim())) {
					ToastUtil.showLongMsg("支付宝消费立减金额不能为空");
					return;
				}
				if (Integer.parseInt(zfb_editText2.getText().toString().trim()) <= 0) {
					ToastUtil.showLongMsg("支付宝消费金额输入大于0的数");
					return;
				}
				if (Integer.parseInt(zfb_editText3.getText().toString().trim()) <= 0) {
					ToastUtil.showLongMsg("支付宝消费立减金额输入大于0的数");
					return;
				}
				// Passes when the threshold is at least the reduction: 200 and 50 give 150 and
				// pass, 50 and 200 give -150 and fail.
				if(Integer.parseInt(zfb_editText2.getText().toString().trim())-
						Integer.parseInt(zfb_editText3.getText().toString().trim())<0){
					ToastUtil.showLongMsg("消费满的金额大于立减金额");
					return;
				}
			}
		}
		
		if (CoreUtil.IS_ONLINE) {
			// Disabled until onPostExecute re-enables it, preventing a second concurrent submit.
			zhekou_tijiao.setClickable(false);
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("正在获取数据");
			progressDialog.show();
			String timestamp = String.valueOf(System.currentTimeMillis());
			ContentTasks task = new ContentTasks(timestamp);
			try {
				AsyncTaskExecutor.executeConcurrently(task, new String[]{""});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}
	

private class ContentTasks extends AsyncTask<String, Void, Success> {
	private String name;

	public ContentTasks(String name) {
		this.name = name;
	}

	@Override
	protected Success doInBackground(String... params) {
		
		List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
		mNameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.updatePreferential"));
		
	    // Posting an id ties the request to the loaded record; a fresh setting sends none.
	    if(setBillsBd !=null){
	    	if(setBillsBd.id !=null){
	    		mNameValuePairs.add(new BasicNameValuePair("id", setBillsBd.id));
	    	}
	    }
		
		mNameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
		// This screen always sends payType "1"; the rest of the request depends on the switch and
		// the checked mode.
		mNameValuePairs.add(new BasicNameValuePair("payType", "1"));
		if (switchOn) {
			mNameValuePairs.add(new BasicNameValuePair("isOpen", "1"));
			if (zfb_radioButton.isChecked()) {// 判断支付宝【折扣】RadioButton的选择状态
				mNameValuePairs.add(new BasicNameValuePair("discount", zfb_editText.getText().toString().trim()));//支付宝折扣率
				mNameValuePairs.add(new BasicNameValuePair("type", "1"));
			}
			// Checked independently of the first radio button. If neither is checked while the
			// switch is on, only isOpen "1" accompanies the common fields.
			if (zfb_radioButton2.isChecked()) {// 判断支付宝【立减】 RadioButton的选择状态
				mNameValuePairs.add(new BasicNameValuePair("orderMoney", zfb_editText2.getText().toString().trim()));//消费满
				mNameValuePairs.add(new BasicNameValuePair("sendMoney", zfb_editText3.getText().toString().trim()));//立减金额
				mNameValuePairs.add(new BasicNameValuePair("type", "2"));
			}
		} else {
			mNameValuePairs.add(new BasicNameValuePair("isOpen", "0"));
		}
		String url = "http://203.0.113.10:7070/api/service?";
		String st = null;
		code = null;
			try {
				st = NetworkService.post(url, mNameValuePairs);
			// A null or empty response skips parsing and leaves code null.
			if (StringUtils.isNotEmpty(st)) {
				Success mSuccess = CoreUtil.getObjectMapper().readValue(st, Success.class);
				if (mSuccess != null) {
					// Kept even for a non-success reply so its text can be shown as the failure
					// toast.
					messages = mSuccess.message;
					code= mSuccess;
				}
			}
		} catch (IOException e) {
			// IO and parse failures are only printed; the method then returns null.
			e.printStackTrace();
		}
		return code;
	}

	@Override
	protected void onPostExecute(Success result) {
		
			// Only a reply whose code equals "000000" counts as success and closes the screen. Any
			// other outcome toasts messages, which is null if nothing was ever parsed.
			if(result != null && "000000".equals(result.code)){
				ToastUtil.showShortMsg("设置成功");
				SetBillPreferenceWz.this.finish();
			}else{
				ToastUtil.showShortMsg(messages);
			}
			// Executed on success and failure alike, restoring the button and closing the dialog.
			zhekou_tijiao.setClickable(true);
			progressDialog.dismiss();
		}
	}
}
