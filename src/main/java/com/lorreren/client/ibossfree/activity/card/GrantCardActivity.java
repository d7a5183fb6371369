/*
 * Issues a stored-value card to a customer's phone number, optionally with real-name identity
 * data, after the customer picks a recharge rule. On creation the card type arrives as an intent
 * extra, and a background request loads its full details, including the default recharge rule.
 * When the rule's recharge amount is positive, the grant button opens the payment screen.
 * Otherwise it sends the grant request straight away. When the screen starts again with
 * BaseApplication.ok set, the chosen payment type is turned into a code and the grant request goes
 * out. Phone and identity values pass between these steps through static fields on BSConstants,
 * which are cleared after a successful grant.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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

public class GrantCardActivity extends BaseActivity {
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.txt_reals)
	private TextView txt_reals;
	@ViewInject(R.id.txt1)
	private TextView txt1;
	@ViewInject(R.id.txt2)
	private TextView txt2;
	@ViewInject(R.id.edit_username)
	private EditText edit_username;
	@ViewInject(R.id.edit_identitycard)
	private EditText edit_identitycard;
	@ViewInject(R.id.edit_userphone)
	private EditText edit_userphone;
	@ViewInject(R.id.real_lay)
	private LinearLayout real_lay;
	/**
	 * Card type being issued, first read from the CARDDATA extra and then replaced by the server's
	 * detail data once DetailContentTask succeeds, so later requests and the success screen use
	 * the refreshed copy.
	 */
	private CardType.Datas ds = null;
	private String phone = null;
	private String identityName = null;
	private String identityCard = null;
	/**
	 * Built on the first tap of the rule row and kept, so later taps reuse the same dialog and its
	 * original item list.
	 */
	private AlertDialog dialog;
	/**
	 * Id of the selected recharge rule, sent as the ruleId parameter; set to the first rule by the
	 * detail response, or to the rule picked in the dialog.
	 */
	public String ruleId;
	/**
	 * Recharge amount of the selected rule as text; a positive value sends the user to payment
	 * before the card is granted.
	 */
	public String moneys;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_grant);
		ViewUtils.inject(this);
		// Clears the flag before the first onStart, so a value left from an earlier screen cannot
		// trigger a grant as soon as this screen opens.
		BaseApplication.ok = false;
		ds = getIntent().getParcelableExtra("CARDDATA");
		// 内容获取
		if (CoreUtil.IS_ONLINE) {
			try {
				// The card type id goes to the detail request as its only parameter; the timestamp
				// string only names the task.
				AsyncTaskExecutor.executeConcurrently(new DetailContentTask(String.valueOf(System.currentTimeMillis())),
						ds.id);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("网络异常");
		}
		// 是否实名制
		if (ds.isRealName.equals("0")) {
			real_lay.setVisibility(View.GONE);
			txt_reals.setText("非实名制卡");
		}
		if (ds.isRealName.equals("1")) {
			real_lay.setVisibility(View.VISIBLE);
			txt_reals.setText("实名制卡");
		}
	}

	/**
	 * Payment type code passed as rechargeType; it stays null for grants that need no payment.
	 */
	String rechargeType = null;

	@Override
	protected void onStart() {
		// Runs the grant only when BaseApplication.ok is set, and clears the flag first so the
		// next onStart does not send the same grant again.
		if (BaseApplication.ok) {
			BaseApplication.ok = false;
			// Each of the four payment type strings maps to a code from "0" to "3" in order; any
			// other type leaves the previous value.
			if (BaseApplication.type.equals("Alipay")) {
				rechargeType = "0";
			} else if (BaseApplication.type.equals("Weixin")) {
				rechargeType = "1";
			} else if (BaseApplication.type.equals("Xianjin")) {
				rechargeType = "2";
			} else if (BaseApplication.type.equals("Baidu")) {
				rechargeType = "3";
			}
			if (ds.isRealName.equals("0")) {
				goGrantCard(rechargeType);
			} else if (ds.isRealName.equals("1")) {
				goRealGrantCard(rechargeType);
			}
		}
		super.onStart();
	}

	// 非实名制
	public void goGrantCard(String rechargeType) {
		// Sends the grant for a card without real-name data, using the phone number saved in
		// BSConstants by the grant button.
		if (CoreUtil.IS_ONLINE) {
			try {
				// The order of the arguments must match the params indices read in ContentTask:
				// card type id, phone, rule id, recharge type.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
						ds.id, BSConstants.phone, ruleId, rechargeType);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("网络异常");
		}
	}

	// 实名制
	public void goRealGrantCard(String rechargeType) {
		if (CoreUtil.IS_ONLINE) {
			try {
				// The order must match ContentTask2: card type id, name, identity number, phone,
				// rule id, recharge type.
				AsyncTaskExecutor.executeConcurrently(new ContentTask2(String.valueOf(System.currentTimeMillis())),
						ds.id, BSConstants.identityName, BSConstants.identityCard, BSConstants.phone, ruleId,
						rechargeType);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("网络异常");
		}
	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		this.finish();
	};

	// 充值方式弹出层
	@OnClick(R.id.rule_lay)
	public void ruleLayClick(View v) {
		// Each rule is labelled as recharge amount and bonus with two decimals; for example, 100
		// and 20 give "充100.00送20.00".
		String[] items = new String[ds.rechargeRuleList.size()];
		for (int i = 0; i < ds.rechargeRuleList.size(); i++) {
			CardType.Datas.RechargeRule rr = ds.rechargeRuleList.get(i);
			items[i] = "充" + String.format("%.2f", rr.rechargeMoney) + "送" + String.format("%.2f", rr.sendMoney);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		if (dialog == null) {
			// The themed Builder constructor exists only from API level 11, so older devices get
			// the default dialog theme.
			if (Build.VERSION.SDK_INT >= 11) {
				dialog = new AlertDialog.Builder(GrantCardActivity.this, AlertDialog.THEME_HOLO_LIGHT)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Picking rule index which updates ruleId, both amount labels and
								// moneys together; for 100 plus a 20 bonus, txt1 shows 100.00 and
								// txt2 shows 120.00.
								ruleId = ds.rechargeRuleList.get(which).id;
								CardType.Datas.RechargeRule rr = ds.rechargeRuleList.get(which);
								txt1.setText(String.format("%.2f", rr.rechargeMoney));
								txt2.setText(String.format("%.2f", rr.rechargeMoney + rr.sendMoney));
								moneys = String.valueOf(rr.rechargeMoney);
								dialog.cancel();
							}
						}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				dialog = new AlertDialog.Builder(GrantCardActivity.this).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ruleId = ds.rechargeRuleList.get(which).id;
						CardType.Datas.RechargeRule rr = ds.rechargeRuleList.get(which);
						txt1.setText(String.format("%.2f", rr.rechargeMoney));
						txt2.setText(String.format("%.2f", rr.rechargeMoney + rr.sendMoney));
						moneys = String.valueOf(rr.rechargeMoney);
						dialog.cancel();
					}
				}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		} else {
			dialog.show();
		}
	}

	/**
	 * 卡详情
	 * 
	 * @param v
	 */
	@OnClick(R.id.txt_detail)
	public void DetailViewClick(View v) {
		// Passes the current ds, which is the detail-refreshed copy once the detail request has
		// succeeded.
		startActivity(new Intent(GrantCardActivity.this, GrantCardDetailActivity.class).putExtra("CARDDATA", ds));
	}

	/**
	 * 发放卡
	 * 
	 * @param v
	 */

	@OnClick(R.id.recharge_btn)
	public void rechargeViewClick(View v) {
		// Checks run in a fixed order, and the first one that fails shows its message and stops:
		// phone empty, phone format, rule chosen, then name and identity number for real-name
		// cards.
		if (StringUtils.isEmpty(edit_userphone.getText().toString().trim())) {
			ToastUtil.showShortMsg("手机号码不能为空");
		} else if (!ValidateUtil.isPhoneNumber(edit_userphone.getText().toString().trim())) {
			ToastUtil.showShortMsg("请输入正确手机号码");
		} else {
			// The phone number is stored before the rule check, so it stays in BSConstants even
			// when the rule check fails.
			BSConstants.phone = edit_userphone.getText().toString().trim();

			if (StringUtils.isEmpty(ruleId)) {
				ToastUtil.showShortMsg("充值方式不能为空");
			} else {
				// Name and identity number are required and stored only for real-name cards.
				if (ds.isRealName.equals("1")) {//实名制发卡
					// 姓名
					if (StringUtils.isEmpty(edit_username.getText().toString().trim())) {
						ToastUtil.showShortMsg("姓名不能为空");
					} else {
						BSConstants.identityName = edit_username.getText().toString().trim();
						if (StringUtils.isEmpty(edit_identitycard.getText().toString().trim())) {
							ToastUtil.showShortMsg("身份证号码不能为空");
						} else {
							if (!ValidateUtil.isID(edit_identitycard.getText().toString().trim())) {
								ToastUtil.showShortMsg("身份证号码格式有误");
							} else {
								BSConstants.identityCard = edit_identitycard.getText().toString().trim();
								if(moneys.equals("")&&moneys.equals("0")){
									if (ds.isRealName.equals("0")) {
										goGrantCard(null);
									} else if (ds.isRealName.equals("1")) {
										goRealGrantCard(null);
									}
								}else{
									// A positive amount opens the payment screen with the amount
									// and a FORM of "OUT"; the grant itself then runs from onStart
									// once BaseApplication.ok is set.
									if(Double.parseDouble(moneys)>0){
										startActivity(new Intent(GrantCardActivity.this,PayCenterActivity.class).putExtra("MONEY", moneys).putExtra("FORM", "OUT"));
									}else{
										// With a zero or negative amount the card is granted at
										// once, with no recharge type.
										if (ds.isRealName.equals("0")) {
											goGrantCard(null);
										} else if (ds.isRealName.equals("1")) {
											goRealGrantCard(null);
										}
									}
								}
								
							}
						}
					}
				} else {//非实名发卡
					// The same payment decision as for real-name cards, but without any identity
					// checks.
					if(moneys.equals("")&&moneys.equals("0")){
						if (ds.isRealName.equals("0")) {
							goGrantCard(null);
						} else if (ds.isRealName.equals("1")) {
							goRealGrantCard(null);
						}
					}else{
						if(Double.parseDouble(moneys)>0){
							startActivity(new Intent(GrantCardActivity.this,PayCenterActivity.class).putExtra("MONEY", moneys).putExtra("FORM", "OUT"));
						}else{
							if (ds.isRealName.equals("0")) {
								goGrantCard(null);
							} else if (ds.isRealName.equals("1")) {
								goRealGrantCard(null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the card type details in the background and, on success, installs them as ds along
	 * with the first recharge rule as the default choice.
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
					// Any parse failure is logged and the result stays null, the same as a null
					// network response.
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
			// Only a response whose code is "000000" is applied; otherwise the intent data and the
			// empty labels stay as they are.
			if (result != null && result.code.equals("000000")) {
				ds = result.datas;
				// Assumes the detail data holds at least one recharge rule, because index 0 is
				// read without a check.
				CardType.Datas.RechargeRule rr = ds.rechargeRuleList.get(0);
				ruleId = rr.id;
				txt1.setText(String.format("%.2f", rr.rechargeMoney));
				txt2.setText(String.format("%.2f", rr.rechargeMoney + rr.sendMoney));
				moneys = String.valueOf(rr.rechargeMoney);
				moneys = String.valueOf(rr.rechargeMoney);
			}
		}

	}

	/**
	 * Grant request for a card without real-name data; a null result from the network or the
	 * parser is reported as a failed grant.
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
			nameValuePairs.add(new BasicNameValuePair("ruleId", params[2]));
			// A null recharge type, used for grants that need no payment, leaves the parameter out
			// of the request entirely.
			if (params[3] != null) {
				nameValuePairs.add(new BasicNameValuePair("rechargeType", params[3]));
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
			// On success the static phone and identity values are cleared only after they have
			// been copied into the success screen's intent, and then this screen closes.
			if (result != null && result.code.equals("000000")) {
				ToastUtil.showLongMsg("充值卡发放成功");
				startActivity(new Intent(GrantCardActivity.this, GrantCardSuccessActivity.class)
						.putExtra("CARDDATA", ds).putExtra("phone", BSConstants.phone));
				BaseApplication.ok = false;
				BSConstants.phone = null;
				BSConstants.identityCard = null;
				BSConstants.identityName = null;
				GrantCardActivity.this.finish();
			} else {
				ToastUtil.showLongMsg("充值卡发放失败");
			}
		}
	}

	/**
	 * Grant request for a real-name card, which sends the name and identity number along with the
	 * phone, rule and optional recharge type.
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
			nameValuePairs.add(new BasicNameValuePair("ruleId", params[4]));
			// Index 5 is the recharge type and is left out when null, as in ContentTask.
			if (params[5] != null) {
				nameValuePairs.add(new BasicNameValuePair("rechargeType", params[5]));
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
			// The success screen also receives the name and identity number, which are read from
			// BSConstants before they are cleared.
			if (result != null && result.code.equals("000000")) {
				ToastUtil.showLongMsg("充值卡发放成功");
				startActivity(new Intent(GrantCardActivity.this, GrantCardSuccessActivity.class)
						.putExtra("CARDDATA", ds).putExtra("phone", BSConstants.phone)
						.putExtra("identityName", BSConstants.identityName)
						.putExtra("identityCard", BSConstants.identityCard));
				BaseApplication.ok = false;
				BSConstants.phone = null;
				BSConstants.identityCard = null;
				BSConstants.identityName = null;
				GrantCardActivity.this.finish();
			} else {
				ToastUtil.showLongMsg("充值卡发放失败");
			}
		}
	}

}
