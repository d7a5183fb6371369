/*
 * Takes a cash payment for a point-of-sale order by chaining background requests to a single
 * service endpoint. On submit, if no total order arrived in the intent, PayOrderBTask creates one
 * and its success starts PayM2Task; otherwise PayM2Task starts at once. A successful PayM2Task
 * broadcasts the result and starts PayOrderSTask, whose success closes the screen. When the scan
 * info carries flagOK "OK", PayMTask also posts a card or coupon consumption alongside PayM2Task.
 * The tasks share the activity fields, the static store, merchant and admin values in
 * BaseApplication, and the loading dialog.
 */
package com.lorreren.client.ibossfree.activity.pos;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.pos.MSCode;
import com.lorreren.client.ibossfree.entity.pos.PosOrders;
import com.lorreren.client.ibossfree.entity.pos.PosOrdersS;
import com.lorreren.client.ibossfree.entity.pos.SellOK;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.multithread.ThreadUtils;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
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
 * @类描述：现金支付
 */
public class PayCashActivity extends BaseActivity {
	/**
	 * The view fields below stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.money_txt)
	private TextView money_txt;
	@ViewInject(R.id.submit_btn)
	private Button submit_btn;
	@ViewInject(R.id.txt_tips)
	private TextView txt_tips;
	protected final Handler mHandler = ThreadUtils.getMainThreadHandler();
	/**
	 * Amount from the MONEY extra; it is displayed and sent as totalFee when the cash trade is
	 * saved.
	 */
	public String moneys = null;
	/**
	 * Scan info from the SCANINFOS extra; only when its flagOK is "OK" is the card or coupon
	 * consumption sent.
	 */
	public SellOK so = null;
	/**
	 * Total order; null means none exists yet, and PayOrderBTask fills it from the server reply.
	 */
	public PosOrders.IposTotalOrder pto = null;
	/**
	 * Sent as totalOrderCost when a new total order is created; it falls back to moneys when the
	 * INITIALAMOUNT extra is absent.
	 */
	public String InitialAmount = null;
	/**
	 * Non-empty when the screen was opened from PayCenter1Activity, which passes "YES"; submit
	 * then finishes that screen too.
	 */
	public String flag;
	private BSUser mBSUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pay_cash);
		// Must run before any view field is used, or the setText calls below would fail on null
		// views.
		ViewUtils.inject(this);
		mBSUser = BSUser.getInstance(this);
		// Local properties are read first so the merchant and store ids copied into
		// BaseApplication are current; every task reads them from there.
		mBSUser.readLocalProperties(this);
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;

		pto = getIntent().getParcelableExtra("POSORDERS");
		moneys = getIntent().getStringExtra("MONEY");
		InitialAmount = getIntent().getStringExtra("INITIALAMOUNT");
		// For example, MONEY "20.00" with no INITIALAMOUNT leaves both amounts at "20.00".
		if (InitialAmount == null) {
			InitialAmount = moneys;
		}
		flag = getIntent().getStringExtra("EXTRA");
		submit_btn.setVisibility(View.VISIBLE);
		so = getIntent().getParcelableExtra("SCANINFOS");
		// Each task dismisses this dialog in onPostExecute, so whichever task finishes first hides
		// it.
		loading = new LoadingProcessDialog(this);
		money_txt.setText("￥ " + moneys);
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}

	// 提交
	@OnClick(R.id.submit_btn)
	public void submitViewClick(View v) {
		// Blocks a second submit while the tasks run; nothing in this class makes the button
		// clickable again.
		submit_btn.setClickable(false);
		// Earlier payment screens are finished here, so going back after submit does not return to
		// them.
		PayCenterActivity.instance.finish();
		if (StringUtils.isNotEmpty(flag)) {
			PayCenter1Activity.instance.finish();
		}
		// The stored type is read later by PayM2Task and sent as the paytype extra of the success
		// broadcast.
		BaseApplication.type = "Xianjin";
		// With no order, only PayOrderBTask starts here; it starts the cash save and the
		// consumption itself once the order exists.
		if (pto == null) {// 尚无交易订单，先生成订单
			if (CoreUtil.IS_ONLINE) {
				try {
					AsyncTaskExecutor.executeConcurrently(new PayOrderBTask(
							String.valueOf(System.currentTimeMillis())),
							new Void[0]);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				NetworkHttpUtils.showNetworkDialog(PayCashActivity.this);
			}
		} else {
			// With an order present, the cash save and, if flagged, the consumption are both
			// started without waiting for each other, so their finishing order is not fixed.
			if (CoreUtil.IS_ONLINE) {
				try {
					AsyncTaskExecutor.executeConcurrently(new PayM2Task(
							String.valueOf(System.currentTimeMillis())),
							new Void[0]);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				NetworkHttpUtils.showNetworkDialog(PayCashActivity.this);
			}
			// Null scan info, an empty flagOK or any value other than "OK" skips the consumption.
			if (so != null && StringUtils.isNotEmpty(so.flagOK)
					&& so.flagOK.equals("OK")) {
				if (CoreUtil.IS_ONLINE) {
					if (loading != null) {
						loading.show();
					}
					try {
						AsyncTaskExecutor.executeConcurrently(new PayMTask(
								String.valueOf(System.currentTimeMillis())),
								new Void[0]);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					NetworkHttpUtils.showNetworkDialog(PayCashActivity.this);
				}
			}
		}
	}

	// 保存现金交易
	private class PayM2Task extends AsyncTask<Void, Integer, MSCode> {
		private String name;

		public PayM2Task(String name) {
			this.name = name;
		}

		/**
		 * Posts the cash trade for pto's serial number; returns null when there is no response or
		 * the reply cannot be parsed into MSCode.
		 */
		@Override
		protected MSCode doInBackground(Void... params) {
			MSCode vc = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ipos.api.tradeGeneral.saveIposBargain"));
			nameValuePairs.add(new BasicNameValuePair("storeId",
					BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",
					pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("adminName",
					BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("totalFee", moneys));
			nameValuePairs.add(new BasicNameValuePair("otherpayType", "5"));
			// The deviceId parameter is added only when the configured scan gear matches this one
			// value; other devices omit it.
			if (mBSUser.scanGear.equals("urovo")) {
				nameValuePairs.add(new BasicNameValuePair("deviceId",
						BaseApplication.getDeviceId_2()));
			}
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?",
					nameValuePairs);
			if (null != result) {
				try {
					vc = CoreUtil.getObjectMapper().readValue(result,
							MSCode.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return vc;
		}

		@Override
		protected void onPostExecute(final MSCode result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			// A null result, from a network or parse failure, ends the chain with no message and
			// the button still unclickable.
			if (result != null) {
				// Only code "000000" counts as success; any other code shows the server message
				// and stops the chain.
				if (result.code.equals("000000")) {
					BaseApplication.ok = true;
					Intent i = new Intent("com.lorreren.client.ipos");
					i.addCategory("receiver");
					// The ordered broadcast is limited to receivers holding the named permission
					// and carries the pay type set on submit plus "success".
					BaseApplication.getInstance()
							.sendOrderedBroadcast(
									i.putExtra("paytype", BaseApplication.type).putExtra(
											"paystate", "success"),
									"com.lorreren.client.ipos");
					// The order status update is sent only after the trade is saved, so the order
					// is never marked done for an unsaved trade.
					if (CoreUtil.IS_ONLINE) {
						try {
							AsyncTaskExecutor
									.executeConcurrently(new PayOrderSTask(
											String.valueOf(System
													.currentTimeMillis())),
											new Void[0]);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						NetworkHttpUtils
								.showNetworkDialog(PayCashActivity.this);
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}

	}

	// 交易订单状态更新
	private class PayOrderSTask extends AsyncTask<Void, Integer, PosOrdersS> {
		private String name;

		public PayOrderSTask(String name) {
			this.name = name;
		}

		/**
		 * Asks the server to update the total order identified by pto's serial number; returns
		 * null on no response or a parse failure.
		 */
		@Override
		protected PosOrdersS doInBackground(Void... params) {
			PosOrdersS pos = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ipos.api.tradeGeneral.updateIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("storeId",
					BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",
					pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("adminName",
					BaseApplication.adminName));
			if (mBSUser.scanGear.equals("urovo")) {
				nameValuePairs.add(new BasicNameValuePair("deviceId",
						BaseApplication.getDeviceId_2()));
			}
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?",
					nameValuePairs);
			if (null != result) {
				try {
					pos = CoreUtil.getObjectMapper().readValue(result,
							PosOrdersS.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return pos;
		}

		@Override
		protected void onPostExecute(final PosOrdersS result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					// The screen closes only when data is "SUCCESS"; code "000000" with any other
					// data leaves it open with no message.
					if (result.data.equals("SUCCESS")) {
						txt_tips.setText("现金支付成功");
						submit_btn.setVisibility(View.GONE);
						finish();
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}

	}

	// 会员卡、优惠券消费
	private class PayMTask extends AsyncTask<Void, Integer, MSCode> {
		private String name;

		public PayMTask(String name) {
			this.name = name;
		}

		/**
		 * Builds the consumption request from the scan info: one card or coupon parameter chosen
		 * by payway, plus the score card whenever one is set.
		 */
		@Override
		protected MSCode doInBackground(Void... params) {
			MSCode vc = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.icard.api.consume"));
			nameValuePairs.add(new BasicNameValuePair("storeId",
					BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",
					pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("adminName",
					BaseApplication.adminName));
			// The consumed amount comes from the scan info, not from moneys.
			nameValuePairs.add(new BasicNameValuePair("money", so.moneys));
			if (mBSUser.scanGear.equals("urovo")) {
				nameValuePairs.add(new BasicNameValuePair("deviceId",
						BaseApplication.getDeviceId_2()));
			}
			// Payways "c1" and "c4" both fill consumeCardId, from different fields; an empty id
			// adds nothing.
			if (so.payway.equals("c1")) {
				if (StringUtils.isNotEmpty(so.c1str)) {
					nameValuePairs.add(new BasicNameValuePair("consumeCardId",
							so.c1str));
				}
			}
			if (so.payway.equals("c2")) {
				if (StringUtils.isNotEmpty(so.c2str)) {
					nameValuePairs.add(new BasicNameValuePair("discountCardId",
							so.c2str));
				}
			}
			// The score card is added whatever the payway is, as long as its id is not empty.
			if (StringUtils.isNotEmpty(so.c3str)) {
				nameValuePairs.add(new BasicNameValuePair("scoreCardId",
						so.c3str));
			}
			if (so.payway.equals("c4")) {
				if (StringUtils.isNotEmpty(so.c4str)) {
					nameValuePairs.add(new BasicNameValuePair("consumeCardId",
							so.c4str));
				}
			}
			// Joins the coupon ids with commas and none trailing: for a list of 3, a comma follows
			// indexes 0 and 1 only, giving "a,b,c".
			if (so.payway.equals("p2")) {
				if (null != so.p2list && so.p2list.size() > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < so.p2list.size(); i++) {
						sb.append(so.p2list.get(i));
						if (i != so.p2list.size() - 1) {
							sb.append(",");
						}
					}
					nameValuePairs.add(new BasicNameValuePair(
							"voucherIcouponIds", sb.toString()));
				}
			}
			if (so.payway.equals("p3")) {
				if (StringUtils.isNotEmpty(so.p3str)) {
					nameValuePairs.add(new BasicNameValuePair(
							"discountIcouponId", so.p3str));
				}
			}
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?",
					nameValuePairs);
			if (null != result) {
				try {
					vc = CoreUtil.getObjectMapper().readValue(result,
							MSCode.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return vc;
		}

		@Override
		protected void onPostExecute(final MSCode result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				// Both branches show the server message, so success and failure differ only in its
				// text; a null result shows nothing.
				if (result.code.equals("000000")) {
					ToastUtil.showLongMsg(result.message);
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}

	}

	// 生成交易订单号
	private class PayOrderBTask extends AsyncTask<Void, Integer, PosOrders> {
		private String name;

		public PayOrderBTask(String name) {
			this.name = name;
		}

		/**
		 * Creates a total order for InitialAmount; returns null on no response or on any exception
		 * while parsing.
		 */
		@Override
		protected PosOrders doInBackground(Void... params) {
			PosOrders po = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ipos.api.tradeGeneral.saveIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("storeId",
					BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("adminName",
					BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "0"));
			nameValuePairs.add(new BasicNameValuePair("adminName",
					BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("totalOrderCost",
					InitialAmount));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?",
					nameValuePairs);
			if (null != result) {
				try {
					po = CoreUtil.getObjectMapper().readValue(result,
							PosOrders.class);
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
			return po;
		}

		@Override
		protected void onPostExecute(final PosOrders result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					// pto is replaced only when the reply carries an order; otherwise the value
					// from before is kept.
					if (result.iposTotalOrder != null) {
						pto = result.iposTotalOrder;
					}
					// Starting the cash save and the consumption here, after pto is set, means
					// both send the new order's serial number.
					if (CoreUtil.IS_ONLINE) {
						try {
							AsyncTaskExecutor
									.executeConcurrently(new PayM2Task(
											String.valueOf(System
													.currentTimeMillis())),
											new Void[0]);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						NetworkHttpUtils
								.showNetworkDialog(PayCashActivity.this);
					}
					if (so != null && StringUtils.isNotEmpty(so.flagOK)
							&& so.flagOK.equals("OK")) {
						if (CoreUtil.IS_ONLINE) {
							if (loading != null) {
								loading.show();
							}
							try {
								AsyncTaskExecutor.executeConcurrently(
										new PayMTask(String.valueOf(System
												.currentTimeMillis())),
										new Void[0]);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							NetworkHttpUtils
									.showNetworkDialog(PayCashActivity.this);
						}
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}

	}
}
