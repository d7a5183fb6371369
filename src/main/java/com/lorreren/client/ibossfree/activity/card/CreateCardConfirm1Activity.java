/*
 * Shows a read-only summary of a discount card definition received as the Parcelable extra
 * "CARDDATA", and on save posts it as a create request from a background task. The save button is
 * disabled while the request runs and re-enabled in onPostExecute. When the server replies with
 * the success code, both this screen and the screen held in CreateCardSubmit1Activity.instance are
 * closed.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确定打折卡
 */
public class CreateCardConfirm1Activity extends BaseActivity{
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.ivTitleName)
	private TextView ivTitleName;
	private CardType.Datas cardData = null;
	@ViewInject(R.id.txt_name)
	private TextView txt_name;
	
	@ViewInject(R.id.txt_initmoney)
	private TextView txt_initmoney;
	
	@ViewInject(R.id.txt_salemoney)
	private TextView txt_salemoney;
	
	@ViewInject(R.id.txt_remark)
	private TextView txt_remark;
	
	@ViewInject(R.id.txt_shiming)
	private TextView txt_shiming;
	
	@ViewInject(R.id.txt_youxiao)
	private TextView txt_youxiao;
	
	@ViewInject(R.id.txt_tuika)
	private TextView txt_tuika;
	@ViewInject(R.id.save_btn)
	private Button save_btn;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_create_confirm1);
		ViewUtils.inject(this);
		// The extra must be present: every following line dereferences cardData, and isRealName
		// and validityType are compared with equals on the field, so they must be non-null too.
		cardData = getIntent().getParcelableExtra(
				"CARDDATA");
		txt_name.setText(cardData.name);
		// The discount is shown as String.valueOf renders it, with a percent sign appended.
		txt_initmoney.setText(String.valueOf(cardData.consumeDiscount)+"%");
		// A sale price of zero or below is labelled as free; positive values get two decimals, for
		// example 12.5 shows as "12.50".
		if(cardData.saleMoney > 0){
			txt_salemoney.setText(String.format("%.2f", cardData.saleMoney));
		}
		else{
			txt_salemoney.setText("免费发放");
		}
		txt_remark.setText(cardData.remark);
		
		// Only "0" and "1" set this label; any other value leaves the layout's default text.
		if(cardData.isRealName.equals("0")){
			txt_shiming.setText("非实名制");
		}
		if(cardData.isRealName.equals("1")){
			txt_shiming.setText("实名制");
		}
		
		// Type "1" is a day count after issue and "2" a fixed end date; anything else is
		// long-term. The same split decides which validity field the request sends.
		if(cardData.validityType.equals("1")){
			txt_youxiao.setText("下发后"+cardData.validityDay+"日内有效");
		}
		else if(cardData.validityType.equals("2")){
			txt_youxiao.setText("有效期至"+TimeUtil.formatDates(cardData.validityEndDay));
		}
		else{
			txt_youxiao.setText("长期有效");
		}
	
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View view){
		finish();
	}

	/**
	 * Taps on the title are bound but do nothing.
	 */
	@OnClick(R.id.ivTitleName)
	public void titleLeftViewClick(View view){
		
	}

	@OnClick(R.id.save_btn)
	public void card1ImgClick(View view){
		// When offline, only a toast is shown and nothing is sent.
		if (CoreUtil.IS_ONLINE) {
			// Disabling the button before starting the task stops a second tap from sending a
			// duplicate create request.
			save_btn.setEnabled(false);
			save_btn.setClickable(false);
			try{
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");		
			}
			catch(Exception e){
				LogUtils.e(e.getMessage(),e);
			}
		} else {
			ToastUtil.showShortMsg("网络异常");
		}	

	}

	/**
	 * Builds and posts the form off the UI thread, then handles the reply on the UI thread. It
	 * reads the outer cardData and save_btn.
	 */
	private class ContentTask extends AsyncTask<String, Integer, String> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... str) {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();	
			formparams.add(new BasicNameValuePair("method",
					"bawo.icard.api.addCardType"));
			// The store id is sent both as storeIds and as creator.
			formparams.add(new BasicNameValuePair("storeIds",BaseApplication.storeId));
			formparams.add(new BasicNameValuePair("creator",BaseApplication.storeId));
			formparams.add(new BasicNameValuePair("name", cardData.name));	
			formparams.add(new BasicNameValuePair("remark", cardData.remark));
			formparams.add(new BasicNameValuePair("isRealName", cardData.isRealName));
			formparams.add(new BasicNameValuePair("sort", cardData.sort));
			formparams.add(new BasicNameValuePair("validityType", cardData.validityType));
			// At most one validity field is added: validityDay only for type "1", and
			// validityEndDay, formatted by TimeUtil, only for type "2".
			if(cardData.validityType.equals("1")){
				formparams.add(new BasicNameValuePair("validityDay", String.valueOf(cardData.validityDay)));
			}
			if(cardData.validityType.equals("2")){
				formparams.add(new BasicNameValuePair("validityEndDay", TimeUtil.formatDates(cardData.validityEndDay)));
			}
			formparams.add(new BasicNameValuePair("consumeDiscount", String.valueOf(cardData.consumeDiscount)));
			formparams.add(new BasicNameValuePair("saleMoney", String.valueOf(cardData.saleMoney)));
			formparams.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			
			return NetworkService.post("http://203.0.113.10:7070/api/service?", formparams);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		
			// A null result skips parsing and goes straight to re-enabling the button.
			if(result != null){
			try {
				if(new JSONObject(result).has("code")){
					// Success requires a "code" field equal to "000000". Any other code, or none,
					// shows nothing and only re-enables save.
					if(new JSONObject(result).getString("code").equals("000000")){
						
						ToastUtil.showLongMsg("打折卡制卡成功");
						finish();
						// This also closes the screen held in CreateCardSubmit1Activity's static
						// instance field, so it goes away together with this one.
						CreateCardSubmit1Activity.instance.finish();
					}
				}
			}
			catch (JSONException e) {
				// Parse errors are only logged; the user sees no message.
				LogUtils.e(e.getMessage(),e);
			}
			catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}
			// Runs for every non-exceptional path, including after finish() on success, so a
			// failed or rejected request leaves the button usable for a retry.
			save_btn.setEnabled(true);
			save_btn.setClickable(true);
		}
		
		
	}
	
}
