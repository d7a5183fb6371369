/*
 * Runs one payment screen on a POS terminal, in two ways: a scanned payment code (the device
 * scanner's broadcast starts ContentTask) or a displayed payment QR code (the grcode_scan button
 * starts ContentTask2). Either request stores its response in the shared js field. A
 * self-rescheduling Handler (mHandler for scanning, mHandler2 for QR) then polls the pay-status
 * API once a second from js.PrecreateRes. The first SUCCESS result sets mPaid, stops polling,
 * fills the result views and broadcasts the outcome. It then updates the total order
 * (PayOrderSTask), which leads to printTask loading receipt data into pp for Bluetooth printing. A
 * total order (pto) must exist before any request that reads pto.totalOrderSerialNbr.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

/**
 * Expects the MONEY extra, and optionally POSORDERS, INITIALAMOUNT, EXTRA and SCANINFOS. The
 * network tasks are started from UI callbacks and handlers, and their onPostExecute methods write
 * back into the fields below.
 */
public class PayAlipay2Activity extends BaseActivity {
	
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	
	@ViewInject(R.id.app_right_corner)
	private View rightView;
	
	@ViewInject(R.id.zbarmoney_txt)
	private TextView zbarmoney_txt;
	
	/**
	 * 二维码扫描，隐藏效果
	 */
	@ViewInject(R.id.scan_lay)
	private View scan_lay;
	
	/**
	 * 前后扫面结果，显示效果
	 */
	@ViewInject(R.id.result_lay)
	private View result_lay;
	
	/**
	 * 前后扫面结果，金额显示
	 */
	@ViewInject(R.id.money_txt)
	private TextView money_txt;
	
	@ViewInject(R.id.incomeAcct_txt)
	private TextView incomeAcct_txt;
	
	@ViewInject(R.id.payAcct_txt)
	private TextView payAcct_txt;
	
	@ViewInject(R.id.otherpaySerialId_txt)
	private TextView otherpaySerialId_txt;
	
	@ViewInject(R.id.bargainTime_txt)
	private TextView bargainTime_txt;
	
	@ViewInject(R.id.zbar_loadImg)
	private ImageView zbar_loadImg;
	
	/**
	 * 二维码显示区域
	 */
	@ViewInject(R.id.grcode_lay)
	private ScrollView grcode_lay;
	
	/**
	 * 切换二维码扫描枪，和二维码是否正常显示按钮
	 */
	@ViewInject(R.id.grcode_scan)
	private Button grcode_scan;
	
    @ViewInject(R.id.print_lay)
    private View print_lay;
    
    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;
    
    @ViewInject(R.id.txt_tips2_lay)
    private LinearLayout txt_tips2_lay;
	
	/**
	 * Intent action the device scanner broadcasts with each decoded code; registrationScan listens
	 * for it.
	 */
	public static final String SCAN_ACTION = "urovo.rcv.message";
	/**
	 * Intent extra key holding the scanned code as raw bytes; LENGTH below gives how many of those
	 * bytes are valid.
	 */
	public static final String BAROCODE = "barocode";
	public static final String LENGTH = "length";
	public static final String SCAN_NEW = "/etc/Scan_new.ogg";
	
	/**
	 * Created in onCreate, registered by registrationScan, unregistered while a scan request is in
	 * flight and re-registered when ContentTask finishes.
	 */
	private BroadcastReceiver mScanDataReceiver;
	
	public BS bs;
	
	//支付后是否操作接口的标识
	public String flag;
	
	//支付结果接口返回信息
	public PayStatJs js = null;
	//散客刷支付卡接口返回信息
	public SellOK so = null;
	
	/**
	 * Reused scratch builder for the coloured amount text; each UI update replaces it with a new
	 * instance before appending.
	 */
	private SpannableStringBuilder ssb;
	//支付金额
	public String moneys = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate with white placeholders for empty or failed image URIs, memory and disk
	 * caching, and RGB_565 bitmaps.
	 */
	public DisplayImageOptions options;
	
	/**
	 * Total order whose serial number every API call sends; it comes from the POSORDERS extra or,
	 * when that is absent, from PayOrderBTask.
	 */
	public PosOrders.IposTotalOrder pto = null;
	/**
	 * Local user settings; onCreate copies its merchant and store IDs into BaseApplication
	 * statics, which every request below reads.
	 */
	private BSUser mBSUser = null;
	
	/**
	 * Last code read by the scanner; the scanning flow shows it as the payer, while the QR flow
	 * uses the buyer login returned by the server instead.
	 */
	public String barcodeResult;
	/**
	 * Receipt model: onCreate fills its header fields, printTask fills the transaction fields, and
	 * startPrint reads all of them.
	 */
	public PosPrint pp;
	/**
	 * Amount sent as totalOrderCost when this screen has to create the total order itself; falls
	 * back to moneys when INITIALAMOUNT is missing.
	 */
	public String InitialAmount = null;
	
