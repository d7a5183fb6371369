/*
 * Takes payment for one total order on a POS terminal, either by reading the customer's payment
 * code from a scanner broadcast or by requesting a QR code image for the customer to scan. Each
 * path first posts a create request, and then a Handler sends a status query every second until a
 * response reports SUCCESS. The shared js field carries the trade data from the create step into
 * each query, and mPaid makes the success branch run only once, even when several queries overlap.
 * On success the screen switches to the result layout and an ordered broadcast announces a
 * "Weixin" success. The total order is then updated on the server, its receipt data is fetched
 * into pp, and an optional card or coupon consume is sent. If the intent carries no total order,
 * one is created at startup; every later request reads its serial number from pto.
 */
package com.lorreren.client.ibossfree.activity.pos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.print.BluetoothPrintActivity;
import com.lorreren.client.ibossfree.bluetooth.PosPrint;
import com.lorreren.client.ibossfree.bluetooth.Variable;
import com.lorreren.client.ibossfree.config.BS;
import com.lorreren.client.ibossfree.entity.pos.AcquiRecord2;
import com.lorreren.client.ibossfree.entity.pos.MSCode;
import com.lorreren.client.ibossfree.entity.pos.PayStatJs;
import com.lorreren.client.ibossfree.entity.pos.PosOrders;
import com.lorreren.client.ibossfree.entity.pos.PosOrdersS;
import com.lorreren.client.ibossfree.entity.pos.SellOK;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.AnimationUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayWeixin2Activity extends BaseActivity {
	/**
	 * User profile read from local properties in onCreate; it supplies the merchant id, store id,
	 * shop name and phone used for requests and the receipt header.
	 */
	private BSUser mBSUser;
	public BS bs;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.app_right_corner)
	private View rightView;
	@ViewInject(R.id.money_txt)
	private TextView money_txt;
	@ViewInject(R.id.scan_lay)
	private View scan_lay;
	@ViewInject(R.id.print_lay)
	private View print_lay;
	@ViewInject(R.id.result_lay)
	private View result_lay;
	@ViewInject(R.id.payAcct_txt)
	private TextView payAcct_txt;
	@ViewInject(R.id.incomeAcct_txt)
	private TextView incomeAcct_txt;
	@ViewInject(R.id.bargainTime_txt)
	private TextView bargainTime_txt;
	@ViewInject(R.id.otherpaySerialId_txt)
	private TextView otherpaySerialId_txt;
	@ViewInject(R.id.zbarmoney_txt)
	private TextView zbarmoney_txt;
	@ViewInject(R.id.zbar_loadImg)
	private ImageView zbar_loadImg;
	@ViewInject(R.id.txt_tips)
	private TextView txt_tips;
	@ViewInject(R.id.txt_tips2_lay)
	private LinearLayout txt_tips2_lay;
	@ViewInject(R.id.grcode_scan)
	private Button grcode_scan;
	@ViewInject(R.id.grcode_lay)
	private ScrollView grcode_lay;
	/**
	 * Value of the EXTRA intent string; when it is non-empty, the finish button also closes
	 * PayCenter1Activity.
	 */
	public String flag;
	/**
	 * Receives scanner broadcasts; it is registered in onCreate, unregistered after each accepted
	 * scan, and registered again when ContentTask completes.
	 */
	private BroadcastReceiver mScanDataReceiver;
	public static final String SCAN_NEW = "/etc/Scan_new.ogg";
	/**
	 * 扫描服务广播
	 */
	public static final String SCAN_ACTION = "urovo.rcv.message";
	/**
	 * 扫描回传条码内容
	 */
	public static final String BAROCODE = "barocode";
	/**
	 * 扫描回传条码长度
	 */
	public static final String LENGTH = "length";
	/**
	 * The total order being paid, taken from the POSORDERS extra or from PayOrderBTask; its serial
	 * number goes into the create, query, update, consume and print requests.
	 */
	public PosOrders.IposTotalOrder pto = null;
	/**
	 * Amount sent as totalOrderCost when PayOrderBTask creates the total order; it falls back to
	 * moneys when the INITIALAMOUNT extra is absent.
	 */
	public String InitialAmount = null;
	/**
	 * Amount to charge, as decimal text from the MONEY extra; it is sent as totalFee and parsed
	 * with Double.parseDouble for display.
	 */
	public String moneys = null;
	/**
	 * Card and coupon choice from the SCANINFOS extra; it is only read after a successful payment,
	 * to decide whether PayMTask runs.
	 */
	public SellOK so = null;
	/**
	 * Latest create response, or latest SUCCESS query response; both polling tasks build their
	 * query from js.PrecreateRes, so it must be set before polling starts.
	 */
	public PayStatJs js = null;
	/**
	 * Last payment code accepted from the scanner; the scan path shows it as the payer on the
	 * result screen.
	 */
	public String barcodeResult;
	/**
	 * Scratch builder that is recreated for each amount text before it is appended to a TextView.
	 */
	private SpannableStringBuilder ssb;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	public PosPrint pp;
	/**
	 * Set by the first SUCCESS query to reach the main thread; later SUCCESS results from queries
	 * still in flight return early, so the broadcast, update and consume requests go out only
	 * once.
	 */
	private boolean mPaid = false;
	/**
	 * Poll loop for the scanned-code path. Message 1 starts a PayWeixin1Task and posts another
	 * message 1 one second later, so queries keep going while earlier ones are still running. The
	 * loop stops only when PayWeixin1Task removes the pending message on success, or when finish
	 * or onDestroy clears it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (CoreUtil.IS_ONLINE) {
					try {
						AsyncTaskExecutor.executeConcurrently(
								new PayWeixin1Task(String.valueOf(System.currentTimeMillis())), new String[] {});
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					NetworkHttpUtils.showNetworkDialog(PayWeixin2Activity.this);
				}
				// The loop reschedules itself even when offline, so it checks the network again
				// one second later.
				mHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			}
			// Returning false hands the message on to the Handler's own handleMessage, which this
			// plain Handler does not override.
			return false;
		}
	});
	/**
	 * Same one-second poll loop for the QR path, using message 2 and PayWeixin2Task;
	 * PayWeixin2Task stops it on success.
	 */
	private Handler mHandler2 = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (CoreUtil.IS_ONLINE) {
					try {
						AsyncTaskExecutor.executeConcurrently(
								new PayWeixin2Task(String.valueOf(System.currentTimeMillis())), new String[] {});
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					NetworkHttpUtils.showNetworkDialog(PayWeixin2Activity.this);
				}
				mHandler2.sendEmptyMessageDelayed(2, 1000);
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_weixin2);
		ViewUtils.inject(this);
		// The print area stays hidden until printTask reports a totalOrderState of "1".
		print_lay.setVisibility(View.GONE);
		pp = new PosPrint();
		mBSUser = BSUser.getInstance(this);
		// The properties must be loaded before the fields below are read from mBSUser.
		mBSUser.readLocalProperties(this);
		// These values are copied into BaseApplication statics because every background task reads
		// storeId and merchantId from there.
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		// The receipt header fields in pp are filled here; printTask fills the rest after payment.
		pp.MerchantId = mBSUser.MerchantId;
		pp.organizeName = mBSUser.organizeName;
		pp.phone = mBSUser.phone;
		pto = getIntent().getParcelableExtra("POSORDERS");
		// Image options: a white placeholder for an empty or failed URI, memory and disc caching,
		// exact scaling and RGB_565 bitmaps.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.white)
				.showImageOnFail(R.color.white).resetViewBeforeLoading().cacheInMemory().cacheOnDisc().cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		moneys = getIntent().getStringExtra("MONEY");
		zbarmoney_txt.setText("");
		// The prefix "订单支付金额:￥ " (order payment amount) is 9 characters long: six characters, a
		// colon, the currency sign and a space.
		ssb = new SpannableStringBuilder("订单支付金额:￥ ");
		// Double.parseDouble throws on a null or non-numeric MONEY extra, so the caller must pass
		// a number; "12.5" is shown as "12.50".
		ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
		// The red span covers only the amount: for "12.50" it runs from index 9, the prefix
		// length, to index 14, the length of the prefix plus the amount.
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(),
				new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		zbarmoney_txt.append(ssb);
		InitialAmount = getIntent().getStringExtra("INITIALAMOUNT");
		if (InitialAmount == null) {
			InitialAmount = moneys;
		}
		flag = getIntent().getStringExtra("EXTRA");
		so = getIntent().getParcelableExtra("SCANINFOS");
		loading = new LoadingProcessDialog(PayWeixin2Activity.this);
		// No total order was passed in, so one is created on the server; pto is filled when
		// PayOrderBTask finishes.
		if (pto == null) {
			if (CoreUtil.IS_ONLINE) {
				try {
					AsyncTaskExecutor.executeConcurrently(
							new PayOrderBTask(String.valueOf(System.currentTimeMillis())), new String[] {});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				NetworkHttpUtils.showNetworkDialog(PayWeixin2Activity.this);
			}
		}
		// For each scanner broadcast this decodes the code and vibrates. When the code is
		// non-empty and the device is online, it sends the code to ContentTask and stops
		// listening, so further scans are ignored until ContentTask re-registers the receiver.
		mScanDataReceiver = new BroadcastReceiver() {
			@SuppressWarnings("static-access")
			@Override
			public void onReceive(Context context, Intent intent) {
				// The ScanManager is only passed into scanReceiver, which reads nothing from it.
				ScanManager mScanManager = new ScanManager();
				String codeNum = scanReceiver(mScanManager, intent);
				vibrate();
				if (StringUtils.isNotEmpty(codeNum)) {
					barcodeResult = codeNum;
					if (CoreUtil.IS_ONLINE) {
						try {
							AsyncTaskExecutor.executeConcurrently(
									new ContentTask(String.valueOf(System.currentTimeMillis())), new String[] { codeNum });
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
						// Unregistering right after the request starts keeps a second scan from
						// starting a second payment for the same order.
						if (mScanDataReceiver != null) {
							try {
								unregisterReceiver(mScanDataReceiver);
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						}
					} else {
						NetworkHttpUtils.showNetworkDialog(PayWeixin2Activity.this);
					}
				}
			}
		};
		registrationScan();
	}

	/**
	 * Listens for the scanner's broadcast action; it is called once from onCreate and again after
	 * every ContentTask completes.
	 */
	private void registrationScan() {
		IntentFilter scanDataIntentFilter = new IntentFilter();
		scanDataIntentFilter.addAction(SCAN_ACTION);
		registerReceiver(mScanDataReceiver, scanDataIntentFilter);
	}

	@SuppressWarnings("static-access")
	public static String scanReceiver(ScanManager scanManager, Intent intent) {
		byte[] barocode = intent.getByteArrayExtra(BAROCODE);
		int barocodelen = intent.getIntExtra(LENGTH, 0);
		return new String(barocode, 0, barocodelen);
	}

	/**
	 * Sends the scanned code as authCode, together with the amount and the order serial, to the
	 * micropay method. A response with code "000000" is kept in js and starts the status poll.
	 */
	private class ContentTask extends AsyncTask<String, Integer, PayStatJs> {
		@SuppressWarnings("unused")
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected PayStatJs doInBackground(String... params) {
			// The parsed response is returned even when its code is not "000000", so that
			// onPostExecute can show the server message; it stays null on a network or parse
			// failure.
			PayStatJs payStatResult = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.wtrade.micropay"));
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("authCode", params[0]));
				nameValuePairs.add(new BasicNameValuePair("totalFee", moneys));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
				String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (result != null) {
					try {
						payStatResult = CoreUtil.getObjectMapper().readValue(result, PayStatJs.class);
						// Only a successful response goes into js, because the poll queries read
						// outTradeNo, orderTime, alipayAcct and totalFee from it.
						if (payStatResult != null && payStatResult.code.equals("000000")) {
							js = payStatResult;
						}
					} catch (JsonParseException e) {
						LogUtils.e(e.getMessage(), e);
					} catch (JsonMappingException e) {
						LogUtils.e(e.getMessage(), e);
					} catch (IOException e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return payStatResult;
		}

		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			// If the activity is closing, the views are left alone and the scanner is not
			// registered again.
			if (isFinishing()) {
				return;
			}
			// The receiver is registered again after every completion, including a null or failed
			// result, so the cashier can scan again.
			registrationScan();
			if (result != null) {
				if (result.code.equals("000000")) {
					// The first status query runs one second after the create step succeeds;
					// mHandler keeps repeating it from then on.
					mHandler.sendEmptyMessageDelayed(1, 1000);
					scan_lay.setVisibility(View.GONE);
					result_lay.setVisibility(View.VISIBLE);
					// The scan layout slides out to the left while the result layout slides in
					// from the right, both over 300 ms.
					scan_lay.startAnimation(AnimationUtil.fragmentSlideLeftOut(300));
					result_lay.startAnimation(AnimationUtil.fragmentSlideRightIn(300));
					zbarmoney_txt.setText("");
					ssb = new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					// totalFee from the server is shown as the actual amount paid; it must be
					// numeric for parseDouble.
					ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					// Second red span: with "12.50" and a totalFee of "12.00", it starts at 9 + 5
					// + 10 = 24, after the newline and the nine-character second prefix, and ends
					// at 29.
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ "
									+ String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					zbarmoney_txt.append(ssb);
					// money_txt gets the same two-line text, built again in a new builder.
					money_txt.setText("");
					ssb = new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ "
									+ String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					money_txt.append(ssb);
					// In the scan path the payer shown is the scanned payment code.
					payAcct_txt.setText("付款方 : " + barcodeResult);
					incomeAcct_txt.setText("收款方 : " + result.PrecreateRes.alipayAcct);
					otherpaySerialId_txt.setText("订单编号 : " + pto.totalOrderSerialNbr);
					bargainTime_txt.setText("订单时间 : " + result.PrecreateRes.orderTime);
				} else {
					// A failed create only shows the server message; no polling starts, and the
					// receiver registered above allows a new scan.
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	/**
	 * Requests a QR code for the amount and order serial from the nativepay method; there is no
	 * authCode, because the customer scans the code instead.
	 */
	private class ContentTask2 extends AsyncTask<String, Integer, PayStatJs> {
		@SuppressWarnings("unused")
		private String name;

		public ContentTask2(String name) {
			this.name = name;
		}

		@Override
		protected PayStatJs doInBackground(String... params) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.wtrade.nativepay"));
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("totalFee", moneys));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
				String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (result != null) {
					try {
						// js takes any parsed response, even one with a failure code; polling
						// starts below only when the code is "000000".
						js = CoreUtil.getObjectMapper().readValue(result, PayStatJs.class);
					} catch (JsonParseException e) {
						LogUtils.e(e.getMessage(), e);
					} catch (JsonMappingException e) {
						LogUtils.e(e.getMessage(), e);
					} catch (IOException e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return js;
		}

		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			// The loading dialog shown by grcodeScanClick is dismissed before the finishing check,
			// so it is closed even if the activity is leaving.
			if (loading != null) {
				loading.dismiss();
			}
			if (isFinishing()) {
				return;
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					// Loads the payment QR image from smallPicUrl into zbar_loadImg; grcode_lay
					// keeps showing it while mHandler2 polls.
					imageLoader.displayImage(result.PrecreateRes.smallPicUrl, zbar_loadImg);
					mHandler2.sendEmptyMessageDelayed(2, 1000);
					// Only the scan layout is hidden here; the QR layout stays visible until
					// PayWeixin2Task sees SUCCESS.
					scan_lay.setVisibility(View.GONE);
					zbarmoney_txt.setText("");
					ssb = new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ "
									+ String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					zbarmoney_txt.append(ssb);
					money_txt.setText("");
					ssb = new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(),
							new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ "
									+ String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					money_txt.append(ssb);
					// The result fields are filled in advance; on success PayWeixin2Task writes
					// them again, with buyerLogonId as the payer.
					payAcct_txt.setText("付款方 : " + barcodeResult);
					incomeAcct_txt.setText("收款方 : " + result.PrecreateRes.alipayAcct);
					otherpaySerialId_txt.setText("订单编号 : " + pto.totalOrderSerialNbr);
					bargainTime_txt.setText("订单时间 : " + result.PrecreateRes.orderTime);
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	/**
	 * 刷卡支付查询流水信息
	 * 
	 * 
	 */
	private class PayWeixin1Task extends AsyncTask<String, Integer, PayStatJs> {
		/**
		 * Each run posts one status query built from js; it is started every second by mHandler.
		 */
		@SuppressWarnings("unused")
		private String name;

		public PayWeixin1Task(String name) {
			this.name = name;
		}

		@Override
		protected PayStatJs doInBackground(String... params) {
			PayStatJs payStatResult = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.wtrade.queryWxPayStatus"));
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("outTradeNo", js.PrecreateRes.outTradeNo));
				nameValuePairs.add(new BasicNameValuePair("orderTime", js.PrecreateRes.orderTime));
				nameValuePairs.add(new BasicNameValuePair("alipayAcct", js.PrecreateRes.alipayAcct));
				nameValuePairs.add(new BasicNameValuePair("totalFee", js.PrecreateRes.totalFee));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
				nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
				// Unlike the QR query, this query also sends the order serial number.
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (result != null) {
					try {
						payStatResult = CoreUtil.getObjectMapper().readValue(result, PayStatJs.class);
						if (payStatResult != null) {
							if (payStatResult.code.equals("000000")) {
								// js is replaced only by a SUCCESS response, so queries still
								// waiting keep using the trade data from the create step.
								if (payStatResult.PrecreateRes.resultCode.equals("SUCCESS")) {
									js = payStatResult;
								}
							}
						}
					} catch (JsonParseException e) {
						LogUtils.e(e.getMessage(), e);
					} catch (JsonMappingException e) {
						LogUtils.e(e.getMessage(), e);
					} catch (IOException e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			// Non-SUCCESS responses are still returned; onPostExecute ignores them when the code
			// is "000000" and otherwise shows a toast, which can repeat on every poll.
			return payStatResult;
		}

		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.code.equals("000000")) {
					if (result.PrecreateRes.resultCode.equals("SUCCESS")) {
						// onPostExecute runs on the main thread, so this check-then-set cannot
						// race. Only the first SUCCESS among overlapping queries gets past it.
						if (mPaid) return;
						mPaid = true;
						// Removing the pending message stops the loop, because only handleMessage
						// posts the next message; tasks already running still finish and stop at
						// the mPaid check.
						mHandler.removeMessages(1);
						zbarmoney_txt.setText("");
						ssb = new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ "
										+ String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						zbarmoney_txt.append(ssb);
						money_txt.setText("");
						ssb = new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ "
										+ String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						money_txt.append(ssb);
						payAcct_txt.setText("付款方 : " + barcodeResult);
						incomeAcct_txt.setText("收款方 : " + result.PrecreateRes.alipayAcct);
						otherpaySerialId_txt.setText("订单编号 : " + pto.totalOrderSerialNbr);
						bargainTime_txt.setText("订单时间 : " + result.PrecreateRes.orderTime);
						// The tip text is swapped for the second tip layout, and the finish button
						// appears only after payment.
						txt_tips.setVisibility(View.GONE);
						rightView.setVisibility(View.VISIBLE);
						txt_tips2_lay.setVisibility(View.VISIBLE);
						ToastUtil.showShortMsg("微信结算成功");
						// Application-wide flags recording that a "Weixin" payment succeeded.
						BaseApplication.type = "Weixin";
						BaseApplication.ok = true;
						// 广播微信支付成功
						Intent it = new Intent("com.lorreren.client.ipos");
						it.addCategory("receiver");
						BaseApplication.getInstance().sendOrderedBroadcast(
								it.putExtra("paytype", "Weixin").putExtra("paystate", "success"), "com.lorreren.client.ipos");
						// Updates the total order on the server; when that update reports SUCCESS,
						// PayOrderSTask starts printTask to load the receipt data.
						if (CoreUtil.IS_ONLINE) {
							try {
								AsyncTaskExecutor.executeConcurrently(
										new PayOrderSTask(String.valueOf(System.currentTimeMillis())), new Void[] {});
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							NetworkHttpUtils.showNetworkDialog(PayWeixin2Activity.this);
						}
						// A card or coupon consume runs only when so exists, its flagOK is "OK"
						// and its amount is above zero.
						if (so != null) {
							if (StringUtils.isNotEmpty(so.flagOK)) {
								if (so.flagOK.equals("OK")) {
									if (CoreUtil.IS_ONLINE) {
										if (loading != null) {
											loading.show();
										}
										// sr stays 0.0 if so.moneys is missing or not numeric, and
										// then no consume is sent.
										double sr = 0.0;
										try {
											sr = Double.parseDouble(so.moneys);
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
										if (sr > 0.0) {
											// flagOK is changed to "YES" before the launch, so any
											// later pass through this branch no longer sees "OK".
											so.flagOK = "YES";
											try {
												AsyncTaskExecutor.executeConcurrently(
														new PayMTask(String.valueOf(System.currentTimeMillis())),
														new Void[] {});
											} catch (Exception e) {
												LogUtils.e(e.getMessage(), e);
											}
										}
									} else {
										ToastUtil.showShortMsg("网络异常");
									}
								}
							}
						}
					}
				} else {
					// A query error shows the server message; polling goes on until success or
					// exit.
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	/**
	 * 二维码支付查询流水信息
	 * 
	 * 
	 */
	private class PayWeixin2Task extends AsyncTask<String, Integer, PayStatJs> {
		@SuppressWarnings("unused")
		private String name;

		public PayWeixin2Task(String name) {
			this.name = name;
		}

		@Override
		protected PayStatJs doInBackground(String... params) {
			PayStatJs payStatResult = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.wtrade.queryWxPayStatus"));
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("outTradeNo", js.PrecreateRes.outTradeNo));
				nameValuePairs.add(new BasicNameValuePair("orderTime", js.PrecreateRes.orderTime));
				nameValuePairs.add(new BasicNameValuePair("alipayAcct", js.PrecreateRes.alipayAcct));
				nameValuePairs.add(new BasicNameValuePair("totalFee", js.PrecreateRes.totalFee));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
				nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
				String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (result != null) {
					try {
						payStatResult = CoreUtil.getObjectMapper().readValue(result, PayStatJs.class);
						if (payStatResult != null) {
							if (payStatResult.code.equals("000000")) {
								if (payStatResult.PrecreateRes.resultCode.equals("SUCCESS")) {
									js = payStatResult;
								}
							}
						}
					} catch (JsonParseException e) {
						LogUtils.e(e.getMessage(), e);
					} catch (JsonMappingException e) {
						LogUtils.e(e.getMessage(), e);
					} catch (IOException e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return payStatResult;
		}

		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.code.equals("000000")) {
					if (result.PrecreateRes.resultCode.equals("SUCCESS")) {
						if (mPaid) return;
						mPaid = true;
						// Stops the QR poll loop; queries already in flight are stopped by the
						// mPaid check above.
						mHandler2.removeMessages(2);
						scan_lay.setVisibility(View.GONE);
						// Both the scan layout and the QR layout are hidden, and the QR layout
						// slides out as the result layout slides in.
						grcode_lay.setVisibility(View.GONE);
						result_lay.setVisibility(View.VISIBLE);
						grcode_lay.startAnimation(AnimationUtil.fragmentSlideLeftOut(300));
						result_lay.startAnimation(AnimationUtil.fragmentSlideRightIn(300));
						zbarmoney_txt.setText("");
						ssb = new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ "
										+ String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						zbarmoney_txt.append(ssb);
						money_txt.setText("");
						ssb = new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(),
								new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ "
										+ String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						money_txt.append(ssb);
						// The QR path has no scanned code, so the payer shown comes from
						// buyerLogonId in the status response.
						payAcct_txt.setText("付款方 : " + result.PrecreateRes.buyerLogonId);
						incomeAcct_txt.setText("收款方 : " + result.PrecreateRes.alipayAcct);
						otherpaySerialId_txt.setText("订单编号 : " + pto.totalOrderSerialNbr);
						bargainTime_txt.setText("订单时间 : " + result.PrecreateRes.orderTime);
						txt_tips.setVisibility(View.GONE);
						rightView.setVisibility(View.VISIBLE);
						txt_tips2_lay.setVisibility(View.VISIBLE);
						ToastUtil.showShortMsg("微信结算成功");
						BaseApplication.type = "Weixin";
						BaseApplication.ok = true;
						// 广播微信支付成功
						Intent it = new Intent("com.lorreren.client.ipos");
						it.addCategory("receiver");
						BaseApplication.getInstance().sendOrderedBroadcast(
								it.putExtra("paytype", "Weixin").putExtra("paystate", "success"), "com.lorreren.client.ipos");
						if (CoreUtil.IS_ONLINE) {
							try {
								AsyncTaskExecutor.executeConcurrently(
										new PayOrderSTask(String.valueOf(System.currentTimeMillis())), new Void[] {});
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							NetworkHttpUtils.showNetworkDialog(PayWeixin2Activity.this);
						}
						if (so != null) {
							if (StringUtils.isNotEmpty(so.flagOK)) {
								if (so.flagOK.equals("OK")) {
									if (CoreUtil.IS_ONLINE) {
										if (loading != null) {
											loading.show();
										}
										double sr = 0.0;
										try {
											sr = Double.parseDouble(so.moneys);
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
										if (sr > 0.0) {
											so.flagOK = "YES";
											try {
												AsyncTaskExecutor.executeConcurrently(
														new PayMTask(String.valueOf(System.currentTimeMillis())),
														new Void[] {});
											} catch (Exception e) {
												LogUtils.e(e.getMessage(), e);
											}
										}
									} else {
										ToastUtil.showShortMsg("网络异常");
									}
								}
							}
						}
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	/**
	 * 会员卡券消费
	 * 
	 * 
	 */
	private class PayMTask extends AsyncTask<Void, Integer, MSCode> {
		@SuppressWarnings("unused")
		private String name;

		public PayMTask(String name) {
			this.name = name;
		}

		@Override
		protected MSCode doInBackground(Void... params) {
			MSCode result = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.consume"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("money", so.moneys));
			// Each payway adds its own id. c1 and c4 both fill consumeCardId, from c1str and
			// c4str, and an empty id string adds nothing.
			if (so.payway.equals("c1")) {
				if (StringUtils.isNotEmpty(so.c1str)) {
					nameValuePairs.add(new BasicNameValuePair("consumeCardId", so.c1str));
				}
			}
			if (so.payway.equals("c2")) {
				if (StringUtils.isNotEmpty(so.c2str)) {
					nameValuePairs.add(new BasicNameValuePair("discountCardId", so.c2str));
				}
			}
			// The score card id is added for any payway whenever c3str is non-empty.
			if (StringUtils.isNotEmpty(so.c3str)) {
				nameValuePairs.add(new BasicNameValuePair("scoreCardId", so.c3str));
			}
			if (so.payway.equals("c4")) {
				if (StringUtils.isNotEmpty(so.c4str)) {
					nameValuePairs.add(new BasicNameValuePair("consumeCardId", so.c4str));
				}
			}
			if (so.payway.equals("p2")) {
				if (so.p2list != null) {
					if (so.p2list.size() > 0) {
						// The chosen voucher ids are joined with commas and no trailing comma, so
						// ["A","B","C"] becomes "A,B,C".
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < so.p2list.size(); i++) {
							sb.append(so.p2list.get(i));
							if (i != so.p2list.size() - 1) {
								sb.append(",");
							}
						}
						nameValuePairs.add(new BasicNameValuePair("voucherIcouponIds", sb.toString()));
					}
				}
			}
			if (so.payway.equals("p3")) {
				if (StringUtils.isNotEmpty(so.p3str)) {
					nameValuePairs.add(new BasicNameValuePair("discountIcouponId", so.p3str));
				}
			}
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
			String resultCode = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (resultCode != null) {
				try {
					result = CoreUtil.getObjectMapper().readValue(resultCode, MSCode.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(MSCode result) {
			super.onPostExecute(result);
			// Closes the loading dialog shown before the consume request started.
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				// Success and failure both show the server message and nothing else changes.
				if (result.code.equals("000000")) {
					ToastUtil.showLongMsg(result.message);
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	/**
	 * 创建总订单
	 * 
	 * 
	 */
	private class PayOrderBTask extends AsyncTask<String, Integer, PosOrders> {
		@SuppressWarnings("unused")
		private String name;

		public PayOrderBTask(String name) {
			this.name = name;
		}

		@Override
		protected PosOrders doInBackground(String... params) {
			PosOrders result = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.saveIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "0"));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			// The total order cost comes from InitialAmount, which may differ from the amount
			// actually charged (moneys).
			nameValuePairs.add(new BasicNameValuePair("totalOrderCost", InitialAmount));
			String resultCode = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (resultCode != null) {
				try {
					result = CoreUtil.getObjectMapper().readValue(resultCode, PosOrders.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(PosOrders result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.code.equals("000000")) {
					// pto is replaced only when the response carries a total order; otherwise it
					// keeps its earlier value.
					if (StringUtils.isNotEmpty(result.iposTotalOrder)) {
						pto = result.iposTotalOrder;
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	/**
	 * Marks the total order as paid on the server once payment succeeds; a SUCCESS data value
	 * starts printTask.
	 */
	private class PayOrderSTask extends AsyncTask<Void, Integer, PosOrdersS> {
		@SuppressWarnings("unused")
		private String name;

		public PayOrderSTask(String name) {
			this.name = name;
		}

		@Override
		protected PosOrdersS doInBackground(Void... params) {
			PosOrdersS result = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.updateIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
			String resultCode = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (resultCode != null) {
				try {
					result = CoreUtil.getObjectMapper().readValue(resultCode, PosOrdersS.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(PosOrdersS result) {
			super.onPostExecute(result);
			// This dismiss also closes the dialog opened for PayMTask if this response arrives
			// first.
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					if (result.data.equals("SUCCESS")) {
						if (CoreUtil.IS_ONLINE) {
							try {
								AsyncTaskExecutor.executeConcurrently(
										new printTask(String.valueOf(System.currentTimeMillis())), new String[] {});
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							NetworkHttpUtils.showNetworkDialog(PayWeixin2Activity.this);
						}
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	/**
	 * 单据打印
	 * 
	 * 
	 */
	private class printTask extends AsyncTask<String, Void, AcquiRecord2> {
		@SuppressWarnings("unused")
		private String name;

		public printTask(String name) {
			this.name = name;
		}

		@Override
		protected AcquiRecord2 doInBackground(String... params) {
			AcquiRecord2 result = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.getSingleAcquirsInfo"));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				String resultCode = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				// An empty or null response leaves the result null, and onPostExecute then does
				// nothing.
				if (StringUtils.isNotEmpty(resultCode)) {
					result = CoreUtil.getObjectMapper().readValue(resultCode, AcquiRecord2.class);
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AcquiRecord2 result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.code.equals("000000")) {
					AcquiRecord2.PInfo data = result.pinfo;
					// Each receipt field falls back to "空" (empty) when the server value is empty,
					// so every printed line has a value.
					if (StringUtils.isNotEmpty(pto.totalOrderSerialNbr)) {
						pp.bargainSerialNbr = pto.totalOrderSerialNbr;
					} else {
						pp.bargainSerialNbr = "空";
					}
					if (StringUtils.isNotEmpty(data.payAcct)) {
						pp.payAcct = data.payAcct;
					} else {
						pp.payAcct = "空";
					}
					if (StringUtils.isNotEmpty(data.incomeAcct)) {
						pp.incomeAcct = data.incomeAcct;
					} else {
						pp.incomeAcct = "空";
					}
					// A state of "1" shows the print area and "0" hides it; any other value leaves
					// it as it was.
					if (data.totalOrderState.equals("1")) {
						print_lay.setVisibility(View.VISIBLE);
					}
					if (data.totalOrderState.equals("0")) {
						print_lay.setVisibility(View.GONE);
					}
					if (StringUtils.isNotEmpty(data.totalOrderCost)) {
						// Amounts are reformatted to two decimals, so "12.5" prints as "12.50"; a
						// non-numeric value throws here.
						pp.totalOrderCost = String.format("%.2f", Double.parseDouble(data.totalOrderCost));
					} else {
						pp.totalOrderCost = "空";
					}
					if (StringUtils.isNotEmpty(data.sendMoney)) {
						pp.sendMoney = String.format("%.2f", Double.parseDouble(String.valueOf(data.sendMoney)));
					} else {
						pp.sendMoney = "空";
					}
					if (StringUtils.isNotEmpty(data.payType)) {
						pp.otherpayType = data.payType;
					} else {
						pp.otherpayType = "空";
					}
					if (StringUtils.isNotEmpty(data.adminName)) {
						pp.adminName = data.adminName;
					} else {
						pp.adminName = "空";
					}
					if (StringUtils.isNotEmpty(data.orderMoney)) {
						pp.orderMoney = String.format("%.2f", Double.valueOf(data.orderMoney));
					} else {
						pp.orderMoney = "空";
					}
					if (StringUtils.isNotEmpty(data.bargainCost)) {
						pp.bargainCost = String.format("%.2f", Double.valueOf(data.bargainCost));
					} else {
						pp.bargainCost = "空";
					}
					if (StringUtils.isNotEmpty(data.totalCreateTime)) {
						pp.bargainTime = data.totalCreateTime;
					} else {
						pp.bargainTime = "空";
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	/**
	 * Closes this screen and the payment center screens behind it through their static instance
	 * fields; PayCenter1Activity is closed only when flag is set.
	 */
	@OnClick(R.id.app_right_corner)
	public void rightViewClick(View v) {
		finish();
		PayCenterActivity.instance.finish();
		if (StringUtils.isNotEmpty(flag)) {
			PayCenter1Activity.instance.finish();
		}
	}

	/**
	 * Requests a QR code through ContentTask2 and slides the QR layout down into view over 400 ms.
	 */
	@OnClick(R.id.grcode_scan)
	public void grcodeScanClick(View v) {
		if (CoreUtil.IS_ONLINE) {
			if (loading != null) {
				loading.show();
			}
			try {
				// The "" argument is not read by ContentTask2.
				AsyncTaskExecutor.executeConcurrently(
						new ContentTask2(String.valueOf(System.currentTimeMillis())), new String[] { "" });
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			NetworkHttpUtils.showNetworkDialog(PayWeixin2Activity.this);
		}
		TranslateAnimation translateAnimation = AnimationUtil.fragmentSlideTopIn(400);
		// The QR layout becomes visible when the slide starts, and the scan layout is hidden only
		// after the slide ends.
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				grcode_lay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scan_lay.setVisibility(View.GONE);

			}
		});
		grcode_lay.startAnimation(translateAnimation);
		// The QR layout is also made visible right away, so it shows even before the animation
		// callback runs.
		grcode_lay.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}

	/**
	 * Both poll loops are cleared and the scanner receiver is released before the activity
	 * finishes, so no new query is posted after the user leaves.
	 */
	@Override
	public void finish() {
		if (mHandler != null) {
			try {
				mHandler.removeMessages(1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		if (mHandler2 != null) {
			try {
				mHandler2.removeMessages(2);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		if (mScanDataReceiver != null) {
			try {
				// The receiver may already be unregistered after a scan, and Android throws for an
				// unknown receiver, so that error is caught and logged.
				unregisterReceiver(mScanDataReceiver);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.finish();
	}

	/**
	 * Repeats the same cleanup for an activity that is destroyed without going through finish.
	 */
	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			try {
				mHandler.removeMessages(1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		if (mHandler2 != null) {
			try {
				mHandler2.removeMessages(2);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		if (mScanDataReceiver != null) {
			try {
				unregisterReceiver(mScanDataReceiver);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}

	/**
	 * A 200 ms vibration, used on each scan and before printing when beeping is enabled.
	 */
	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(200);
	}

	// 打印
	private void print() {
		if (Variable.mBTService == null) {
			ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
			startActivity(new Intent(PayWeixin2Activity.this, BluetoothPrintActivity.class));
		} else if (Variable.mBTService.getState() != 3) {
			ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
			startActivity(new Intent(PayWeixin2Activity.this, BluetoothPrintActivity.class));
		} else {
			// Settings are read again on each print, so a change to BeepOn takes effect without
			// restarting this screen.
			bs = BS.getInstance(this);
			bs.readLocalProperties(this);
			if (StringUtils.isNotEmpty(bs.BeepOn)) {
				if (bs.BeepOn.equals("YES")) {
					vibrate();
				}
			}
			ToastUtil.showLongMsg("正在调用远程蓝牙打印机......");
			startPrint();
		}
	}

	/**
	 * Builds the receipt text from pp, which printTask fills after payment; the print button only
	 * shows once printTask has run.
	 */
	public void startPrint() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("================================\n");
		sb.append("\n");
		sb.append("\n");
		// Printer control sequences are placed around the store name line; the second group comes
		// right after that line and before the remaining fields.
		sb.append('\u001b');
		sb.append('!');
		sb.append('8');
		sb.append('\u001b');
		sb.append('a');
		sb.append((char) 1);
		sb.append(pp.organizeName + "\n");
		sb.append('\u001b');
		sb.append('!');
		sb.append((char) 0);
		sb.append('\u001b');
		sb.append('a');
		sb.append((char) 0);
		sb.append("\n");
		sb.append("\n");
		sb.append("商户编号 ： " + pp.MerchantId + "\n");
		sb.append("\n");
		sb.append("收银员 ： " + pp.adminName + "\n");
		sb.append("\n");
		sb.append("订单金额 ： ￥ " + pp.totalOrderCost + "\n");
		sb.append("\n");
		sb.append("应收金额 ： ￥ " + pp.orderMoney + "\n");
		sb.append("\n");
		sb.append("折扣金额 ： ￥ " + pp.sendMoney + "\n");
		sb.append("\n");
		sb.append("实付金额 ： ￥ " + pp.bargainCost + "\n");
		sb.append("\n");
		sb.append("支付方式 ： " + pp.otherpayType + "\n");
		sb.append("\n");
		// The serial number goes on its own line after a blank line, below its label.
		sb.append("订单编号 ： \n\n" + pp.bargainSerialNbr + "\n");
		sb.append("\n");
		sb.append("收款账户 ： " + pp.incomeAcct + "\n");
		sb.append("\n");
		sb.append("付款账户 ： " + pp.payAcct + "\n");
		sb.append("\n");
		sb.append("交易时间 ： " + pp.bargainTime + "\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("================================\n");
		sb.append("\n");
		sb.append("服务热线 ： 400-555-0100\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		// The trailing blank lines feed paper past the receipt before it ends.
		sendMessage(sb.toString());
	}

	/**
	 * Checks the connection state again, because it may have changed since print() checked it; an
	 * empty message is not sent.
	 */
	private void sendMessage(String message) {
		if (Variable.mBTService.getState() != 3) {
			return;
		}
		if (message.length() > 0) {
			byte[] send;
			try {
				// The text is encoded as GBK because the receipt contains Chinese labels; if GBK
				// is unsupported, the platform default charset is used instead.
				send = message.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				send = message.getBytes();
			}
			Variable.mBTService.write(send);
		}
	}

	/**
	 * The print button is inside print_lay, which is shown only when printTask saw a
	 * totalOrderState of "1".
	 */
	@OnClick(R.id.printBtn)
	public void printBtnClick(View v) {
		print();
	}
}
