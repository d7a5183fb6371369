/*
 * Lets the user switch on discount settings for three payment groups (zfb, wzf, bd), each set
 * either as a rate or as a spend-and-reduce pair, then checks them and saves them to a server.
 * Three slide switches toggle the panels and the flags bool1 to bool3. preservationClick reads the
 * flags to choose what to check, and ContentTasks reads them to choose what to send. Only when
 * every check passes does the save button get disabled and ContentTasks start; the task posts one
 * request per open group in order and stops at the first failure. onPostExecute closes the screen
 * on success or shows the last message, then re-enables the button.
 */
package com.lorreren.client.ibossfree.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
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
 * 折扣设置
 *
 */
public class PreferenceSettingsActivity extends BaseActivity {

	@ViewInject(R.id.bd_editText)
	private EditText bd_editText;
	@ViewInject(R.id.bd_editText2)
	private EditText bd_editText2;
	@ViewInject(R.id.bd_editText3)
	private EditText bd_editText3;
	@ViewInject(R.id.zfb_editText)
	private EditText zfb_editText;
	@ViewInject(R.id.zfb_editText2)
	private EditText zfb_editText2;
	@ViewInject(R.id.zfb_editText3)
	private EditText zfb_editText3;
	@ViewInject(R.id.wzf_editText)
	private EditText wzf_editText;
	@ViewInject(R.id.wzf_editText2)
	private EditText wzf_editText2;
	@ViewInject(R.id.wzf_editText3)
	private EditText wzf_editText3;
	@ViewInject(R.id.zhekou_tijiao)
	private Button zhekou_tijiao;
	@ViewInject(R.id.zfb_relaty)
	private View zfb_relaty;
	@ViewInject(R.id.wzf_relaty)
	private View wzf_relaty;
	@ViewInject(R.id.bd_relaty)
	private View bd_relaty;
	@ViewInject(R.id.zfb_swit1)
	private SlideSwitch slide1;
	@ViewInject(R.id.wzf_swit1)
	private SlideSwitch slide2;
	@ViewInject(R.id.bd_swit1)
	private SlideSwitch slide3;
	@ViewInject(R.id.zfb_radioGroup)
	private RadioGroup group1;
	@ViewInject(R.id.zfb_radioButton)
	private RadioButton zfb_radioButton;
	@ViewInject(R.id.zfb_radioButton2)
	private RadioButton zfb_radioButton2;
	@ViewInject(R.id.wzf_radioGroup)
	private RadioGroup group2;
	@ViewInject(R.id.wzf_radioButton)
	private RadioButton wzf_radioButton;
	@ViewInject(R.id.wzf_radioButton2)
	private RadioButton wzf_radioButton2;
	@ViewInject(R.id.bd_radioGroup)
	private RadioGroup group3;
	@ViewInject(R.id.bd_radioButton)
	private RadioButton bd_radioButton;
	@ViewInject(R.id.bd_radioButton2)
	private RadioButton bd_radioButton2;
	/**
	 * Each flag mirrors whether its slide switch is open; they start false to match the panels
	 * hidden in onCreate, and they decide which groups are checked and sent.
	 */
	private boolean bool1 = false;
	private boolean bool2 = false;
	private boolean bool3 = false;
	