	/**
	 * Sets up state in a fixed order: inject views, load user settings, read the extras, create
	 * the order if needed, then start listening for scans.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_alipay2);
		ViewUtils.inject(this);
		
		// The print button stays hidden until printTask reports a completed order state.
		print_lay.setVisibility(View.GONE);

		pp = new PosPrint();
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		// Copied into statics so the AsyncTasks can build requests without holding the user
		// object.
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		pp.MerchantId = mBSUser.MerchantId;
		pp.organizeName = mBSUser.organizeName;
		pp.phone = mBSUser.phone;
		
		pto = getIntent().getParcelableExtra("POSORDERS");
		
		loading = new LoadingProcessDialog(PayAlipay2Activity.this);
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.color.white)
		.showImageOnFail(R.color.white)//加载错误
		.resetViewBeforeLoading()
		.cacheInMemory()
		.cacheOnDisc()
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer()).build();// 构建完成
		
		// MONEY must be present and parseable by Double.parseDouble, or the formatting below
		// throws during onCreate.
		moneys = getIntent().getStringExtra("MONEY");
		zbarmoney_txt.setText("");
		// Only the amount part of the label is coloured. With moneys "12.5" the label prefix is 9
		// characters, so the span covers 9 to 14 around "12.50".
		ssb = new SpannableStringBuilder("订单支付金额:￥ ");
		ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
		// The span end is the full text length, so it tracks the formatted amount's digit count.
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		zbarmoney_txt.append(ssb);
		
		// A missing INITIALAMOUNT extra leaves null here, and the amount then defaults to the
		// payable amount.
		InitialAmount = getIntent().getStringExtra("INITIALAMOUNT");
		if (InitialAmount == null) {
			InitialAmount = moneys;
		}
		
		//支付后是否操作接口的标识
		flag = getIntent().getStringExtra("EXTRA");
		//散客刷支付卡接口返回信息
		so = getIntent().getParcelableExtra("SCANINFOS");
		
		// Without an order passed in, one is created on the server. Payment requests read
		// pto.totalOrderSerialNbr, so they rely on this call having finished.
		if (pto == null) {
			if (CoreUtil.IS_ONLINE) {
				try {
					// The timestamp name only labels the task instance; no parameters are passed
					// because the request is built from fields.
					AsyncTaskExecutor.executeConcurrently(new PayOrderBTask(String.valueOf(System.currentTimeMillis())), new String[]{});
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				NetworkHttpUtils.showNetworkDialog(this);
			}
		}
		
		// Runs on the main thread for every scanner broadcast while registered; each non-empty
		// code launches one createandpay request.
		mScanDataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				ScanManager mScanManager = new ScanManager();
				// An empty result (no bytes or zero length) falls through to the branch that just
				// dismisses the loading dialog.
				String codeNum = scanReceiver(mScanManager, intent);
				if (CoreUtil.IS_ONLINE) {
					if (loading != null) {
						loading.show();
					}
					// Vibrates before checking the code, so even an empty read gives feedback.
					vibrate();
					if (StringUtils.isNotEmpty(codeNum)) {
						barcodeResult = codeNum;
						if (CoreUtil.IS_ONLINE) {
							try {
								AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), new String[]{codeNum});
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
							// Stops listening so a second scan cannot start a parallel payment;
							// ContentTask.onPostExecute registers the receiver again. The
							// try/catch covers the case where it is already unregistered.
							if (mScanDataReceiver != null) {
								try {
									unregisterReceiver(mScanDataReceiver);
								} catch (Exception e) {
									LogUtils.e(e.getMessage(), e);
								}
							}
						} else {
							NetworkHttpUtils.showNetworkDialog(PayAlipay2Activity.this);
						}
					} else if (loading != null) {
						// Hides the dialog shown just above when the scan produced no usable code.
						loading.dismiss();
					}
				} else {
					NetworkHttpUtils.showNetworkDialog(PayAlipay2Activity.this);
				}
			}
		};
		// Must come after mScanDataReceiver is assigned, since registerReceiver needs the
		// instance.
		registrationScan();
	}
	
	/**
	 * Listens only for SCAN_ACTION. It is called again after each scan request finishes, so each
	 * call pairs with an earlier unregister.
	 */
	private void registrationScan(){
		IntentFilter scanDataIntentFilter = new IntentFilter();
		scanDataIntentFilter.addAction(SCAN_ACTION);
		registerReceiver(mScanDataReceiver, scanDataIntentFilter);
	}
	
	/**
	 * Fixed 200 ms pulse used for scan feedback and for the optional print beep.
	 */
	private void vibrate() {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
	}
	
	/**
	 * Closes this screen together with PayCenterActivity, and PayCenter1Activity when flag is
	 * non-empty. It relies on those static instance fields being set.
	 */
	@OnClick(R.id.app_right_corner)
	public void rightViewClick(View view) {
		finish();
		PayCenterActivity.instance.finish();
		if (StringUtils.isNotEmpty(flag)) {
			PayCenter1Activity.instance.finish();
		}
	}
	
