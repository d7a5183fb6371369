/*
 * Issues a discount card of the type passed in the "CARDDATA" extra to a customer's phone number,
 * and for real-name cards also sends a name and ID number. onCreate shows the intent's card data,
 * then DetailContentTask refreshes it from the server and replaces ds and moneys. The confirm
 * button validates input into the static BSConstants fields; a positive price opens
 * PayCenterActivity, otherwise the card is sent at once. After payment, onStart sees
 * BaseApplication.ok, turns BaseApplication.type into a rechargeType and sends the card.
 * ContentTask and ContentTask2 post the send request; on success they open
 * GrantCardSuccess1Activity, clear the shared fields and finish.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.pos.PayCenterActivity;
import com.lorreren.client.ibossfree.config.BSConstants;
import com.lorreren.client.ibossfree.entity.card.CardDetails;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.ibossfree.entity.card.ReleaseCards;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lorreren.client.util.tools.ValidateUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GrantCard1Activity extends BaseActivity {
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.recharge_btn)
	private Button recharge_btn;
	@ViewInject(R.id.txt1)
	private TextView txt1;
	@ViewInject(R.id.txt_reals)
	private TextView txt_reals;
	@ViewInject(R.id.real_lay)
	private LinearLayout real_lay;
	@ViewInject(R.id.edit_userphone)
	private EditText edit_userphone;
	@ViewInject(R.id.edit_username)
	private EditText edit_username;
	@ViewInject(R.id.edit_identitycard)
	private EditText edit_identitycard;
	/**
	 * Card type data that starts as the intent's copy and is replaced wholesale when the detail
	 * request succeeds.
	 */
	private CardType.Datas ds = null;
	/**
	 * Assigned only in onStart from the payment type; stays null for free issues.
	 */
	String rechargeType = null;
	private String phone = null;
	private String identityName = null;
	private String identityCard = null;
	public IntentFilter myIntentFilter;
	/**
	 * The sale price as text from String.valueOf, e.g. 12.5 becomes "12.5" and 0 becomes "0.0";
	 * rechargeViewClick parses it back to pick the flow.
	 */
	public String moneys;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_grant1);
		ViewUtils.inject(this);
		// Clearing the flag here keeps a leftover value from triggering a send in this screen's
		// first onStart, which runs right after onCreate.
		BaseApplication.ok = false;
		ds = getIntent().getParcelableExtra("CARDDATA");
		// When offline, the intent's card data is all the screen has, and it is kept for pricing
		// and sending.
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(new DetailContentTask(String.valueOf(System.currentTimeMillis())),
						ds.id);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("网络异常");
		}
		
		// "0" hides the name and ID inputs and "1" shows them; any other value leaves the layout's
		// default visibility.
		if(ds.isRealName.equals("0")){
			real_lay.setVisibility(View.GONE);
			txt_reals.setText("非实名制卡");
		}
		if(ds.isRealName.equals("1")){
			real_lay.setVisibility(View.VISIBLE);
			txt_reals.setText("实名制卡");
		}
		// Initial price from the intent copy; DetailContentTask may overwrite it with the server's
		// price.
		moneys = String.valueOf(ds.saleMoney);
		if(ds.saleMoney>0){
			recharge_btn.setText("确认付款");
			txt1.setText(String.format("%.2f", ds.saleMoney));
		}else{
			recharge_btn.setText("确认发放");
			txt1.setText("免费发放");
		}
	}

	/**
	 * Sends a non-real-name card using ds.id and the phone stored in BSConstants; a null
	 * rechargeType means the parameter is left out.
	 */
	public void goGrantCard(String rechargeType) {
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
						ds.id, BSConstants.phone, rechargeType);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("网络异常");
		}
	}

	/**
	 * Expects params in the order cardTypeId, phone, rechargeType, matching goGrantCard's call.
	 */
	private class ContentTask extends AsyncTask<String, Integer, ReleaseCards> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected ReleaseCards doInBackground(String... params) {
			ReleaseCards rc = null;
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.sendCard"));
			nameValuePairs.add(new BasicNameValuePair("cardTypeId", params[0]));
			nameValuePairs.add(new BasicNameValuePair("phone", params[1]));
			if (params[2] != null) {
				nameValuePairs.add(new BasicNameValuePair("rechargeType", params[2]));
			}
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			// A null response or any parse error leaves rc null, which onPostExecute reports as a
			// failure.
			if (result != null) {
				try {
					rc = CoreUtil.getObjectMapper().readValue(result, ReleaseCards.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return rc;
		}

		@Override
		protected void onPostExecute(ReleaseCards result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only this exact code string counts as success; any other code shows the failure
				// toast and keeps the entered data.
				if (result.code.equals("000000")) {
					ToastUtil.showLongMsg("折扣卡发放成功");
					// The extras read BSConstants.phone before it is nulled below, so this must
					// stay ahead of the clearing.
					startActivity(new Intent(GrantCard1Activity.this, GrantCardSuccess1Activity.class)
							.putExtra("CARDDATA", ds).putExtra("phone", BSConstants.phone));
					BaseApplication.ok=false;
					// Clearing the shared customer fields keeps a later grant from reusing this
					// customer's phone, name or ID.
					BSConstants.phone = null;
					BSConstants.identityCard=null;
					BSConstants.identityName=null;
					finish();
				} else {
					ToastUtil.showLongMsg("折扣卡发放失败");
				}
			} else {
				ToastUtil.showLongMsg("折扣卡发放失败");
			}
		}
	}

	/**
	 * Real-name variant; params go in the order cardTypeId, name, ID number, phone, rechargeType,
	 * as ContentTask2 reads them.
	 */
	public void goRealGrantCard(String rechargeType) {
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask2(String.valueOf(System.currentTimeMillis())),
						ds.id, BSConstants.identityName, BSConstants.identityCard, BSConstants.phone, rechargeType);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("网络异常");
		}
	}

	/**
	 * Same request and result handling as ContentTask, with identityName and identityCard added at
	 * params 1 and 2.
	 */
	private class ContentTask2 extends AsyncTask<String, Integer, ReleaseCards> {
		private String name;

		public ContentTask2(String name) {
			this.name = name;
		}

		@Override
		protected ReleaseCards doInBackground(String... params) {
			ReleaseCards rc = null;
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.sendCard"));
			nameValuePairs.add(new BasicNameValuePair("cardTypeId", params[0]));
			nameValuePairs.add(new BasicNameValuePair("identityName", params[1]));
			nameValuePairs.add(new BasicNameValuePair("identityCard", params[2]));
			nameValuePairs.add(new BasicNameValuePair("phone", params[3]));
			if (params[4] != null) {
				nameValuePairs.add(new BasicNameValuePair("rechargeType", params[4]));
			}
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					rc = CoreUtil.getObjectMapper().readValue(result, ReleaseCards.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return rc;
		}

		@Override
		protected void onPostExecute(ReleaseCards result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.code.equals("000000")) {
					ToastUtil.showLongMsg("折扣卡发放成功");
					// Copies all three customer fields into the extras before they are cleared
					// below.
					startActivity(new Intent(GrantCard1Activity.this, GrantCardSuccess1Activity.class)
							.putExtra("CARDDATA", ds).putExtra("phone", BSConstants.phone).putExtra("identityName",
									BSConstants.identityName).putExtra("identityCard", BSConstants.identityCard));
					BaseApplication.ok=false;
					BSConstants.phone = null;
					BSConstants.identityCard=null;
					BSConstants.identityName=null;
					finish();
				} else {
					ToastUtil.showLongMsg("折扣卡发放失败");
				}
			} else {
				ToastUtil.showLongMsg("折扣卡发放失败");
			}
		}
	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		finish();
	}

	@OnClick(R.id.recharge_btn)
	public void rechargeViewClick(View v) {
		// Phone checks come first; the phone is stored in BSConstants even if the real-name checks
		// below then fail.
		if (StringUtils.isEmpty(edit_userphone.getText().toString().trim())) {
			ToastUtil.showShortMsg("手机号码不能为空");
		} else if (!ValidateUtil.isPhoneNumber(edit_userphone.getText().toString().trim())) {
			ToastUtil.showShortMsg("请输入正确手机号码");
		} else {
			BSConstants.phone = edit_userphone.getText().toString().trim();
			// The name is saved before the ID number is checked, so a bad ID returns with the name
			// already stored.
			if(ds.isRealName.equals("1")){
				if (StringUtils.isEmpty(edit_username.getText().toString().trim())) {
					ToastUtil.showShortMsg("姓名不能为空");
					return;
				}else{
					BSConstants.identityName = edit_username.getText().toString().trim();
				}
				if (StringUtils.isEmpty(edit_identitycard.getText().toString().trim())) {
					ToastUtil.showShortMsg("身份证号码不能为空");
					return;
				} else if (!ValidateUtil.isID(edit_identitycard.getText().toString().trim())) {
					ToastUtil.showShortMsg("身份证号码格式有误");
					return;
				}else{
					BSConstants.identityCard = edit_identitycard.getText().toString().trim();
				}
			}
			
			if(moneys.equals("")&&moneys.equals("0")){
				if(ds.isRealName.equals("0")){
					goGrantCard(null);
				}else if(ds.isRealName.equals("1")){
					goRealGrantCard(null);
				}
			}else if(Double.parseDouble(moneys)>0){
				startActivity(new Intent(this,PayCenterActivity.class).putExtra("MONEY", moneys).putExtra("FORM", "OUT"));
			}else{
				if(ds.isRealName.equals("0")){
					goGrantCard(null);
				}else if(ds.isRealName.equals("1")){
					goRealGrantCard(null);
				}
			}
		}
	}

	@OnClick(R.id.card_lay)
	public void DetailViewClick(View v) {
		// Passes the current ds, so after a successful detail fetch the detail screen gets the
		// server data.
		startActivity(new Intent(this,GrantCardDetail1Activity.class).putExtra("CARDDATA", ds));
	}

	// After a successful payment, issue the card with the payment type that was used
	@Override
	protected void onStart() {
		if(BaseApplication.ok){
			// Reset before sending so returning to this screen again does not send the card a
			// second time.
			BaseApplication.ok=false;
			// Maps Alipay to "0", Weixin to "1", Xianjin to "2" and Baidu to "3"; any other type
			// leaves rechargeType at its previous value, null on the first payment.
			if(BaseApplication.type.equals("Alipay")){
				rechargeType="0";
			}else if(BaseApplication.type.equals("Weixin")){
				rechargeType="1";
			}else if(BaseApplication.type.equals("Xianjin")){
				rechargeType="2";
			}else if(BaseApplication.type.equals("Baidu")){
				rechargeType="3";
			}
			// The customer fields used by the send were stored in BSConstants by rechargeViewClick
			// before the payment screen opened.
			if(ds.isRealName.equals("0")){
				goGrantCard(rechargeType);
			}else if(ds.isRealName.equals("1")){
				goRealGrantCard(rechargeType);
			}
		}
		super.onStart();
	}

	/**
	 * Fetches the full card type by id, given as params[0], to refresh the price and real-name
	 * data shown here.
	 */
	private class DetailContentTask extends AsyncTask<String, Integer, CardDetails> {
		private String name;

		public DetailContentTask(String name) {
			this.name = name;
		}

		@Override
		protected CardDetails doInBackground(String... params) {
			CardDetails cd = null;
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.getCardTypeDetail"));
			nameValuePairs.add(new BasicNameValuePair("cardTypeId", params[0]));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					cd = CoreUtil.getObjectMapper().readValue(result, CardDetails.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return cd;
		}

		@Override
		protected void onPostExecute(CardDetails result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.code.equals("000000")) {
					// Replacing ds means later sends, the success screen and the detail screen all
					// use the server's card data.
					ds = result.datas;
					// Recomputing moneys makes rechargeViewClick choose between payment and a
					// direct send by the server's price instead of the intent's.
					moneys=String.valueOf(ds.saleMoney);
					if(ds.saleMoney>0){
						txt1.setText(String.format("%.2f", ds.saleMoney));
					}else{
						txt1.setText("免费发放");
					}
				}
			}
		}
	}
}