	/**
	 * Text shown by onPostExecute on failure; doInBackground resets it to the network hint before
	 * each request and replaces it with the server's message when a response parses.
	 */
	String messages;
	/**
	 * Result of the latest request; it is nulled before each one, so an empty or failed response
	 * leaves it null and stops the loop.
	 */
	static Success code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_settings);
		ViewUtils.inject(this);
		// Panels start hidden so what is visible agrees with the false flags until a switch is
		// opened.
		zfb_relaty.setVisibility(View.GONE);
		wzf_relaty.setVisibility(View.GONE);
		bd_relaty.setVisibility(View.GONE);
		// Each listener keeps its panel visibility and its flag in step, so what is shown is what
		// will be checked and saved.
		slide1.setSlideListener(new SlideSwitch.SlideListener() {
				@Override
				public void open() {
					zfb_relaty.setVisibility(View.VISIBLE);
					bool1= true;
				}
				@Override
				public void close() {
					zfb_relaty.setVisibility(View.GONE);
					bool1 = false;
				}
			});
		slide2.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				wzf_relaty.setVisibility(View.VISIBLE);
				bool2 = true;
			}
			@Override
			public void close() {
				wzf_relaty.setVisibility(View.GONE);
				bool2= false;
			}
		});
		slide3.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				bd_relaty.setVisibility(View.VISIBLE);
				bool3 = true;
			}
			@Override
			public void close() {
				bd_relaty.setVisibility(View.GONE);
				bool3 = false;
			}
		});
	}
	//标题左栏点击
	@OnClick(R.id.app_left_corner)
	public void cornerTextClick(View v){
		this.finish();
	}
	//保存
	@OnClick(R.id.zhekou_tijiao)
	public void preservationClick(View v){
		// Nothing is sent unless at least one switch is open.
		if(!bool1 && !bool2 && !bool3){
			ToastUtil.showLongMsg("没有设置折扣");
		}else{
			if(bool1){//支付宝设置折扣率
				// Each open group is checked by whichever radio button is selected: the rate field
				// alone, or both amount fields; if neither button is checked, nothing in that
				// group is checked. The first failed check shows its message and returns without
				// sending.
				if(zfb_radioButton.isChecked()){
					if(StringUtils.isEmpty(zfb_editText.getText().toString().trim())){
						ToastUtil.showLongMsg("支付宝设置折扣率为空");
						return;
					}
					// Empty text is rejected first so parseInt only sees non-empty input; for
					// example "0" or "-5" is refused here while "8" passes.
					if(Integer.parseInt(zfb_editText.getText().toString().trim())<=0){
						ToastUtil.showLongMsg("支付宝设置折扣率输入大于0的数");
						return;
					}
				}
				if(zfb_radioButton2.isChecked()){
					if(StringUtils.isEmpty(zfb_editText2.getText().toString().trim())){
						ToastUtil.showLongMsg("支付宝消费金额不能为空");
						return;
					}
					if(StringUtils.isEmpty(zfb_editText3.getText().toString().trim())){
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
				}
			}
			if(bool2){
				if(wzf_radioButton.isChecked()){
					if(StringUtils.isEmpty(wzf_editText.getText().toString().trim())){
						ToastUtil.showLongMsg("微支付设置折扣率为空");
						return;
					}
					if(Integer.parseInt(wzf_editText.getText().toString().trim())<=0){
						ToastUtil.showLongMsg("微支付设置折扣率输入大于0的数");
						return;
					}
				}
				if(wzf_radioButton2.isChecked()){
					if(StringUtils.isEmpty(wzf_editText2.getText().toString().trim())){
						ToastUtil.showLongMsg("微支付消费金额不能为空");
						return;
					}
					if(StringUtils.isEmpty(wzf_editText3.getText().toString().trim())){
						ToastUtil.showLongMsg("微支付消费立减金额不能为空");
						return;
					}
					if(Integer.parseInt(wzf_editText2.getText().toString().trim())<=0){
						ToastUtil.showLongMsg("微支付消费金额输入大于0的数");
						return;
					}
					if(Integer.parseInt(wzf_editText3.getText().toString().trim())<=0){
						ToastUtil.showLongMsg("微支付消费立减金额输入大于0的数");
						return;
					}
				}
			}
			if(bool3){
				if(bd_radioButton.isChecked()){
					if(StringUtils.isEmpty(bd_editText.getText().toString().trim())){
						ToastUtil.showLongMsg("百度钱包支付设置折扣率为空");
						return;
					}
					if(Integer.parseInt(bd_editText.getText().toString().trim())<=0){
						ToastUtil.showLongMsg("百度钱包支付设置折扣率输入大于0的数");
						return;
					}
				}
				if(bd_radioButton2.isChecked()){
					if(StringUtils.isEmpty(bd_editText2.getText().toString().trim())){
						ToastUtil.showLongMsg("百度钱包支付消费金额不能为空");
						return;
					}
					if(StringUtils.isEmpty(bd_editText3.getText().toString().trim())){
						ToastUtil.showLongMsg("百度钱包支付消费立减金额不能为空");
						return;
					}
					if(Integer.parseInt(bd_editText2.getText().toString().trim())<=0){
						ToastUtil.showLongMsg("百度钱包支付消费金额输入大于0的数");
						return;
					}
					if(Integer.parseInt(bd_editText3.getText().toString().trim())<=0){
						ToastUtil.showLongMsg("百度钱包支付消费立减金额输入大于0的数");
						return;
					}
				}
			}
			if (CoreUtil.IS_ONLINE) {
				try {
					// The button stays disabled until onPostExecute, so a second tap cannot start
					// another save while one is running.
					zhekou_tijiao.setClickable(false);
					// The current time in milliseconds names the task; the empty string is the
					// only execute argument, and doInBackground does not read it.
					AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())),"");
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				ToastUtil.showShortMsg("请检查网络");
			}
		}
	}
	//后台请求
	private class  ContentTasks extends AsyncTask<String, Void, Success> {
		private String name;
		public ContentTasks(String name) {
			this.name = name;
		}

		@Override
		protected Success doInBackground(String... params) {
			//支付宝、微支付、百度钱包各存一次,一次不成功就停
			boolean[] opens = {bool1, bool2, bool3};
			// Index i pairs the same group across the four arrays: flag, payType value, rate
			// button and its three fields.
			String[] payTypes = {"0", "1", "3"};
			RadioButton[] rates = {zfb_radioButton, wzf_radioButton, bd_radioButton};
			EditText[][] values = {{zfb_editText, zfb_editText2, zfb_editText3}, {wzf_editText, wzf_editText2, wzf_editText3}, {bd_editText, bd_editText2, bd_editText3}};
			for (int i = 0; i < 3; i++) {
				if (!opens[i]) continue;
				code = null;
				messages = "请检查网络";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method","bawo.ipos.api.updatePreferential"));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("payType", payTypes[i]));
				nameValuePairs.add(new BasicNameValuePair("isOpen", "1"));
				// With the rate button checked, only the first field is sent, as type 1; otherwise
				// the second and third fields go as the spend amount and the reduction, with type
				// 2.
				if (rates[i].isChecked()) {
					nameValuePairs.add(new BasicNameValuePair("discount", values[i][0].getText().toString().trim()));//折扣率
					nameValuePairs.add(new BasicNameValuePair("type", "1"));
				} else {
					nameValuePairs.add(new BasicNameValuePair("orderMoney", values[i][1].getText().toString().trim()));//消费满
					nameValuePairs.add(new BasicNameValuePair("sendMoney", values[i][2].getText().toString().trim()));//立减金额
					nameValuePairs.add(new BasicNameValuePair("type", "2"));
				}
				try {
					// The post runs on the task's background thread; an IOException is only
					// printed, which leaves code null so the loop breaks below.
					String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
					if(StringUtils.isNotEmpty(st)){
						Success data = CoreUtil.getObjectMapper().readValue(st, Success.class);
						if(data != null){
							messages= data.message;
							code = data;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Groups are saved one after another; for example, with zfb and bd open, a reply
				// for payType 0 whose code is not "000000" means the payType 3 request is never
				// sent. Requests that already succeeded are not undone.
				if (code == null || !"000000".equals(code.code)) break;
			}
			// Returns the last response, so onPostExecute sees success only if every request sent
			// succeeded.
			return code;
		}

		@Override
		protected void onPostExecute(
				Success data) {
			// The screen closes only on a "000000" code; otherwise the toast shows messages, which
			// holds the server's text or the network hint.
			if(data != null && "000000".equals(data.code)){
				finish();
			}else{
				ToastUtil.showShortMsg(messages);
			}
			// Re-enabled in both branches, undoing the disable done before the task started.
			zhekou_tijiao.setClickable(true);
		}
	}
}