	/**
	 * Builds the code text from the first LENGTH bytes of the barocode extra using the platform
	 * default charset. A missing LENGTH defaults to 0 and gives "".
	 */
	public static String scanReceiver(ScanManager scanManager, Intent intent) {
		byte[] barocode = intent.getByteArrayExtra(BAROCODE);
        int barocodelen = intent.getIntExtra(LENGTH, 0);
        // Using the length limits the string to the valid part of the byte array.
        String barcodeStr = new String(barocode, 0, barocodelen);
        return barcodeStr;
	}
	
	/**
	 * Switches to the QR flow. It asks the server to precreate a payment (ContentTask2) and slides
	 * the QR area in over the scan area.
	 */
	@OnClick(R.id.grcode_scan)
	public void grcodeScanClick(View view) {
		//刷码后的UI显示
		//拼接支付信息，同时调用生成二维码接口
		if (CoreUtil.IS_ONLINE) {
			if (loading != null) {
				loading.show();
			}
			try {
				// The single empty parameter is ignored by ContentTask2, which builds its request
				// from fields.
				AsyncTaskExecutor.executeConcurrently(new ContentTask2(String.valueOf(System.currentTimeMillis())), new String[]{""});
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			NetworkHttpUtils.showNetworkDialog(this);
		}
		// The QR area is made visible both when the animation starts and right after
		// startAnimation; scan_lay is hidden only when the slide ends.
		TranslateAnimation animation = AnimationUtil.fragmentSlideTopIn(400);
		animation.setAnimationListener(new Animation.AnimationListener() {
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
		grcode_lay.startAnimation(animation);
		grcode_lay.setVisibility(View.VISIBLE);
	}
	
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View view) {
		finish();
	}
	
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
		// The receiver may already be unregistered after a scan, so the call is wrapped and any
		// exception is only logged.
		if (mScanDataReceiver != null) {
			try {
				unregisterReceiver(mScanDataReceiver);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.finish();
	}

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
	 * Opens the Bluetooth printer settings when no service exists or its state is not 3; otherwise
	 * it sends the receipt.
	 */
	private void print() {
		// Both failure cases show the same message and open BluetoothPrintActivity.
		if (Variable.mBTService == null) {
			ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
			startActivity(new Intent(this, BluetoothPrintActivity.class));
		} else if (Variable.mBTService.getState() != 3) {
			ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
			startActivity(new Intent(this, BluetoothPrintActivity.class));
		} else {
			bs = BS.getInstance(PayAlipay2Activity.this);
			bs.readLocalProperties(PayAlipay2Activity.this);
			// Vibrates only when the stored BeepOn setting is exactly "YES".
			if (StringUtils.isNotEmpty(bs.BeepOn)&&bs.BeepOn.equals("YES")) {
				// 是否开启提示音
				vibrate();
			}
			ToastUtil.showLongMsg("正在调用远程蓝牙打印机......");
			startPrint();
		}
	}

	/**
	 * Builds the receipt text from pp, which printTask must have filled first; fields it never set
	 * print as "null". Control characters go inline in the text.
	 */
	public void startPrint(){
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n\n");
		sb.append("================================\n");
		sb.append("\n\n");
		// The first control sequence enlarges the organisation name, per the existing note; the
		// sequence after the name restores normal output for the rest.
		sb.append((char) 0x1B);
		sb.append((char) 0x21);
		sb.append((char) 0x38); // 文字放大两倍
		sb.append((char) 27);
		sb.append((char) 97);
		sb.append((char) 1);
		sb.append(pp.organizeName+"\n");
		sb.append((char) 27);
		sb.append((char) 33);
		sb.append((char) 0); // normal
		sb.append((char) 27);
		sb.append((char) 97);
		sb.append((char) 0);
		sb.append("\n\n");
		// Each value line comes from pp. printTask writes "空" for fields the server left empty, so
		// a label never prints blank.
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
		sb.append("订单编号 ： \n\n" + pp.bargainSerialNbr + "\n");
		sb.append("\n");
		sb.append("收款账户 ： " + pp.incomeAcct + "\n");
		sb.append("\n");
		sb.append("付款账户 ： " + pp.payAcct + "\n");
		sb.append("\n");
		sb.append("交易时间 ： " + pp.bargainTime + "\n");
		sb.append("\n\n");
		sb.append("================================\n");
		sb.append("\n");
		sb.append("服务热线 ： 400-921-8777\n");
		sb.append("\n\n\n\n\n\n\n\n");
		sb.append("\n\n\n");
		// The whole receipt goes out as a single write.
		sendMessage(sb.toString());
	}
	
	// 发送字节数据信息
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (Variable.mBTService.getState() != 3) {
			// Rechecks the connection at send time, because startPrint can be called directly
			// without print()'s check.
			return;
		}
		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothService to write

			byte[] send;
			// Encodes as GBK so the Chinese labels reach the printer in that encoding; if the
			// charset is missing, the platform default is used.
			try {
				send = message.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				send = message.getBytes();
			}
			// Nothing is sent for an empty message, because of the length check above.
			Variable.mBTService.write(send);
		}
	}
	
	@OnClick(R.id.printBtn)
	public void printBtnClick(View view) {
		print();
	}
	
	/**
	 * Scanning flow: sends the scanned code as dynamicId to the createandpay API. On code "000000"
	 * it stores the response in js for the polling tasks and starts mHandler.
	 */
	private class ContentTask extends AsyncTask<String, Integer, PayStatJs> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected PayStatJs doInBackground(String... params) {
			PayStatJs js2 = null;
			// Any failure, including a null pto, is logged and leaves js2 null, so onPostExecute
			// only re-registers the scanner.
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();//用于封装请求参数
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.trade.createandpay"));
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("dynamicId", params[0]));
				nameValuePairs.add(new BasicNameValuePair("totalFee", moneys));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
				// Reads pto, which is null until PayOrderBTask has finished when no order was
				// passed in.
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));

				String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				
				if (result != null) {
					try {
						js2 = CoreUtil.getObjectMapper().readValue(result, PayStatJs.class);
						// js is replaced only by a successful response, so a failed scan keeps any
						// earlier js intact.
						if (js2 != null && js2.code.equals("000000")) {
							js = js2;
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
			// Returns the parsed response even on a non-success code, so onPostExecute can show
			// its message.
			return js2;
		}

		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			// Skips all UI work once the activity is finishing, including re-registering a
			// receiver that finish() has just removed.
			if (isFinishing()) {
				return;
			}
			// Re-enables scanning whatever the outcome, so the cashier can scan again after a
			// failure.
			registrationScan();
			if (result != null) {
				if (result.code.equals("000000")) {
					// On success it swaps the scan area for the result area and fills in the
					// amounts, then starts polling once a second through mHandler.
					scan_lay.setVisibility(View.GONE);
					
					//刷码后的UI显示
					result_lay.setVisibility(View.VISIBLE);// 显示框跳出显示
					Animation outSlideLeft = AnimationUtil.fragmentSlideLeftOut(300);
					scan_lay.startAnimation(outSlideLeft);
					Animation inSlideRight = AnimationUtil.fragmentSlideRightIn(300);
					result_lay.startAnimation(inSlideRight);
					
					//补全订单信息
					zbarmoney_txt.setText("");
					ssb = new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
					// The second span starts after the first line plus "\n实际支付金额:￥ " (10
					// characters). With 12.50 and 12.00 it covers 24 to 29.
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ " + String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					zbarmoney_txt.append(ssb);
					
					money_txt.setText("");
					ssb = new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ " + String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					money_txt.append(ssb);
					
					// The payer shown here is the raw scanned code kept in barcodeResult.
					payAcct_txt.setText("付款方 : " + barcodeResult);
					incomeAcct_txt.setText("收款方 : " + result.PrecreateRes.alipayAcct);
					otherpaySerialId_txt.setText("订单编号 : " + pto.totalOrderSerialNbr);
					bargainTime_txt.setText("订单时间 : " + result.PrecreateRes.orderTime);
					
					//循环读取支付结果信息
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	/**
	 * QR flow: calls the precreate API and stores the parsed response in js whatever its code,
	 * then returns js. On success it shows the QR image and starts polling through mHandler2.
	 */
	private class ContentTask2 extends AsyncTask<String, Integer, PayStatJs> {
		private String name;

		public ContentTask2(String name) {
			this.name = name;
		}

		@Override
		protected PayStatJs doInBackground(String... params) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();//用于封装请求参数
				// The request carries no dynamicId, because here the customer scans the code
				// rather than the terminal.
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.trade.precreate"));
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("totalFee", moneys));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));

				String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				
				if (result != null) {
					try {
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
			// Returns the shared field, so a parse failure returns whatever js already held from
			// an earlier call.
			return js;
		}

		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			// As in ContentTask, stops here if the screen is closing; unlike ContentTask it does
			// not touch the scan receiver.
			if (isFinishing()) {
				return;
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					// Loads the QR image from the URL the server returned into zbar_loadImg.
					imageLoader.displayImage(result.PrecreateRes.smallPicUrl, zbar_loadImg);
					
					//循环读取支付结果信息
					mHandler2.sendEmptyMessageDelayed(2, 1000);
					//拼接支付信息
					scan_lay.setVisibility(View.GONE);
					
					// The amount text is built the same way as in ContentTask, so the span offsets
					// follow the same example.
					zbarmoney_txt.setText("");
					ssb = new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ " + String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					zbarmoney_txt.append(ssb);
					
					money_txt.setText("");
					ssb = new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ " + String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					money_txt.append(ssb);
					
					payAcct_txt.setText("付款方 : " + barcodeResult);
					incomeAcct_txt.setText("收款方 : " + result.PrecreateRes.alipayAcct);
					otherpaySerialId_txt.setText("订单编号 : " + pto.totalOrderSerialNbr);
					bargainTime_txt.setText("订单时间 : " + result.PrecreateRes.orderTime);
				}else {
					// A non-success code shows the server message and starts no polling.
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	/**
	 * Set by whichever poll task first sees SUCCESS. Polls that overlap or finish later return
	 * early, so the success steps run once.
	 */
	private boolean mPaid = false;
	
	//循环接口，获取条码支付结果
	private Handler mHandler = new Handler(new Handler.Callback() {
		// Each message launches one status query and then schedules the next message a second
		// later. Polling runs until removeMessages(1) in PayAlipay1Task or in finish/onDestroy,
		// and a new query starts even if the previous one is still running.
		@Override
		public boolean handleMessage(Message msg) {
			// Only "what" 1 belongs to the scanning flow; other messages are ignored.
			if (msg.what == 1) {
				if (CoreUtil.IS_ONLINE) {
					try {
						AsyncTaskExecutor.executeConcurrently(new PayAlipay1Task(String.valueOf(System.currentTimeMillis())), new String[]{});
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					NetworkHttpUtils.showNetworkDialog(PayAlipay2Activity.this);
				}
				// Reschedules even when offline, so the network dialog is shown again each second
				// until a connection returns.
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
			return false;
		}
	});
	
	/**
	 * Scanning-flow status poll: sends the trade identifiers from js.PrecreateRes to
	 * queryPayStatus and copies a SUCCESS response back into js.
	 */
	private class PayAlipay1Task extends AsyncTask<String, Integer, PayStatJs> {
		private String name;

		public PayAlipay1Task(String name) {
			this.name = name;
		}

		@Override
		protected PayStatJs doInBackground(String... params) {
			PayStatJs js2 = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();//用于封装请求参数
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.trade.queryPayStatus"));
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				// Reads js set by ContentTask; if js or PrecreateRes is null, the exception is
				// caught and logged and the poll returns null.
				nameValuePairs.add(new BasicNameValuePair("outTradeNo", js.PrecreateRes.outTradeNo));
				nameValuePairs.add(new BasicNameValuePair("orderTime", js.PrecreateRes.orderTime));
				nameValuePairs.add(new BasicNameValuePair("alipayAcct", js.PrecreateRes.alipayAcct));
				nameValuePairs.add(new BasicNameValuePair("totalFee", js.PrecreateRes.totalFee));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));

				String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				
				if (result != null) {
					try {
						js2 = CoreUtil.getObjectMapper().readValue(result, PayStatJs.class);
						// js is overwritten only by a fully successful result. Pending or failed
						// responses still go back to onPostExecute unchanged.
						if (js2 != null) {
							if (js2.code.equals("000000")) {
								if (js2.PrecreateRes.resultCode.equals("SUCCESS")) {
									js = js2;
								}
							}
						}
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

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return js2;
		}

		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			// A non-"000000" code shows the message on every poll. A "000000" response that is not
			// yet SUCCESS does nothing, and polling continues.
			if (result != null) {
				if (result.code.equals("000000")) {
					if (result.PrecreateRes.resultCode.equals("SUCCESS")) {
						
						// Guards against a second successful poll that overlaps this one repeating
						// the broadcast, the order update or the card consumption.
						if (mPaid) {
							return;
						}
						mPaid = true;
						// Runs on the main thread, as the handler does, so no poll message can be
						// re-posted between this removal and the next check.
						mHandler.removeMessages(1);
						zbarmoney_txt.setText("");
						ssb = new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ " + String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						zbarmoney_txt.append(ssb);
						
						money_txt.setText("");
						ssb = new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ " + String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						money_txt.append(ssb);
						
						// The receipt-style fields repeat the scanned code as payer and the
						// server's account as payee.
						payAcct_txt.setText("付款方 : " + barcodeResult);
						incomeAcct_txt.setText("收款方 : " + result.PrecreateRes.alipayAcct);
						otherpaySerialId_txt.setText("订单编号 : " + pto.totalOrderSerialNbr);
						bargainTime_txt.setText("订单时间 : " + result.PrecreateRes.orderTime);
						ToastUtil.showShortMsg("支付宝结算成功");
						
						//右关闭修改
						txt_tips.setVisibility(View.GONE);
						rightView.setVisibility(View.VISIBLE);
						txt_tips2_lay.setVisibility(View.VISIBLE);
						
						// Published as statics for other screens, then announced by an ordered
						// broadcast limited to holders of the same-named permission.
						BaseApplication.type = "Alipay";
						BaseApplication.ok = true;
						Intent intent = new Intent("com.lorreren.client.ipos");
						intent.addCategory("receiver");
						BaseApplication.getInstance().sendOrderedBroadcast(intent.putExtra("paytype", "Alipay").putExtra("paystate", "success"), "com.lorreren.client.ipos");//发送广播
						
						// Marks the total order finished on the server; its onPostExecute then
						// chains into printTask.
						if (CoreUtil.IS_ONLINE) {
							try {
								AsyncTaskExecutor.executeConcurrently(new PayOrderSTask(String.valueOf(System.currentTimeMillis())));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							NetworkHttpUtils.showNetworkDialog(PayAlipay2Activity.this);
						}
						
						// If guest card payment info came in with flagOK "OK" and a positive
						// amount, the card part is consumed too. flagOK becomes "YES" so a later
						// pass cannot repeat it.
						if (so != null) {
							if (StringUtils.isNotEmpty(so.flagOK) && so.flagOK.equals("OK")) {
								if (CoreUtil.IS_ONLINE) {
									if (loading != null) {
										loading.show();
									}
									// An unparseable amount stays 0.0, which skips consumption
									// without error.
									double sr = 0.0;
									try {
										sr = Double.parseDouble(so.moneys);
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
									if (sr > 0.0) {
										so.flagOK = "YES";
										try {
											AsyncTaskExecutor.executeConcurrently(new PayMTask(String.valueOf(System.currentTimeMillis())));
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
									}
								} else {
									NetworkHttpUtils.showNetworkDialog(PayAlipay2Activity.this);
								}
							}
						}
					}
				}else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	//循环接口，获取二维码支付结果
	private Handler mHandler2 = new Handler(new Handler.Callback() {
		// Same one-second self-rescheduling loop as mHandler, but for "what" 2 and the QR flow; it
		// stops through removeMessages(2).
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 2) {
				if (CoreUtil.IS_ONLINE) {
					try {
						AsyncTaskExecutor.executeConcurrently(new PayAlipay2Task(String.valueOf(System.currentTimeMillis())), new String[]{});
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					NetworkHttpUtils.showNetworkDialog(PayAlipay2Activity.this);
				}
				mHandler2.sendEmptyMessageDelayed(2, 1000);
			}
			return false;
		}
	});
	
	/**
	 * QR-flow status poll. It sends the same request as PayAlipay1Task, and on SUCCESS it also
	 * hides the QR area and shows the buyer login as payer.
	 */
	private class PayAlipay2Task extends AsyncTask<String, Integer, PayStatJs> {
		private String name;

		public PayAlipay2Task(String name) {
			this.name = name;
		}

		@Override
		protected PayStatJs doInBackground(String... params) {
			PayStatJs js2 = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();//用于封装请求参数
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.trade.queryPayStatus"));
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				// Depends on js holding the precreate response that ContentTask2 stored.
				nameValuePairs.add(new BasicNameValuePair("outTradeNo", js.PrecreateRes.outTradeNo));
				nameValuePairs.add(new BasicNameValuePair("orderTime", js.PrecreateRes.orderTime));
				nameValuePairs.add(new BasicNameValuePair("alipayAcct", js.PrecreateRes.alipayAcct));
				nameValuePairs.add(new BasicNameValuePair("totalFee", js.PrecreateRes.totalFee));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));

				String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				
				if (result != null) {
					try {
						js2 = CoreUtil.getObjectMapper().readValue(result, PayStatJs.class);
						if (js2 != null) {
							if (js2.code.equals("000000")) {
								if (js2.PrecreateRes.resultCode.equals("SUCCESS")) {
									js = js2;
								}
							}
						}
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

			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return js2;
		}

		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.code.equals("000000")) {
					if (result.PrecreateRes.resultCode.equals("SUCCESS")) {
						// Shares mPaid with the scanning flow, so only one success is handled per
						// screen whichever flow reports first.
						if (mPaid) {
							return;
						}
						mPaid = true;
						// Stops the QR poll before the UI changes so no further queries are
						// scheduled.
						mHandler2.removeMessages(2);
						scan_lay.setVisibility(View.GONE);
						grcode_lay.setVisibility(View.GONE);

						result_lay.setVisibility(View.VISIBLE);// 显示框跳出显示
						// grcode_lay was hidden just above, so its slide-out animation runs on a
						// hidden view while the result area slides in.
						Animation outSlideLeft = AnimationUtil.fragmentSlideLeftOut(300);
						grcode_lay.startAnimation(outSlideLeft);
						Animation inSlideRight = AnimationUtil.fragmentSlideRightIn(300);
						result_lay.startAnimation(inSlideRight);
						
						//补全订单信息
						zbarmoney_txt.setText("");
						ssb = new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ " + String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						zbarmoney_txt.append(ssb);
						
						money_txt.setText("");
						ssb = new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ ").length(), new String("订单支付金额:￥ " + String.format("%.2f", Double.parseDouble(moneys)) + "\n实际支付金额:￥ " + String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						money_txt.append(ssb);
						
						// Unlike the scanning flow, the payer comes from the server's
						// buyerLogonId, because no code was scanned.
						payAcct_txt.setText("付款方 : " + result.PrecreateRes.buyerLogonId);
						incomeAcct_txt.setText("收款方 : " + result.PrecreateRes.alipayAcct);
						otherpaySerialId_txt.setText("订单编号 : " + pto.totalOrderSerialNbr);
						bargainTime_txt.setText("订单时间 : " + result.PrecreateRes.orderTime);
						ToastUtil.showShortMsg("支付宝结算成功");
						
						//右关闭修改
						txt_tips.setVisibility(View.GONE);
						rightView.setVisibility(View.VISIBLE);
						txt_tips2_lay.setVisibility(View.VISIBLE);
						
						// The broadcast, order update and card-consumption steps match
						// PayAlipay1Task's success path.
						BaseApplication.type = "Alipay";
						BaseApplication.ok = true;
						Intent intent = new Intent("com.lorreren.client.ipos");
						intent.addCategory("receiver");
						BaseApplication.getInstance().sendOrderedBroadcast(intent.putExtra("paytype", "Alipay").putExtra("paystate", "success"), "com.lorreren.client.ipos");//发送广播
						
						if (CoreUtil.IS_ONLINE) {
							try {
								AsyncTaskExecutor.executeConcurrently(new PayOrderSTask(String.valueOf(System.currentTimeMillis())));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							NetworkHttpUtils.showNetworkDialog(PayAlipay2Activity.this);
						}
						
						if (so != null) {
							if (StringUtils.isNotEmpty(so.flagOK) && so.flagOK.equals("OK")) {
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
											AsyncTaskExecutor.executeConcurrently(new PayMTask(String.valueOf(System.currentTimeMillis())));
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
									}
								} else {
									NetworkHttpUtils.showNetworkDialog(PayAlipay2Activity.this);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sends the guest card or coupon part of the payment to the consume API. The payway value
	 * picks which identifier is attached, and the server message is shown.
	 */
	private class PayMTask extends AsyncTask<Void, Integer, MSCode> {
		private String name;

		public PayMTask(String name) {
			this.name = name;
		}

		@Override
		protected MSCode doInBackground(Void... params) {
			// Reads so, which the callers have checked is non-null, with flagOK already set and a
			// positive amount.
			MSCode vc = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();//用于封装请求参数
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.consume"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("money", so.moneys));
			// Card fields are attached only when payway matches and the matching string is
			// non-empty. c1 and c4 both use the consumeCardId key.
			if (so.payway.equals("c1") && StringUtils.isNotEmpty(so.c1str)) {
				nameValuePairs.add(new BasicNameValuePair("consumeCardId", so.c1str));
			}
			if (so.payway.equals("c2") && StringUtils.isNotEmpty(so.c2str)) {
				nameValuePairs.add(new BasicNameValuePair("discountCardId", so.c2str));
			}
			// The score card is attached whenever c3str is non-empty, whatever the payway.
			if (StringUtils.isNotEmpty(so.c3str)) {
				nameValuePairs.add(new BasicNameValuePair("scoreCardId", so.c3str));
			}
			if (so.payway.equals("c4") && StringUtils.isNotEmpty(so.c4str)) {
				nameValuePairs.add(new BasicNameValuePair("consumeCardId", so.c4str));
			}
			
			// Coupon IDs are joined with commas and no trailing comma, so ["a","b","c"] becomes
			// "a,b,c".
			if (so.payway.equals("p2") && so.p2list != null && so.p2list.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < so.p2list.size(); i++) {
					sb.append(so.p2list.get(i));
					if (i != so.p2list.size() - 1) {
						sb.append(",");
					}
				}
				nameValuePairs.add(new BasicNameValuePair("voucherIcouponIds", sb.toString()));
			}
			if (so.payway.equals("p3") && StringUtils.isNotEmpty(so.p3str)) {
				nameValuePairs.add(new BasicNameValuePair("discountIcouponId", so.p3str));
			}

			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));

			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			
			if (result != null) {
				try {
					vc = CoreUtil.getObjectMapper().readValue(result, MSCode.class);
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

		/**
		 * Dismisses the loading dialog shown before launch, and shows the server message whether
		 * or not the code is "000000".
		 */
		@Override
		protected void onPostExecute(MSCode result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					ToastUtil.showLongMsg(result.message);
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	/**
	 * Creates the total order when none was passed in, posting InitialAmount as totalOrderCost;
	 * the response becomes pto.
	 */
	private class PayOrderBTask extends AsyncTask<String, Integer, PosOrders> {
		private String name;

		public PayOrderBTask(String name) {
			this.name = name;
		}

		@Override
		protected PosOrders doInBackground(String... params) {
			PosOrders po = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();//用于封装请求参数
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.saveIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));

			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
			// The device type is posted as the fixed value "0".
			nameValuePairs.add(new BasicNameValuePair("deviceType", "0"));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("totalOrderCost", InitialAmount));

			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					po = CoreUtil.getObjectMapper().readValue(result, PosOrders.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(), e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
			return po;
		}

		/**
		 * pto is replaced only on code "000000" with a non-empty order. On failure pto stays null
		 * and later requests that read it fail.
		 */
		@Override
		protected void onPostExecute(PosOrders result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.code.equals("000000")) {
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
	 * Marks the total order updated after a successful payment. On a "SUCCESS" result it starts
	 * printTask to fetch the receipt details.
	 */
	private class PayOrderSTask extends AsyncTask<Void, Integer, PosOrdersS> {
		private String name;

		public PayOrderSTask(String name) {
			this.name = name;
		}

		@Override
		protected PosOrdersS doInBackground(Void... params) {
			PosOrdersS pos = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();//用于封装请求参数
			// Sends only identifiers; the server decides the new order state.
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.updateIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("deviceId", BaseApplication.getDeviceId_2()));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));

			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					pos = CoreUtil.getObjectMapper().readValue(result, PosOrdersS.class);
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

		/**
		 * Dismisses any loading dialog left open, for instance one shown before PayMTask.
		 */
		@Override
		protected void onPostExecute(PosOrdersS result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					// Printing data is fetched only when both the code and data report success.
					if (result.data.equals("SUCCESS")) {
						if (CoreUtil.IS_ONLINE) {
							try {
								AsyncTaskExecutor.executeConcurrently(new printTask(String.valueOf(System.currentTimeMillis())), new String[]{});
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else {
							NetworkHttpUtils.showNetworkDialog(PayAlipay2Activity.this);
						}
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	/**
	 * Loads the acquiring record for the current order and copies it into pp. It shows the print
	 * button only when the record's state is "1".
	 */
	private class printTask extends AsyncTask<String, Void, AcquiRecord2> {

		private String name;

		public printTask(String name) {
			this.name = name;
		}

		@Override
		protected AcquiRecord2 doInBackground(String... params) {
			AcquiRecord2 pj = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// This request carries only the method and the order serial number.
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.getSingleAcquirsInfo"));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				// An empty or null response leaves pj null, so onPostExecute does nothing.
				if (StringUtils.isNotEmpty(result)) {
					pj = CoreUtil.getObjectMapper().readValue(result, AcquiRecord2.class);
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return pj;
		}

		/**
		 * Each text field falls back to "空" when empty, so the receipt never prints a blank value.
		 */
		@Override
		protected void onPostExecute(AcquiRecord2 result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.code.equals("000000")) {
					AcquiRecord2.PInfo data = result.pinfo;
					// The order number comes from local pto, not from the fetched record.
					if (StringUtils.isNotEmpty(pto.totalOrderSerialNbr)) {
						pp.bargainSerialNbr = pto.totalOrderSerialNbr;
					}else{
						pp.bargainSerialNbr = "空";
					}
					if (StringUtils.isNotEmpty(data.payAcct)) {
						pp.payAcct = data.payAcct;
					}else{
						pp.payAcct = "空";
					}
					if (StringUtils.isNotEmpty(data.incomeAcct)) {
						pp.incomeAcct = data.incomeAcct;
					}else{
						pp.incomeAcct = "空";
					}
					// State "1" (completed) shows the print button and "0" (not completed) hides
					// it; any other value leaves it unchanged.
					if (data.totalOrderState.equals("1")) {//已完成
						print_lay.setVisibility(View.VISIBLE);
					}
					if (data.totalOrderState.equals("0")) {//未完成
						print_lay.setVisibility(View.GONE);
					}
					// Money text is normalised to two decimals, so "12.5" becomes "12.50".
					if (StringUtils.isNotEmpty(data.totalOrderCost)) {//原价
						pp.totalOrderCost = String.format("%.2f", Double.parseDouble(data.totalOrderCost));
					}else{
						pp.totalOrderCost = "空";
					}
					// The numeric sendMoney goes through String.valueOf and back to double before
					// formatting, so 3.0 prints as "3.00".
					if (StringUtils.isNotEmpty(Double.valueOf(data.sendMoney))) {
						pp.sendMoney = String.format("%.2f", Double.parseDouble(String.valueOf(data.sendMoney)));
					}else{
						pp.sendMoney = "空";
					}
					if (StringUtils.isNotEmpty(data.payType)) {
						pp.otherpayType = data.payType;
					}else{
						pp.otherpayType = "空";
					}
					if (StringUtils.isNotEmpty(data.adminName)) {
						pp.adminName = data.adminName;
					}else{
						pp.adminName = "空";
					}

					// orderMoney and bargainCost are formatted directly as numbers to two
					// decimals.
					if (StringUtils.isNotEmpty(Double.valueOf(data.orderMoney))) {
						pp.orderMoney = String.format("%.2f", data.orderMoney);
					}else{
						pp.orderMoney = "空";
					}
					if (StringUtils.isNotEmpty(Double.valueOf(data.bargainCost))) {
						pp.bargainCost = String.format("%.2f", data.bargainCost);
					}else{
						pp.bargainCost = "空";
					}
					if (StringUtils.isNotEmpty(data.totalCreateTime)) {
						pp.bargainTime = data.totalCreateTime;
					}else{
						pp.bargainTime = "空";
					}
				}else{
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
}
