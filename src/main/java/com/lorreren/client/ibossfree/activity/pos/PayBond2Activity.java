/*
 * Runs the coupon-and-card step of a point-of-sale checkout: it creates a server-side total order
 * for the amount passed in, listens for hardware scanner broadcasts, looks each scanned code up on
 * the server and applies the returned voucher, discount coupon or card to a running balance shown
 * on screen. moneys and dmoneys keep the original amount, while dgomoneys and gomoneys hold what
 * is left after each accepted item; payway records the one payment type in use, and c3str holds an
 * optional score card beside it. The submit button does one of three things: it goes straight to
 * the next payment screen with the SellOK record, asks the server to price the selection first,
 * or, once the balance reaches zero, asks the server to consume the cards and coupons and then
 * updates the total order. Each network call runs in an AsyncTask whose onPostExecute updates the
 * UI on the main thread. The local scan cache is cleared on entry, on leaving and after each
 * successful server check.
 */
package com.lorreren.client.ibossfree.activity.pos;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.db.DbService;
import com.lorreren.client.ibossfree.entity.pos.MSCode;
import com.lorreren.client.ibossfree.entity.pos.PosOrders;
import com.lorreren.client.ibossfree.entity.pos.PosOrdersS;
import com.lorreren.client.ibossfree.entity.pos.ScanCode;
import com.lorreren.client.ibossfree.entity.pos.SellOK;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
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

public class PayBond2Activity extends BaseActivity
{
	/**
	 * Original order amount as received in the "MONEY" extra; it is sent unchanged as "money" to
	 * both validation tasks, not the reduced balance.
	 */
	public String moneys = null;

	/**
	 * Remaining amount after applied items, formatted with two decimals (or "0.00" once covered);
	 * shown in paybalance_txt and forwarded as "MONEY" to the next screen.
	 */
	public String gomoneys = null;

	@ViewInject(R.id.app_left_corner)
	private View leftView;

	@ViewInject(R.id.money_txt)
	private TextView money_txt;

	@ViewInject(R.id.paybalance_txt)
	private TextView paybalance_txt;

	@ViewInject(R.id.submits_btn)
	private TextView submits_btn;

	@ViewInject(R.id.listview)
	private ListView listview;

	/**
	 * List footer inflated from its own layout; it stays hidden until the first successful scan
	 * lookup.
	 */
	private View mView;

	private PayBondAdapter adapter;

	/**
	 * Running remaining balance as a double; each accepted voucher or card subtracts from it and
	 * each discount multiplies it, so the effects stack in scan order.
	 */
	public double dgomoneys = 0.0;

	/**
	 * Mirror of dgomoneys, reassigned right after every change; the sign test that chooses between
	 * formatting and "0.00" reads this copy.
	 */
	public double dgomoneys2 = 0.0;

	/**
	 * Parsed original amount, used as the threshold for a coupon's minimum spend; it stays 0.0 if
	 * "MONEY" cannot be parsed.
	 */
	public double dmoneys = 0.0;

	// 行间动画
	TranslateAnimation translateAnimation1;

	TranslateAnimation translateAnimation2;

	TranslateAnimation translateAnimation3;

	TranslateAnimation translateAnimation4;

	// 是否直接确认订单
	public Boolean ConfirmOrderFlag;

	/**
	 * Broadcast action the scanner sends; the receiver is registered for it in onCreate and again
	 * after every ScanTask lookup.
	 */
	public static final String SCAN_ACTION = "urovo.rcv.message";

	/**
	 * Extra key under which the SellOK record travels to PayCenter1Activity.
	 */
	public static final String SCANINFOS = "SCANINFOS";

	/**
	 * Intent extra holding the raw scanned bytes, read by scanReceiver.
	 */
	public static final String BAROCODE = "barocode";

	/**
	 * Intent extra giving how many of those bytes are valid.
	 */
	public static final String LENGTH = "length";

	public static final String SCAN_NEW = "/etc/Scan_new.ogg";

	// 消息监听
	private BroadcastReceiver mScanDataReceiver;

	// 没有支付方式
	private String payway = null;

	// 来自扫描的多张代金券
	public ArrayList<String> p2list = new ArrayList<String>();

	// 折扣券付款
	public String p3str;

	// 充值卡付款
	public String c1str;

	// 折扣卡付款
	public String c2str;

	// 积分卡付款
	public String c3str;

	// 消费卡付款
	public String c4str;

	/**
	 * Collects the chosen payment data (amount, card and coupon ids, payway, flagOK); it is sent
	 * as a Serializable/Parcelable extra under SCANINFOS.
	 */
	public SellOK so = null;

	// 扫描数据
	public ArrayList<ScanCode.ScanData> scList;

	/**
	 * Server total order returned by PayOrderBTask; it stays null until that call succeeds, and
	 * ContentOKTask and PayOrderSTask read its serial number.
	 */
	public PosOrders.IposTotalOrder pto = null;

	/**
	 * Untouched copy of the incoming amount, sent as totalOrderCost when the order is created and
	 * forwarded as "INITIALAMOUNT".
	 */
	public String InitialAmount = null;

	/**
	 * Sets up the screen. It starts order creation, parses the amount, registers the scan receiver
	 * and attaches the list adapter; the receiver and adapter must exist before any scan broadcast
	 * arrives.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_bond2);

		ViewUtils.inject(this);
		// Inflated with a null parent, hence the lint suppression; it needs its own inject call so
		// any annotated views inside the footer are bound.
		mView = getLayoutInflater().inflate(R.layout.list_footer, null);
		ViewUtils.inject(this, mView);
		// 获取金额
		moneys = getIntent().getStringExtra("MONEY");
		// Kept before any arithmetic so the server order and the next screen always see the amount
		// as first received.
		InitialAmount = moneys;
		// 进行订单提交
		if (pto == null)
		{
			// pto is null on every fresh instance, so the order is created each time the screen
			// opens, but only when online; offline, the network dialog is shown instead and pto
			// stays null.
			if (CoreUtil.IS_ONLINE)
			{
				// 异步线程请求数据源
				try
				{
					// The timestamp string only names the task; it plays no part in the request.
					AsyncTaskExecutor.executeConcurrently(new PayOrderBTask(String.valueOf(System.currentTimeMillis())));
				}
				catch (Exception e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
			else
			{
				// 网络检查的简洁实现代码
				NetworkHttpUtils.showNetworkDialog(PayBond2Activity.this);
			}
		}
		// 清空数据库扫描
		DbService.getInstance(this).deleteAllScanData();
		// Starts in the "go to pay" mode; ScanTask sets this to true once the balance reaches zero
		// or below.
		ConfirmOrderFlag = false;
		// A fresh record per screen, so selections from an earlier visit are never carried over.
		so = new SellOK();
		// 计算金额
		gomoneys = moneys;
		// If "MONEY" is missing or not numeric, the exception is logged and all three doubles stay
		// 0.0, while the text views still show the raw string.
		try
		{
			dmoneys = Double.parseDouble(moneys);
			dgomoneys = dmoneys;
			dgomoneys2 = dmoneys;
		}
		catch (Exception e)
		{
			LogUtils.e(e.getMessage(), e);
		}
		money_txt.setText("￥ " + moneys);
		paybalance_txt.setText("￥ " + gomoneys);
		submits_btn.setText("去支付");
		// 进度条初始化
		loading = new LoadingProcessDialog(this);
		// Handles one scanner broadcast: it decodes the code, vibrates, and if the code is
		// non-empty and the device is online, starts a server lookup.
		mScanDataReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				ScanManager mScanManager = new ScanManager();
				// The ScanManager instance is created but never used by scanReceiver; only the
				// intent extras are read.
				String codeNum = scanReceiver(mScanManager, intent);
				// 开始震动间隔0.2秒
				vibrate();
				// 查询虚拟卡和优惠卡券
				if (StringUtils.isNotEmpty(codeNum))
				{
					if (CoreUtil.IS_ONLINE)
					{
						if (loading != null)
						{
							loading.show();
						}

						// 异步线程请求数据源
						try
						{
							// The scanned text is passed as params[0] and sent as the "qrcode"
							// field.
							AsyncTaskExecutor.executeConcurrently(new ScanTask(String.valueOf(System.currentTimeMillis())),
									new String[] { codeNum });
						}
						catch (Exception e)
						{
							LogUtils.e(e.getMessage(), e);
						}
						// 卸载扫描器
						if (mScanDataReceiver != null)
						{
							try
							{
								// Unregistering while a lookup is running makes further scans be
								// ignored until ScanTask.onPostExecute registers again, so only
								// one lookup is in flight at a time; on the offline path the
								// receiver stays registered.
								unregisterReceiver(mScanDataReceiver);
							}
							catch (Exception e)
							{
								LogUtils.e(e.getMessage(), e);
							}
						}
					}
					else
					{
						// 网络检查的简洁实现代码
						NetworkHttpUtils.showNetworkDialog(PayBond2Activity.this);
					}
				}
			}
		};
		// 注册扫描器
		IntentFilter scanDataIntentFilter = new IntentFilter();
		scanDataIntentFilter.addAction(SCAN_ACTION);
		// This registration is later undone by the first scan, by finish or by onDestroy; repeated
		// unregister failures are caught and logged in each place.
		registerReceiver(mScanDataReceiver, scanDataIntentFilter);
		// 安装底部
		mView.setVisibility(View.GONE);
		// Added hidden so the list starts without a footer; ScanTask makes it visible after a
		// successful lookup.
		listview.addFooterView(mView);
		// Must be created before the adapter is set, because getCount reads scList right away.
		scList = new ArrayList<ScanCode.ScanData>();
		adapter = new PayBondAdapter();
		listview.setAdapter(adapter);
	}

	/**
	 * Handles the submit button in three ways, chosen by payway and ConfirmOrderFlag; all of them
	 * require the online flag, otherwise only a toast is shown.
	 */
	@OnClick(R.id.submits_btn)
	public void submitsBtnClick(View v)
	{
		if (CoreUtil.IS_ONLINE)
		{
			// 已有支付方式，验证卡券
			if (StringUtils.isNotEmpty(payway))
			{
				// 进度条显示
				if (loading != null)
				{
					loading.show();
				}
				// 按钮可用
				submits_btn.setEnabled(true);
				submits_btn.setClickable(true);
				// true means the balance is covered, so the cards and coupons are consumed
				// directly; false means the server first prices the selection and the flow moves
				// to the next payment screen.
				if(ConfirmOrderFlag)
				{
					// 验证卡券
					try
					{
						// params are {original amount, ""}; only params[0] is read, as the "money"
						// field.
						AsyncTaskExecutor.executeConcurrently(new ContentOKTask(String.valueOf(System.currentTimeMillis())),
								new String[] { moneys, "" });
					}
					catch (Exception e)
					{
						LogUtils.e(e.getMessage(), e);
					}
				}
				else
				{
					// 验证卡券
					try
					{
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
								new String[] { moneys, "" });
					}
					catch (Exception e)
					{
						LogUtils.e(e.getMessage(), e);
					}
				}
			}
			else
			{
				// 积分卡
				if (StringUtils.isNotEmpty(c3str))
				{
					// Reached when no payment type was chosen but a score card was scanned; the
					// score card alone is recorded as the payment way "c3".
					so.c3str = c3str;
					payway = "c3";
					if (StringUtils.isNotEmpty(moneys))
					{
						so.moneys = moneys;
					}
					// Because payway was just set to "c3", this check and the c2, c4, p2 and p3
					// checks below do not match, so only moneys, c3str, payway and flagOK reach
					// the record.
					if (payway.equals("c1") && StringUtils.isNotEmpty(c1str))
					{
						so.c1str = c1str;
					}
					if (payway.equals("c2") && StringUtils.isNotEmpty(c2str))
					{
						so.c2str = c2str;
					}
					if (payway.equals("c4") && StringUtils.isNotEmpty(c4str))
					{
						so.c4str = c4str;
					}
					if (payway.equals("p2") && p2list.size() > 0)
					{
						so.p2list = new ArrayList<String>(p2list);
					}
					if (payway.equals("p3") && StringUtils.isNotEmpty(p3str))
					{
						so.p3str = p3str;
					}
					if (StringUtils.isNotEmpty(payway))
					{
						so.payway = payway;
					}
					so.flagOK = "OK";
					// Cleared after copying, so a later click with nothing else scanned takes this
					// same branch again.
					payway = null;
				}
				// 清空数据库扫描
				DbService.getInstance(PayBond2Activity.this).deleteAllScanData();
				// Carries the remaining amount, the server order (possibly still null if creation
				// has not finished), the initial amount and the payment record.
				startActivity(new Intent(PayBond2Activity.this, PayCenter1Activity.class)
						.putExtra("MONEY", gomoneys).putExtra("POSORDERS", pto)
						.putExtra("INITIALAMOUNT", InitialAmount).putExtra(SCANINFOS, so));
			}
		}
		else
		{
			// 简洁的网络提示
			ToastUtil.showShortMsg("网络异常");
		}
	}

	/**
	 * Consumes the selected cards and coupons on the server when the balance is already covered;
	 * on success it closes this screen and the parent payment screen and then updates the total
	 * order.
	 */
	private class ContentOKTask extends AsyncTask<String, Integer, MSCode>
	{
		private String name;

		public ContentOKTask(String name)
		{
			this.name = name;
		}

		@Override
		protected MSCode doInBackground(String... params)
		{
			MSCode vc = null;
			// Without a created order there is no serial number to charge against; null makes
			// onPostExecute only dismiss the dialog and re-enable the button.
			if (pto == null)
			{
				return vc;
			}
			// HTTP 请求并解析为实体对象
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.consume"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("money", params[0]));
			// payway is non-empty here because this task starts only from the branch that checks
			// it; at most one of the payway-specific fields is added.
			if (payway.equals("c1") && StringUtils.isNotEmpty(c1str))
			{
				nameValuePairs.add(new BasicNameValuePair("consumeCardId", c1str));
			}
			if (payway.equals("c2") && StringUtils.isNotEmpty(c2str))
			{
				nameValuePairs.add(new BasicNameValuePair("discountCardId", c2str));
			}
			// The score card is added whenever one was scanned, whatever payway holds.
			if (StringUtils.isNotEmpty(c3str))
			{
				nameValuePairs.add(new BasicNameValuePair("scoreCardId", c3str));
			}
			if (payway.equals("c4") && StringUtils.isNotEmpty(c4str))
			{
				nameValuePairs.add(new BasicNameValuePair("consumeCardId", c4str));
			}
			if (payway.equals("p2") && p2list.size() > 0)
			{
				// Joins the voucher ids with commas and no trailing separator, e.g. ["A","B","C"]
				// becomes "A,B,C".
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < p2list.size(); i++)
				{
					sb.append(p2list.get(i));
					if (i != p2list.size() - 1)
					{
						sb.append(",");
					}
				}
				nameValuePairs.add(new BasicNameValuePair("voucherIcouponIds", sb.toString()));
			}
			if (payway.equals("p3") && StringUtils.isNotEmpty(p3str))
			{
				nameValuePairs.add(new BasicNameValuePair("discountIcouponId", p3str));
			}
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
			// A null response or a body that fails to parse leaves vc null, which onPostExecute
			// treats as "do nothing but reset the UI".
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null)
			{
				try
				{
					vc = CoreUtil.getObjectMapper().readValue(result, MSCode.class);
				}
				catch (JsonParseException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (JsonMappingException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (IOException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
			return vc;
		}

		@Override
		protected void onPostExecute(MSCode result)
		{
			super.onPostExecute(result);
			if (loading != null)
			{
				loading.dismiss();
			}
			if (result != null)
			{
				// "000000" is the success code checked by every response handler in this class;
				// any other code shows the server message.
				if (result.code.equals("000000"))
				{
					// 清空数据库扫描
					DbService.getInstance(PayBond2Activity.this).deleteAllScanData();
					// 显示结算成功
					ToastUtil.showLongMsg(result.message);
					// 关闭当前界面
					PayBond2Activity.this.finish();
					// 卸载上级界面
					PayCenterActivity.instance.finish();
					// 提交异步请求结算结果
					if (CoreUtil.IS_ONLINE)
					{
						// 异步线程请求数据源
						try
						{
							// Runs after both screens are asked to finish; the task keeps its own
							// reference to pto, which was non-null for the consume call to have
							// been sent.
							AsyncTaskExecutor
									.executeConcurrently(new PayOrderSTask(String.valueOf(System.currentTimeMillis())), new Void[0]);
						}
						catch (Exception e)
						{
							LogUtils.e(e.getMessage(), e);
						}
					}
					else
					{
						// 网络检查的简洁实现代码
						NetworkHttpUtils.showNetworkDialog(PayBond2Activity.this);
					}
				}
				else
				{
					// Failure leaves every selection and the balance as they were, so the user can
					// retry.
					ToastUtil.showLongMsg(result.message);
				}
			}
			// 恢复按钮
			submits_btn.setEnabled(true);
			submits_btn.setClickable(true);
		}
	}

	/**
	 * Asks the server to price the current selection; on success it fills the SellOK record and
	 * opens PayCenter1Activity with the remaining amount.
	 */
	private class ContentTask extends AsyncTask<String, Integer, MSCode>
	{
		private String name;

		public ContentTask(String name)
		{
			this.name = name;
		}

		@Override
		protected MSCode doInBackground(String... params)
		{
			MSCode vc = null;
			// HTTP 请求并解析为实体对象
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.calculatePrice"));
			nameValuePairs.add(new BasicNameValuePair("money", params[0]));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			if (payway.equals("c1") && StringUtils.isNotEmpty(c1str))
			{
				// flagOK is written from the background thread while the request is built, once
				// per matching payment field; onPostExecute sets it again on success.
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("consumeCardId", c1str));
			}
			if (payway.equals("c2") && StringUtils.isNotEmpty(c2str))
			{
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("discountCardId", c2str));
			}
			if (StringUtils.isNotEmpty(c3str))
			{
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("scoreCardId", c3str));
			}
			if (payway.equals("c4") && StringUtils.isNotEmpty(c4str))
			{
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("consumeCardId", c4str));
			}
			if (payway.equals("p2") && p2list.size() > 0)
			{
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < p2list.size(); i++)
				{
					sb.append(p2list.get(i));
					if (i != p2list.size() - 1)
					{
						sb.append(",");
					}
				}
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("voucherIcouponIds", sb.toString()));
			}
			if (payway.equals("p3") && StringUtils.isNotEmpty(p3str))
			{
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("discountIcouponId", p3str));
			}
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
			// As in ContentOKTask, a null or unparsable response yields null and only resets the
			// dialog and button.
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null)
			{
				try
				{
					vc = CoreUtil.getObjectMapper().readValue(result, MSCode.class);
				}
				catch (JsonParseException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (JsonMappingException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (IOException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
			return vc;
		}

		@Override
		protected void onPostExecute(MSCode result)
		{
			super.onPostExecute(result);
			if (loading != null)
			{
				loading.dismiss();
			}
			if (result != null)
			{
				// On success the record is filled from the fields as they are now; the server's
				// pricing result itself is not read beyond the code.
				if (result.code.equals("000000"))
				{
					// 清空数据库扫描
					DbService.getInstance(PayBond2Activity.this).deleteAllScanData();
					// The original amount, not the reduced one, is stored as so.moneys; the
					// reduced one travels separately as "MONEY".
					if (StringUtils.isNotEmpty(moneys))
					{
						so.moneys = moneys;
					}
					if (payway.equals("c1") && StringUtils.isNotEmpty(c1str))
					{
						so.c1str = c1str;
					}
					if (payway.equals("c2") && StringUtils.isNotEmpty(c2str))
					{
						so.c2str = c2str;
					}
					if (StringUtils.isNotEmpty(c3str))
					{
						so.c3str = c3str;
					}
					if (payway.equals("c4") && StringUtils.isNotEmpty(c4str))
					{
						so.c4str = c4str;
					}
					if (payway.equals("p2") && p2list.size() > 0)
					{
						so.p2list = new ArrayList<String>(p2list);
					}
					if (payway.equals("p3") && StringUtils.isNotEmpty(p3str))
					{
						so.p3str = p3str;
					}
					if (StringUtils.isNotEmpty(payway))
					{
						so.payway = payway;
					}
					// Marked "OK" so the next screen can tell that the cards and coupons were
					// checked.
					so.flagOK = "OK";
					// 开始进入支付界面
					startActivity(new Intent(PayBond2Activity.this, PayCenter1Activity.class)
							.putExtra("MONEY", gomoneys).putExtra(SCANINFOS, so)
							.putExtra("POSORDERS", pto)
							.putExtra("INITIALAMOUNT", InitialAmount));
				}
				else
				{
					// On failure no screen is opened and the selections stay.
					ToastUtil.showLongMsg(result.message);
				}
			}
			// 恢复按钮
			submits_btn.setEnabled(true);
			submits_btn.setClickable(true);
		}
	}

	/**
	 * Looks a scanned code up on the server and applies the item to the balance according to
	 * whether it is a coupon or a card and what its sort value is.
	 */
	private class ScanTask extends AsyncTask<String, Void, ScanCode>
	{
		private String name;

		public ScanTask(String name)
		{
			this.name = name;
		}

		@Override
		protected ScanCode doInBackground(String... params)
		{
			ScanCode sc = null;
			// HTTP 请求并解析为实体对象
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.scanCode"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
			// The code decoded by scanReceiver is sent as-is.
			nameValuePairs.add(new BasicNameValuePair("qrcode", params[0]));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null)
			{
				try
				{
					sc = CoreUtil.getObjectMapper().readValue(result, ScanCode.class);
				}
				catch (JsonParseException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (JsonMappingException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (IOException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (Exception e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
			return sc;
		}

		@Override
		protected void onPostExecute(ScanCode result)
		{
			// Dialog dismissal and receiver re-registration happen for every outcome, including a
			// null result, so scanning always resumes.
			super.onPostExecute(result);
			if (loading != null)
			{
				loading.dismiss();
			}
			// 注册扫码工具
			IntentFilter scanDataIntentFilter = new IntentFilter();
			scanDataIntentFilter.addAction(SCAN_ACTION);
			// Pairs with the unregister done in the receiver before this task started.
			registerReceiver(mScanDataReceiver, scanDataIntentFilter);
			if (result != null)
			{
				// The item is saved to the local scan cache and the footer is shown before any
				// checks, so items later rejected below are still saved.
				if (result.code.equals("000000"))
				{
					// 保存到数据库
					DbService.getInstance(PayBond2Activity.this).saveScanData(result.scanData);
					// 显示底部
					mView.setVisibility(View.VISIBLE);
					// 验证是否是优惠券
					if (StringUtils.isNotEmpty(result.scanData.icouponId))
					{
						// 不支持体验卷结算
						if (result.scanData.sort.equals("1"))
						{
							// Coupon sort "1" is refused; the item is not added to the list and
							// the balance is unchanged.
							ToastUtil.showLongMsg("不支持体验卷结算");
							// 代金券处理
						}
						else if (result.scanData.sort.equals("2"))
						{
							// 是否有优惠门槛
							if (StringUtils.isNotEmpty(result.scanData.minConsumeMoney))
							{
								// The minimum spend is compared with the original amount dmoneys,
								// not the already reduced balance.
								if (result.scanData.minConsumeMoney > dmoneys)
								{
									ToastUtil.showShortMsg("消费金额小余此代金券最低消费额");
								}
								else
								{
									if (StringUtils.isEmpty(payway))
									{
										// First voucher: its id is recorded and payway becomes
										// "p2". For example, 100.00 minus a voucher with initMoney
										// 30 gives 70.00; 100.00 minus 120 gives -20, which shows
										// "0.00" and switches the button to confirm mode.
										p2list.add(result.scanData.icouponId);
										scList.add(result.scanData);
										adapter.notifyDataSetChanged();
										payway = "p2";
										dgomoneys = dgomoneys - result.scanData.initMoney;
										dgomoneys2 = dgomoneys;
										if (dgomoneys2 > 0)
										{
											gomoneys = String.format("%.2f", dgomoneys2);
										}
										else
										{
											gomoneys = "0.00";
											// 最终支付
											ConfirmOrderFlag = true;
											submits_btn.setText("确认订单");
										}
										paybalance_txt.setText("￥ " + gomoneys);
									}
									else if (payway.equals("p2"))
									{
										//不能重复使用
										if (!p2list.contains(result.scanData.icouponId))
										{
											// Further vouchers are allowed only while payway is
											// "p2" and only for ids not already in p2list; each
											// new one subtracts again from the running balance.
											p2list.add(result.scanData.icouponId);
											scList.add(result.scanData);
											adapter.notifyDataSetChanged();
											payway = "p2";
											dgomoneys = dgomoneys - result.scanData.initMoney;
											dgomoneys2 = dgomoneys;
											if (dgomoneys2 > 0)
											{
												gomoneys = String.format("%.2f", dgomoneys2);
											}
											else
											{
												gomoneys = "0.00";
												// 最终支付
												ConfirmOrderFlag = true;
												submits_btn.setText("确认订单");
											}
											paybalance_txt.setText("￥ " + gomoneys);
										}
										else
										{
											ToastUtil.showShortMsg("禁止重复添加同一张代金券");
										}
									}
									else
									{
										// Another payment type already holds payway, so this
										// voucher is rejected.
										ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
									}
								}
							}
							else
							{
								if (StringUtils.isEmpty(payway))
								{
									p2list.add(result.scanData.icouponId);
									scList.add(result.scanData);
									adapter.notifyDataSetChanged();
									payway = "p2";
									dgomoneys = dgomoneys - result.scanData.initMoney;
									dgomoneys2 = dgomoneys;
									if (dgomoneys2 > 0)
									{
										gomoneys = String.format("%.2f", dgomoneys2);
									}
									else
									{
										gomoneys = "0.00";
										// 最终支付
										ConfirmOrderFlag = true;
										submits_btn.setText("确认订单");
									}
									paybalance_txt.setText("￥ " + gomoneys);
								}
								else if (payway.equals("p2"))
								{
									//不能重复使用
									if (!p2list.contains(result.scanData.icouponId))
									{
										p2list.add(result.scanData.icouponId);
										scList.add(result.scanData);
										adapter.notifyDataSetChanged();
										payway = "p2";
										dgomoneys = dgomoneys - result.scanData.initMoney;
										dgomoneys2 = dgomoneys;
										if (dgomoneys2 > 0)
										{
											gomoneys = String.format("%.2f", dgomoneys2);
										}
										else
										{
											gomoneys = "0.00";
											// 最终支付
											ConfirmOrderFlag = true;
											submits_btn.setText("确认订单");
										}
										paybalance_txt.setText("￥ " + gomoneys);
									}
									else
									{
										ToastUtil.showShortMsg("禁止重复添加同一张代金券");
									}
								}
								else
								{
									ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
								}
							}
							// 折扣卷处理
						}
						else if (result.scanData.sort.equals("3"))
						{
							// 是否有优惠门槛
							if (StringUtils.isNotEmpty(result.scanData.minConsumeMoney))
							{
								if (result.scanData.minConsumeMoney > dmoneys)
								{
									ToastUtil.showShortMsg("消费金额小余此折扣券最低消费额");
								}
								else
								{
									if (StringUtils.isEmpty(payway))
									{
										// Discount coupon: consumeDiscount is a percentage of the
										// current balance, e.g. 100.00 × 85 / 100.0 = 85.00; only
										// one is allowed and it excludes every other payment type.
										p3str = result.scanData.icouponId;
										scList.add(result.scanData);
										adapter.notifyDataSetChanged();
										payway = "p3";
										dgomoneys = dgomoneys * (result.scanData.consumeDiscount / 100.0);
										dgomoneys2 = dgomoneys;
										if (dgomoneys2 > 0)
										{
											gomoneys = String.format("%.2f", dgomoneys2);
										}
										else
										{
											gomoneys = "0.00";
											// 最终支付
											ConfirmOrderFlag = true;
											submits_btn.setText("确认订单");
										}
										paybalance_txt.setText("￥ " + gomoneys);
									}
									else
									{
										ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
									}
								}
							}
							else
							{
								if (StringUtils.isEmpty(payway))
								{
									p3str = result.scanData.icouponId;
									// Same as the thresholded case above, without the minimum
									// spend check.
									scList.add(result.scanData);
									adapter.notifyDataSetChanged();
									payway = "p3";
									dgomoneys = dgomoneys * (result.scanData.consumeDiscount / 100.0);
									dgomoneys2 = dgomoneys;
									if (dgomoneys2 > 0)
									{
										gomoneys = String.format("%.2f", dgomoneys2);
									}
									else
									{
										gomoneys = "0.00";
										// 最终支付
										ConfirmOrderFlag = true;
										submits_btn.setText("确认订单");
									}
									paybalance_txt.setText("￥ " + gomoneys);
								}
								else
								{
									ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
								}
							}
						}
					}
					// 验证是否是卡
					if (StringUtils.isNotEmpty(result.scanData.cardId))
					{
						// 充值卡
						if (result.scanData.sort.equals("0"))
						{
							// Card sort "0": accepted only as the first payment type and only with
							// a positive balance.
							if (StringUtils.isEmpty(payway))
							{
								// 余额为0不可以抵扣
								if (result.scanData.balance > 0)
								{
									c1str = result.scanData.cardId;
									scList.add(result.scanData);
									adapter.notifyDataSetChanged();
									payway = "c1";
									// The whole card balance is subtracted, e.g. 100.00 − 40.00 =
									// 60.00; a balance at or above the amount drives the display
									// to "0.00" and confirm mode.
									dgomoneys = dgomoneys - result.scanData.balance;
									dgomoneys2 = dgomoneys;
									if (dgomoneys2 > 0)
									{
										gomoneys = String.format("%.2f", dgomoneys2);
									}
									else
									{
										gomoneys = "0.00";
										// 最终支付
										ConfirmOrderFlag = true;
										submits_btn.setText("确认订单");
									}
									paybalance_txt.setText("￥ " + gomoneys);
								}
								else
								{
									ToastUtil.showShortMsg("充值卡余额不足");
								}
							}
							else if (payway.equals("c1"))
							{
								// A second card of the same type is refused with its own message,
								// separate from the mixed-type rejection.
								ToastUtil.showShortMsg("充值卡只能使用一张");
							}
							else
							{
								ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
							}
							// 折扣卡
						}
						else if (result.scanData.sort.equals("1"))
						{
							if (StringUtils.isEmpty(payway))
							{
								c2str = result.scanData.cardId;
								scList.add(result.scanData);
								adapter.notifyDataSetChanged();
								payway = "c2";
								// Card sort "1" applies its percentage to the current balance,
								// just as the discount coupon does.
								dgomoneys = dgomoneys * (result.scanData.consumeDiscount / 100.0);
								dgomoneys2 = dgomoneys;
								if (dgomoneys2 > 0)
								{
									gomoneys = String.format("%.2f", dgomoneys2);
								}
								else
								{
									gomoneys = "0.00";
									// 最终支付
									ConfirmOrderFlag = true;
									submits_btn.setText("确认订单");
								}
								paybalance_txt.setText("￥ " + gomoneys);
							}
							else
							{
								ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
							}
							// 消费卡
						}
						else if (result.scanData.sort.equals("2"))
						{
							if (StringUtils.isEmpty(payway))
							{
								// Card sort "2" follows the same balance rules as sort "0" but is
								// stored in c4str and payway "c4".
								if (result.scanData.balance > 0)
								{
									c4str = result.scanData.cardId;
									scList.add(result.scanData);
									adapter.notifyDataSetChanged();
									payway = "c4";
									dgomoneys = dgomoneys - result.scanData.balance;
									dgomoneys2 = dgomoneys;
									if (dgomoneys2 > 0)
									{
										gomoneys = String.format("%.2f", dgomoneys2);
									}
									else
									{
										gomoneys = "0.00";
										// 最终支付
										ConfirmOrderFlag = true;
										submits_btn.setText("确认订单");
									}
									paybalance_txt.setText("￥ " + gomoneys);
								}
								else
								{
									ToastUtil.showShortMsg("消费卡余额不足");
								}
							}
							else if (payway.equals("c4"))
							{
								ToastUtil.showShortMsg("消费卡只能使用一张");
							}
							else
							{
								ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
							}
							// 积分卡
						}
						else if (result.scanData.sort.equals("3"))
						{
							// Card sort "3" never touches payway or the balance, so it can be
							// combined with any one other payment type; only one is kept.
							if (StringUtils.isEmpty(c3str))
							{
								c3str = result.scanData.cardId;
								scList.add(result.scanData);
								adapter.notifyDataSetChanged();
							}
							else
							{
								ToastUtil.showShortMsg("积分卡只能使用一张");
							}
						}
					}

				}
				else
				{
					// A non-success lookup only shows the server message; nothing is added.
					ToastUtil.showShortMsg(result.message);
				}
			}

		}
	}

	/**
	 * Decodes a scanner broadcast into text. The byte array extra must be present; the length
	 * defaults to 0, which yields an empty string that the caller ignores.
	 */
	public static String scanReceiver(ScanManager scanManager, Intent intent)
	{
		byte[] barocode = intent.getByteArrayExtra(BAROCODE);
		int barocodelen = intent.getIntExtra(LENGTH, 0);
		// Uses the platform default charset and only the first barocodelen bytes of the buffer.
		String temp = new String(barocode, 0, barocodelen);
		return temp;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Closes this screen when it comes back to the foreground while the parent payment screen
		// is already finishing, e.g. after a completed consume.
		if (PayCenterActivity.instance != null && PayCenterActivity.instance.isFinishing())
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering again after finish already did so throws; the catch absorbs that.
		if (mScanDataReceiver != null)
		{
			try
			{
				unregisterReceiver(mScanDataReceiver);
			}
			catch (Exception e)
			{
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}

	/**
	 * 退出
	 * 
	 * @param v
	 */
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v)
	{
		// Goes through the overridden finish, which clears the scan cache and unregisters the
		// receiver.
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// The default back handling already finishes the activity; the second call repeats the
		// cleanup in finish, and its unregister failure is caught there.
		super.onBackPressed();
		finish();
	}

	/**
	 * Cleanup runs before super.finish so the cache is empty and the receiver gone whichever way
	 * the screen is closed.
	 */
	@Override
	public void finish()
	{
		// 清空数据库扫描
		DbService.getInstance(this).deleteAllScanData();
		if (mScanDataReceiver != null)
		{
			try
			{
				unregisterReceiver(mScanDataReceiver);
			}
			catch (Exception e)
			{
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.finish();
	}

	private void vibrate()
	{
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// A single 200 ms pulse per scan broadcast.
		vibrator.vibrate(200);
	};

	/**
	 * Shows each accepted scanned item from scList; callers that change scList must call
	 * notifyDataSetChanged themselves, as ScanTask does.
	 */
	class PayBondAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return scList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return scList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Position doubles as the id; items have no stable id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ListViewHolder holderView;
			// Reuses row views via a tagged holder, so every field set below must be set for every
			// item type, or an old value can show through.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.bond_listitem, null);
				holderView = new ListViewHolder();
				// 实例化出来
				ViewUtils.inject(holderView, convertView);
				convertView.setTag(holderView);
			}
			else
			{
				holderView = (ListViewHolder) convertView.getTag();
			}
			ScanCode.ScanData vch = scList.get(position);
			holderView.name_txt.setText(vch.name);
			if (StringUtils.isNotEmpty(vch.icouponId))
			{
				holderView.id_txt.setText("券号  :  " + vch.icouponId);
			}
			// If an item had both ids, the card number would overwrite the coupon number.
			if (StringUtils.isNotEmpty(vch.cardId))
			{
				holderView.id_txt.setText("卡号  :  " + vch.cardId);
			}
			// 优惠券处理
			if (StringUtils.isNotEmpty(vch.icouponId))
			{
				// 体验券,暂无处理了
				if (!vch.sort.equals("1"))
				{
					// 代金券
					if (vch.sort.equals("2"))
					{
						// Coupon sort "2" shows its fixed deduction with two decimals.
						holderView.type_img.setImageResource(R.drawable.rainbow2);
						holderView.typename_txt.setText("代金券");
						holderView.sale_txt.setText("抵扣金额:" + String.format("%.2f", vch.initMoney));
						// 折扣券处理
					}
					else if (vch.sort.equals("3"))
					{
						holderView.type_img.setImageResource(R.drawable.rainbow3);
						holderView.typename_txt.setText("折扣券");
						double gs = vch.consumeDiscount;
						// consumeDiscount is a percentage shown as tenths, e.g. 85 becomes "8.5"
						// followed by the discount suffix.
						holderView.sale_txt.setText(String.valueOf(gs / 10) + "折");
					}
				}
			}
			// 卡处理
			if (StringUtils.isNotEmpty(vch.cardId))
			{
				// 充值卡
				if (vch.sort.equals("0"))
				{
					// The meaning of sort depends on which id is set: card sorts 0 to 3 differ
					// from coupon sorts 1 to 3.
					holderView.type_img.setImageResource(R.drawable.rainbow1);
					holderView.typename_txt.setText("充值卡");
					holderView.sale_txt.setText("卡内余额:" + String.format("%.2f", vch.balance));
					// 折扣卡
				}
				else if (vch.sort.equals("1"))
				{
					holderView.type_img.setImageResource(R.drawable.rainbow2);
					holderView.typename_txt.setText("折扣卡");
					double gs = vch.consumeDiscount;
					holderView.sale_txt.setText(String.valueOf(gs / 10) + "折");
					// 消费卡
				}
				else if (vch.sort.equals("2"))
				{
					holderView.type_img.setImageResource(R.drawable.rainbow3);
					holderView.typename_txt.setText("消费卡");
					holderView.sale_txt.setText("卡内余额:" + String.format("%.2f", vch.balance));
					// 积分卡
				}
				else if (vch.sort.equals("3"))
				{
					holderView.type_img.setImageResource(R.drawable.rainbow4);
					holderView.typename_txt.setText("积分卡");
					// Score cards show their scoreRule as a ratio of 1 to that value.
					holderView.sale_txt.setText("积分比例:1 : " + vch.scoreRule);
				}
			}
			// 删除按钮暂无处理
			holderView.delete_btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
				}
			});

			return convertView;
		}

		private final class ListViewHolder
		{
			@ViewInject(R.id.type_img)
			ImageView type_img;

			@ViewInject(R.id.typename_txt)
			TextView typename_txt;

			@ViewInject(R.id.delete_btn)
			Button delete_btn;

			@ViewInject(R.id.id_txt)
			TextView id_txt;

			@ViewInject(R.id.name_txt)
			TextView name_txt;

			@ViewInject(R.id.sale_txt)
			TextView sale_txt;
		}

		/**
		 * Only appends; the list refreshes only when notifyDataSetChanged is called.
		 */
		public void addItem(ScanCode.ScanData item)
		{
			scList.add(item);
		}

		public void addItems(ArrayList<ScanCode.ScanData> items)
		{
			scList.addAll(items);
		}

		/**
		 * Removes the row at position and toasts a message chosen by the current payway; it does
		 * not change payway, the id fields or the balance. An out-of-range position is caught and
		 * its message shown.
		 */
		public void remove(int position)
		{
			try
			{
				scList.remove(position);
				notifyDataSetChanged();
				// With no payway set, the score-card message is shown.
				if (payway == null)
				{
					ToastUtil.showLongMsg("删除积分卡");
				}
				else
				{
					if (payway.equals("c1"))
					{
						ToastUtil.showLongMsg("删除充值卡");
					}
					else if (payway.equals("c2"))
					{
						ToastUtil.showLongMsg("删除折扣卡");
					}
					else if (payway.equals("c3"))
					{
						ToastUtil.showLongMsg("删除积分卡");
					}
					else if (payway.equals("c4"))
					{
						ToastUtil.showLongMsg("删除消费卡");
					}
					else if (payway.equals("p2"))
					{
						ToastUtil.showLongMsg("删除代金券");
					}
					else if (payway.equals("p3"))
					{
						ToastUtil.showLongMsg("删除折扣券");
					}
					else
					{
						ToastUtil.showLongMsg("服务器异常");
					}

				}
			}
			catch (Exception e)
			{
				LogUtils.e(e.getMessage(), e);
				ToastUtil.showLongMsg(e.getMessage());
			}
		}

		/**
		 * Removal uses equals on ScanData; an item that is not found leaves the list unchanged,
		 * but the list is still refreshed.
		 */
		public void removeItem(ScanCode.ScanData item)
		{
			try
			{
				scList.remove(item);
				notifyDataSetChanged();
			}
			catch (Exception e)
			{
				LogUtils.e(e.getMessage(), e);
				ToastUtil.showLongMsg(e.getMessage());
			}
		}
	}

	/**
	 * Creates the server total order for the initial amount when the screen opens and keeps it in
	 * pto.
	 */
	private class PayOrderBTask extends AsyncTask<String, Integer, PosOrders>
	{
		private String name;

		public PayOrderBTask(String name)
		{
			this.name = name;
		}

		@Override
		protected PosOrders doInBackground(String... params)
		{
			PosOrders po = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.saveIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "0"));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			// The untouched initial amount is used, so the order total never reflects scanned
			// discounts.
			nameValuePairs.add(new BasicNameValuePair("totalOrderCost", InitialAmount));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null)
			{
				try
				{
					po = CoreUtil.getObjectMapper().readValue(result, PosOrders.class);
				}
				catch (JsonParseException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (JsonMappingException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (IOException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
			return po;
		}

		@Override
		protected void onPostExecute(PosOrders result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				if (result.code.equals("000000"))
				{
					// 保存订单主要数据项
					if (StringUtils.isNotEmpty(result.iposTotalOrder))
					{
						// pto changes only when the response carries an order; otherwise it stays
						// null and ContentOKTask will return without charging.
						pto = result.iposTotalOrder;
					}
				}
			}
		}
	}

	/**
	 * Updates the total order after a successful consume, identified by pto's serial number.
	 */
	private class PayOrderSTask extends AsyncTask<Void, Integer, PosOrdersS>
	{
		private String name;

		public PayOrderSTask(String name)
		{
			this.name = name;
		}

		@Override
		protected PosOrdersS doInBackground(Void... params)
		{
			PosOrdersS pos = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.updateIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
			// pto must be non-null here; this task is started only from ContentOKTask after its
			// request was sent with a non-null pto.
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null)
			{
				try
				{
					pos = CoreUtil.getObjectMapper().readValue(result, PosOrdersS.class);
				}
				catch (JsonParseException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (JsonMappingException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
				catch (IOException e)
				{
					LogUtils.e(e.getMessage(), e);
				}
			}
			return pos;
		}

		@Override
		protected void onPostExecute(PosOrdersS result)
		{
			super.onPostExecute(result);
			if (loading != null)
			{
				loading.dismiss();
			}
			if (result != null)
			{
				if (result.code.equals("000000"))
				{
					// A "SUCCESS" data value triggers nothing further; only a non-success code
					// produces visible output.
					if (result.data.equals("SUCCESS"))
					{
					}
				}
				else
				{
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

}
