/*
 * Takes payment for the amount passed in the intent, either by scanning a code the payer shows or
 * by showing a server-issued QR image and polling until that order is paid. onCreate reads the
 * amount and optional order from the intent, and starts PayOrderBTask to create an order on the
 * server when none was passed; pto holds the order and its serial number is sent by every request.
 * A decoded scan goes through handleResult to ContentTask, and a grcode_scan click goes to
 * ContentTask2, which stores order_no and arms handler message 1 so PayBaidu2Task runs once a
 * second. On success both paths show the result layout, set the BaseApplication flags, send an
 * ordered broadcast and start PayOrderSTask. PayOrderSTask chains printTask to fill the receipt
 * data in pp, and a pending split payment in so starts PayMTask. Printing turns pp into ESC/POS
 * text and writes it as GBK bytes to the Bluetooth service.
 */
package com.lorreren.client.ibossfree.activity.pos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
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
import com.lorreren.client.ibossfree.entity.pos.PayBaidu;
import com.lorreren.client.ibossfree.entity.pos.PayBaidu2;
import com.lorreren.client.ibossfree.entity.pos.PayBaiduR;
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
import com.lorreren.client.util.tools.DateUtils;
import com.lorreren.client.util.tools.StringUtils;
import com.dtr.zxing.scan.QRCodeView;
import com.dtr.zxing.scan.ZXingView;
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

public class PayBaiduActivity extends BaseActivity implements QRCodeView.ResultHandler {
	
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	
	/**
	 * Shown only after a successful payment; its click closes this screen and the payment screens
	 * behind it.
	 */
	@ViewInject(R.id.app_right_corner)
	private View rightView;
	
	@ViewInject(R.id.result_lay)
	private View result_lay;
	
	@ViewInject(R.id.scan_lay)
	private View scan_lay;
	
	/**
	 * Hidden in onCreate and shown only once printTask reports a totalOrderState of "1", so a
	 * print click normally comes after pp has been filled.
	 */
	@ViewInject(R.id.print_lay)
	private View print_lay;
	
	/**
	 * Shows the QR image whose URL comes back from ContentTask2.
	 */
	@ViewInject(R.id.zbar_loadImg)
	private ImageView zbar_loadImg;
	
	@ViewInject(R.id.zbarmoney_txt)
	private TextView zbarmoney_txt;
	
	@ViewInject(R.id.txt_tips)
	private TextView txt_tips;
	
	/**
	 * Made visible on a successful payment, together with rightView, while txt_tips is hidden.
	 */
	@ViewInject(R.id.txt_tips2_lay)
	private LinearLayout txt_tips2_lay;
	
	@ViewInject(R.id.payAcct_txt)
	private TextView payAcct_txt;
	
	@ViewInject(R.id.incomeAcct_txt)
	private TextView incomeAcct_txt;
	
	@ViewInject(R.id.money_txt)
	private TextView money_txt;
	
	@ViewInject(R.id.otherpaySerialId_txt)
	private TextView otherpaySerialId_txt;
	
	@ViewInject(R.id.bargainTime_txt)
	private TextView bargainTime_txt;
	
	/**
	 * Camera decoder; it hands decoded text to handleResult, and startSpot must be called again
	 * before it decodes another code.
	 */
	@ViewInject(R.id.zxingview)
	private ZXingView mZXingView;
	
	private BSUser mBSUser;
	
	/**
	 * Slid in from the top by grcodeScanClick; it is hidden again when a poll reports the order as
	 * paid.
	 */
	@ViewInject(R.id.grcode_lay)
	private ScrollView grcode_lay;
	
	@ViewInject(R.id.grcode_scan)
	private Button grcode_scan;

	/**
	 * Written by ContentTask on its background thread and returned from there; it is reset to null
	 * at the start of each run.
	 */
	public PayBaidu js =null;
	
	/**
	 * Server order number for the QR flow, set by ContentTask2 and sent by every PayBaidu2Task
	 * poll; it is null until a QR image request succeeds.
	 */
	public String order_no = null;
	
	/**
	 * Split-payment details from the "SCANINFOS" extra, which may be absent. When flagOK is "OK"
	 * and moneys is positive, a successful payment starts PayMTask and sets flagOK to "YES", so
	 * the same object cannot pass the "OK" check again.
	 */
	public SellOK so = null;
	
	/**
	 * Amount to charge from the "MONEY" extra, sent as "amount". onCreate parses it with
	 * Double.parseDouble, so a missing or non-numeric extra throws there.
	 */
	public String moneys =null;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public String barcodeResult;
	
	/**
	 * Order from the "POSORDERS" extra, or the one PayOrderBTask creates later; its
	 * totalOrderSerialNbr is read by every request task.
	 */
	public PosOrders.IposTotalOrder pto = null;
	
	/**
	 * Order total sent to saveIposTotalOrder; it falls back to moneys when "INITIALAMOUNT" is
	 * absent.
	 */
	public String InitialAmount = null;
	
	/**
	 * "EXTRA" value; when it is non-empty, the right-corner click also finishes
	 * PayCenter1Activity.
	 */
	public String flag;
	
	/**
	 * Settings are reloaded on each print so that a changed BeepOn value takes effect.
	 */
	public BS bs;
	
	/**
	 * Receipt fields: merchant, organisation and phone are set in onCreate, and the remaining
	 * fields are set by printTask.
	 */
	public PosPrint pp;
	
	public DisplayImageOptions options;
	
	// polls the QR code order state once a second while message 1 is pending
	private Handler mHandler = new Handler(new Handler.Callback() { 
		@Override
		public boolean handleMessage(Message msg) {
			// Only message 1 is handled, and it is used only for polling the QR order.
			if (msg.what == 1) {
				if(CoreUtil.IS_ONLINE) {
					try {
						// Each tick starts a new query without waiting for the previous one, so
						// several can be in flight at once; the paid flag keeps only the first
						// paid answer.
						AsyncTaskExecutor.executeConcurrently(new PayBaidu2Task(String.valueOf(System.currentTimeMillis())));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else 	NetworkHttpUtils.showNetworkDialog(PayBaiduActivity.this);
				// Reposts even when offline or when the task fails to start, so polling stops only
				// through removeMessages(1), which PayBaidu2Task success, both corner clicks,
				// finish and onDestroy call.
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
			return false;
		}
	});
	
    /**
     * Shared builder that each amount label replaces with a new instance before use.
     */
    private SpannableStringBuilder ssb;
    
    /**
     * Set by the first poll that reports the order as paid; later paid answers from overlapping
     * polls return early.
     */
    private boolean paid = false;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_baidu);
        // Must run before any @ViewInject field is used, because every injected view is null until
        // then.
        ViewUtils.inject(this);
        print_lay.setVisibility(View.GONE);
        pp =new PosPrint();
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		// The ids are copied into BaseApplication static fields because every request task reads
		// them from there.
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
        pp.MerchantId = mBSUser.MerchantId;
		pp.organizeName = mBSUser.organizeName;
		pp.phone = mBSUser.phone;

        pto =(PosOrders.IposTotalOrder) getIntent().getParcelableExtra("POSORDERS");
        // The loading dialog is shown by the QR click and by the split-payment path, and dismissed
        // by ContentTask2, PayOrderSTask and PayMTask.
        loading = new LoadingProcessDialog(this);
        options =new DisplayImageOptions.Builder() 
        .showImageForEmptyUri(R.color.white)
		.showImageOnFail(R.color.white).resetViewBeforeLoading()
		.cacheInMemory().cacheOnDisc().cacheInMemory().cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
		.build();
        
        moneys = getIntent().getStringExtra("MONEY");

        zbarmoney_txt.setText("");
		// Builds the red-highlighted amount. For example, with moneys "12.5", the prefix is 9
		// characters and "12.50" is 5, so the span covers [9, 14).
		ssb =new SpannableStringBuilder("订单支付金额:￥ ");
		ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
				new String("订单支付金额:￥ ").length(),
				new String("订单支付金额:￥ ").length()
				+ new String(String.format("%.2f", Double.parseDouble(moneys)))
						.length(), 18);
		zbarmoney_txt.append(ssb);
		

		InitialAmount = getIntent().getStringExtra("INITIALAMOUNT");
		 // With no separate order total, the charged amount is used as the order total.
		 if(InitialAmount ==null) {
	       	 InitialAmount = moneys;
	        }
		flag =getIntent().getStringExtra("EXTRA");
		
		so = (SellOK) getIntent().getParcelableExtra("SCANINFOS");
		
		mZXingView.setResultHandler(this);
		// Registers the handler before starting decoding so that the first decoded code is
		// delivered; the camera itself starts in onStart.
		mZXingView.startSpot();
		
		
    	 // An order is created only when none was passed in, and pto is filled only once the
    	 // server answers in PayOrderBTask.onPostExecute.
    	 if(pto ==null) {
				if(CoreUtil.IS_ONLINE) {
					try {
						AsyncTaskExecutor.executeConcurrently(new PayOrderBTask(String.valueOf(System.currentTimeMillis())));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else 	NetworkHttpUtils.showNetworkDialog(PayBaiduActivity.this);
			}
	}
    
	@Override  
	protected void onStart() {  
	    super.onStart();  
	    // The camera is opened in onStart and closed in onStop, so it runs only while the screen
	    // is visible.
	    mZXingView.startCamera();  
	}  
  
	
	@Override  
	protected void onStop() {  
	    // Stops the camera before the superclass call so the camera is released while the activity
	    // is still stopping.
	    mZXingView.stopCamera(); 
	    super.onStop();  
	}  
	
	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Short 200 ms buzz, used as feedback for a scan and optionally before printing.
		vibrator.vibrate(200);
	}
	
	@OnClick(R.id.app_right_corner)
	public void rightViewClick(View v) {
		if (mHandler != null) {
			try {
				// Polling is cancelled before finishing so that no query starts after the screen
				// closes.
				mHandler.removeMessages(1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		this.finish();
		
		// Relies on the static instance of the earlier payment screen to close it together with
		// this one.
		PayCenterActivity.instance.finish();
		
		 if (StringUtils.isNotEmpty(flag)) {
				PayCenter1Activity.instance.finish();
			}
	}
	
	@Override
	public void handleResult(String result) {
		// Vibrates even for empty text; empty text starts no request.
		vibrate();
		if (StringUtils.isNotEmpty(result)) {
			barcodeResult = result;
			if(CoreUtil.IS_ONLINE) {
				try {
					// The decoded text becomes params[0] in ContentTask, which sends it as
					// "pay_code".
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), result);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else 	NetworkHttpUtils.showNetworkDialog(PayBaiduActivity.this);
		}

	}
	
	@Override
	public void handleCameraError() {
		LogUtils.e("打开相机出错");
	}

	@OnClick(R.id.grcode_scan)
	public void grcodeScanClick(View v) {
		if(CoreUtil.IS_ONLINE) {
			// The dialog is shown only when online and is dismissed in ContentTask2.onPostExecute.
			if(loading!=null) loading.show(); 
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTask2(String.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else 	NetworkHttpUtils.showNetworkDialog(PayBaiduActivity.this);
		
		 // The slide-in runs regardless of the network state; scan_lay is hidden only when the
		 // animation ends.
		 TranslateAnimation fstia = AnimationUtil.fragmentSlideTopIn(400);
	        fstia.setAnimationListener(new Animation.AnimationListener() {  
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
	        grcode_lay.startAnimation(fstia);
	        grcode_lay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Posts a scanned pay code to the server using the bfbwappay method and parses the reply into
	 * PayBaidu.
	 */
	private class ContentTask extends AsyncTask<String, Integer, PayBaidu> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		protected PayBaidu doInBackground(String... params) {
			// Clearing the shared field makes a failed run return null instead of the previous
			// reply.
			js = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method",
						"bawo.ipos.api.bfbpay.bfbwappay"));
				nameValuePairs.add(new BasicNameValuePair("storeId",
						BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("pay_code", params[0]));
				nameValuePairs.add(new BasicNameValuePair("amount", moneys));
				nameValuePairs.add(new BasicNameValuePair("goods_name", "百度支付商品一批"));
				nameValuePairs.add(new BasicNameValuePair("merchantId",
						BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",
						pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName",
						BaseApplication.adminName));
				String result = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);
				// A null reply or a parse error leaves js null, which onPostExecute treats as a
				// failure.
				if (result != null) {
					try {
						js = CoreUtil.getObjectMapper().readValue(result,
								PayBaidu.class);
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

		protected void onPostExecute(PayBaidu result) {
			super.onPostExecute(result);
			// Replies that arrive after the screen starts closing are ignored.
			if (isFinishing()) {
				return;
			}
			// Any failure re-arms the scanner so the payer can present a code again; on success
			// the scanner stays stopped.
			if (result == null || !result.code.equals("000000") || !result.pbj.ret.equals("0")) {
				mZXingView.startSpot();
			}
			if (result != null) {
				// Success requires both code "000000" and pbj.ret "0". A wrong ret only re-arms
				// the scanner, while a wrong code also shows the server message.
				if (result.code.equals("000000")) {
					if (result.pbj.ret.equals("0")) {
						scan_lay.setVisibility(View.GONE);
						result_lay.setVisibility(View.VISIBLE);
						
						scan_lay.startAnimation(AnimationUtil.fragmentSlideLeftOut(300));
						result_lay.startAnimation(AnimationUtil.fragmentSlideRightIn(300));
						
						zbarmoney_txt.setText("");
						ssb =new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.pbj.bargainCost)));
						// Both amounts are highlighted. For example, with moneys "12.5" and
						// bargainCost "10", the text is the 9-character prefix, "12.50", a
						// newline, a second 9-character prefix and "10.00", so the spans are [9,
						// 14) and [24, 29).
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
								new String("订单支付金额:￥ ").length(),
								new String("订单支付金额:￥ ").length()
								+ new String(String.format("%.2f", Double.parseDouble(moneys)))
										.length(), 18);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
								new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),
								new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length()
								+ new String(String.format("%.2f", Double.parseDouble(result.pbj.bargainCost)))
										.length(), 18);
						zbarmoney_txt.append(ssb);
						
						// Builds the same two-line text again for the result layout's amount
						// label.
						money_txt.setText("");
						ssb =new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.pbj.bargainCost)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
								new String("订单支付金额:￥ ").length(),
								new String("订单支付金额:￥ ").length()
								+ new String(String.format("%.2f", Double.parseDouble(moneys)))
										.length(), 18);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
								new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),
								new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length()
								+ new String(String.format("%.2f", Double.parseDouble(result.pbj.bargainCost)))
										.length(), 18);
						money_txt.append(ssb);
						
						payAcct_txt.setText("付款方 : ");
						incomeAcct_txt.setText("收款方 : " );
						otherpaySerialId_txt.setText("订单编号 : " + pto.totalOrderSerialNbr);
						bargainTime_txt.setText("订单时间 : " + result.pbj.order_time);
						
						ToastUtil.showShortMsg("百度钱包订单支付成功");
						txt_tips.setVisibility(View.GONE);
						rightView.setVisibility(View.VISIBLE);
						txt_tips2_lay.setVisibility(View.VISIBLE);
						
						// Static flags record the payment type and outcome for other screens in
						// the app.
						BaseApplication.type ="Baidu";
						BaseApplication.ok = true;
						Intent intent = new Intent("com.lorreren.client.ipos");
						intent.addCategory("receiver");
						// The ordered broadcast is sent with a receiver permission, so only
						// receivers that hold that permission get the paytype and paystate extras.
						BaseApplication.getInstance().sendOrderedBroadcast(intent
								.putExtra("paytype", "Baidu")
								.putExtra("paystate", "success"),
								"com.lorreren.client.ipos"); 
						
						if(CoreUtil.IS_ONLINE) {
							try {
								// Marks the total order as paid on the server; its reply starts
								// printTask.
								AsyncTaskExecutor.executeConcurrently(new PayOrderSTask(String.valueOf(System.currentTimeMillis())));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else 	NetworkHttpUtils.showNetworkDialog(PayBaiduActivity.this);
						
						if(so !=null && StringUtils.isNotEmpty(so.flagOK) && so.flagOK.equals("OK")) {
							if(CoreUtil.IS_ONLINE) {
								if(loading!=null) loading.show(); 
								// A non-numeric so.moneys leaves sr at 0, so no consume request is
								// sent.
								double sr = 0;
								try {
									sr = Double.parseDouble(so.moneys); 
								} catch (Exception e) {
									LogUtils.e(e.getMessage(), e);
								}
								if(sr >0) {
									so.flagOK = "YES";
									try {
										AsyncTaskExecutor.executeConcurrently(new PayMTask(String.valueOf(System.currentTimeMillis())));
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
								}
							} else 	NetworkHttpUtils.showNetworkDialog(PayBaiduActivity.this);
						}
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	/**
	 * Asks the server for a QR payment image for this order using the imgapi method, and parses
	 * the reply into PayBaidu2 with the image URL, order number, cost and time.
	 */
	private class ContentTask2 extends AsyncTask<String, Integer, PayBaidu2> {
		private String name;

		public ContentTask2(String name) {
			this.name = name;
		}

		protected PayBaidu2 doInBackground(String... params) {
			PayBaidu2 bjs = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method",
						"bawo.ipos.api.bfbpay.imgapi"));
				nameValuePairs.add(new BasicNameValuePair("storeId",
						BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("amount", moneys));
				nameValuePairs.add(new BasicNameValuePair("merchantId",
						BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("goods_name", "百度支付商品一批"));
				nameValuePairs.add(new BasicNameValuePair("adminName",
						BaseApplication.adminName));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",
						pto.totalOrderSerialNbr));
				String result = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (result != null) {
					try {
						bjs = CoreUtil.getObjectMapper().readValue(result,
								PayBaidu2.class);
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
			return bjs;
		}

		protected void onPostExecute(PayBaidu2 result) {
			super.onPostExecute(result);
			// The dialog is dismissed even when the screen is finishing, before the early return.
			if(loading!=null) loading.dismiss();
			if (isFinishing()) {
				return;
			}
			if (result != null) {
				if (result.code.equals("000000")) {

					// The substring replacement is applied to the URL before it is handed to the
					// image loader.
					String str = result.bj.ul.replace("ampcurrency", "currency");
					
					imageLoader.displayImage(str,zbar_loadImg);
					// Polling starts only after a successful image reply; the first query runs one
					// second later.
					mHandler.sendEmptyMessageDelayed(1, 1000);
					scan_lay.setVisibility(View.GONE);
		        	
					zbarmoney_txt.setText("");
					ssb =new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(result.bj.bargainCost)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ ").length(),
							new String("订单支付金额:￥ ").length()
							+ new String(String.format("%.2f", Double.parseDouble(moneys)))
									.length(), 18);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),
							new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length()
							+ new String(String.format("%.2f", Double.parseDouble(result.bj.bargainCost)))
									.length(), 18);
					zbarmoney_txt.append(ssb);
					
					money_txt.setText("");
					ssb =new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(result.bj.bargainCost)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ ").length(),
							new String("订单支付金额:￥ ").length()
							+ new String(String.format("%.2f", Double.parseDouble(moneys)))
									.length(), 18);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),
							new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length()
							+ new String(String.format("%.2f", Double.parseDouble(result.bj.bargainCost)))
									.length(), 18);
					money_txt.append(ssb);
					
					order_no = null;
					// order_no is set in the same main-thread call that posts message 1, so it is
					// in place before the first poll runs.
					order_no = result.bj.order_no;
									
					payAcct_txt.setText("付款方 : ");
					incomeAcct_txt.setText("收款方 : " );
					otherpaySerialId_txt.setText("订单编号 : " +pto.totalOrderSerialNbr);
					// The server time is reformatted by DateUtils before display.
					bargainTime_txt.setText("订单时间 : " +DateUtils.parseyyyyMMddHHmmss(result.bj.create_order_time));	
				
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		if (mHandler != null) {
			try {
				mHandler.removeMessages(1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		// finish() also removes message 1, so polling is stopped on this path as well.
		this.finish();
	}

	@Override
	public void finish() {
		// Every way out through finish cancels the poll, including the corner clicks.
		if (mHandler != null) {
			try {
				mHandler.removeMessages(1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Also covers a destroy that happens without finish, such as one started by the system.
		if (mHandler != null) {
			try {
				mHandler.removeMessages(1);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Queries the state of the QR order order_no using the queryCodeOrder method; it yields a
	 * result only once the order is paid.
	 */
	private class PayBaidu2Task extends AsyncTask<String, Integer, PayBaiduR> {
		private String name;

		public PayBaidu2Task(String name) {
			this.name = name;
		}

		protected PayBaiduR doInBackground(String... params) {
			PayBaiduR pbr = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method",
						"bawo.ipos.api.bfbpay.queryCodeOrder"));
				nameValuePairs.add(new BasicNameValuePair("storeId",
						BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("order_no",
						order_no));
				nameValuePairs.add(new BasicNameValuePair("merchantId",
						BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",
						pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName",
						BaseApplication.adminName));
				String result = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);
				// Any reply other than code "000000" with pay_result "1", and any exception,
				// yields null, so onPostExecute does nothing and the next tick queries again.
				if (result != null) {
					try {
						 pbr = CoreUtil.getObjectMapper().readValue(result,
								 PayBaiduR.class);
						 // only a paid order ends the polling
						 if(pbr !=null) {
							 if(pbr.code.equals("000000")) {
								if(StringUtils.isNotEmpty(pbr.baiduR.pay_result))  {
									 if(pbr.baiduR.pay_result.equals("1")) {
										return pbr;
									 } else return null;
								} else return null;
							 } else return null;
								  
						 } else return null;
						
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
			return null;
		}

		protected void onPostExecute(PayBaiduR result) {
			super.onPostExecute(result);
			// Unlike the other reply handlers, this one has no isFinishing check; it relies on
			// polling having been cancelled when the screen closes.
			if (result != null) {
				if (result.code.equals("000000")) {
					// Overlapping polls can each return a paid reply, and only the first one
					// updates the screen, sends the broadcast and starts the follow-up tasks.
					if (paid) return;
					paid = true;
					// Stops further polling as soon as payment is confirmed.
					mHandler.removeMessages(1);
					
					scan_lay.setVisibility(View.GONE);
		        	grcode_lay.setVisibility(View.GONE);
		        	result_lay.setVisibility(View.VISIBLE);
		        					
		        	grcode_lay.startAnimation(AnimationUtil.fragmentSlideLeftOut(300));
		        	result_lay.startAnimation(AnimationUtil.fragmentSlideRightIn(300));
		        	
		        	zbarmoney_txt.setText("");
					ssb =new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					// This path uses the queried total_amount as the paid amount; the span
					// positions follow the same layout as in ContentTask, for example [9, 14) and
					// [24, 29) for "12.50" and "10.00".
					ssb.append(String.format("%.2f", Double.parseDouble(result.baiduR.total_amount)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ ").length(),
							new String("订单支付金额:￥ ").length()
							+ new String(String.format("%.2f", Double.parseDouble(moneys)))
									.length(), 18);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),
							new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length()
							+ new String(String.format("%.2f", Double.parseDouble(result.baiduR.total_amount)))
									.length(), 18);
					zbarmoney_txt.append(ssb);
					
					money_txt.setText("");
					ssb =new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(result.baiduR.total_amount)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ ").length(),
							new String("订单支付金额:￥ ").length()
							+ new String(String.format("%.2f", Double.parseDouble(moneys)))
									.length(), 18);
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),
							new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),
							new String("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length()
							+ new String(String.format("%.2f", Double.parseDouble(result.baiduR.total_amount)))
									.length(), 18);
					money_txt.append(ssb);
					
					payAcct_txt.setText("付款方 :  ");
					// Unlike the scan path, this path shows sp_no from the query reply as the
					// payee.
					incomeAcct_txt.setText("收款方 : " + result.baiduR.sp_no);
					otherpaySerialId_txt.setText("订单编号 : " + pto.totalOrderSerialNbr);
					bargainTime_txt.setText("订单时间 : " + result.baiduR.pay_time);
					
					ToastUtil.showShortMsg("百度钱包订单支付成功");
					txt_tips.setVisibility(View.GONE);
					rightView.setVisibility(View.VISIBLE);
					txt_tips2_lay.setVisibility(View.VISIBLE);
					
					BaseApplication.type ="Baidu";
					BaseApplication.ok = true;
					Intent intent = new Intent("com.lorreren.client.ipos");
					intent.addCategory("receiver");
					BaseApplication.getInstance().sendOrderedBroadcast(intent
							.putExtra("paytype", "Baidu")
							.putExtra("paystate", "success"),
							"com.lorreren.client.ipos"); 
					
						if(CoreUtil.IS_ONLINE) {
							try {
								AsyncTaskExecutor.executeConcurrently(new PayOrderSTask(String.valueOf(System.currentTimeMillis())));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else 	NetworkHttpUtils.showNetworkDialog(PayBaiduActivity.this);
						
					 // Same split-payment rule as the scan path: only flagOK "OK" with a positive
					 // so.moneys sends the consume request.
					 if(so !=null) {
						if( StringUtils.isNotEmpty(so.flagOK)) {
						if( so.flagOK.equals("OK")) {	
							if(CoreUtil.IS_ONLINE) {
								if(loading!=null) loading.show(); 
								double sr = 0;
								try {
									sr = Double.parseDouble(so.moneys); 
								} catch (Exception e) {
									LogUtils.e(e.getMessage(), e);
								}
								if(sr >0) {
									so.flagOK = "YES";
									try {
										AsyncTaskExecutor.executeConcurrently(new PayMTask(String.valueOf(System.currentTimeMillis())));
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
								}
							} else 	NetworkHttpUtils.showNetworkDialog(PayBaiduActivity.this);
						  }
						} 
					 }
				} else {
					ToastUtil.showShortMsg(result.message);
				}
			}
		}
	}
	
	@OnClick(R.id.print_lay)
	public void printBtnClick(View v) {
		// The print button becomes visible only after printTask has filled pp.
		print();
	}
	
	//蓝牙打印
	private void print() {
		//未连接状态
		if(Variable.mBTService == null){
			// Without a service object, the user is sent to the Bluetooth screen to connect a
			// printer.
			ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
			startActivity(new Intent(PayBaiduActivity.this,BluetoothPrintActivity.class));
		}else{
			
			//未连接状态
			if(Variable.mBTService.getState() != 3){
				// Any state other than 3 is treated as not connected and also leads to the
				// Bluetooth screen.
				ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
				startActivity(new Intent(PayBaiduActivity.this,BluetoothPrintActivity.class));
			}
			//已链接状态
			else{
				
				bs = BS.getInstance(this);
				bs.readLocalProperties(this);
				// Vibrates only when the stored BeepOn setting is exactly "YES".
				if(StringUtils.isNotEmpty(bs.BeepOn) && bs.BeepOn.equals("YES")) {
					vibrate();
				} 
				
				ToastUtil.showLongMsg("正在调用远程蓝牙打印机......");
				startPrint();

			}
		}
	}
	
	public void startPrint() {
		// Receipt values come from pp, and fields that printTask found empty print as the "空"
		// placeholder.
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n\n");
		sb.append("================================" + "\n");
		sb.append("\n\n");

		// ESC ! / ESC a: large centred title
		sb.append((char) 0x1B);
		sb.append('!');
		sb.append((char) (8 | 48));
		sb.append((char) 0x1B);
		sb.append('a');
		sb.append((char) 1);

		// Printed in the large centred style set just before it; the next escape codes reset the
		// style for the remaining lines.
		sb.append(pp.organizeName + "\n");

		// back to normal left-aligned text
		sb.append((char) 0x1B);
		sb.append('!');
		sb.append((char) (0));
		sb.append((char) 0x1B);
		sb.append('a');
		sb.append((char) 0);
		sb.append("\n\n");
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
		// The serial number goes on its own line after a blank line.
		sb.append("订单编号 ： " + "\n\n" + pp.bargainSerialNbr + "\n");
		sb.append("\n");
		sb.append("收款账户 ： " + pp.incomeAcct + "\n");
		sb.append("\n");
		sb.append("付款账户 ： " + pp.payAcct + "\n");
		sb.append("\n");
		sb.append("交易时间 ： " + pp.bargainTime + "\n");

		sb.append("\n\n");
		sb.append("================================" + "\n");
		sb.append("\n");
		sb.append("服务热线 ： 400-000-0000\n");
		// Trailing line feeds advance the paper past the printed text.
		sb.append("\n\n\n\n\n\n\n\n");
		sb.append("\n\n\n");
		
		//发送文字信息
		sendMessage(sb.toString());
	}
	
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (Variable.mBTService.getState() != 3) {
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothService to write

			byte[] send;
			try {
				// GBK is used so that the printer receives the Chinese text in that encoding; if
				// GBK is unsupported, the platform default charset is used.
				send = message.getBytes("GBK");

			} catch (UnsupportedEncodingException e) {
				send = message.getBytes();
			}
			// print() checks that mBTService is non-null before this method is reached, and the
			// state check above returns early when it is not 3.
			Variable.mBTService.write(send);

		}
	}

	/**
	 * Creates the total order on the server using the saveIposTotalOrder method, with deviceType
	 * "0" and InitialAmount as the order cost.
	 */
	private class PayOrderBTask extends AsyncTask<String, Integer, PosOrders> {
		private String name;

		public PayOrderBTask(String name) {
			this.name = name;
		}

		@Override
		protected PosOrders doInBackground(String... params) {
			PosOrders po = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.ipos.api.tradeGeneral.saveIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("storeId",
					BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("deviceType","0"));
			nameValuePairs.add(new BasicNameValuePair("adminName",
					BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("totalOrderCost",InitialAmount));
			String result = NetworkService.post(
					"http://203.0.113.10:7070/api/service?", nameValuePairs);

			if (result != null) {
				try {
					po = CoreUtil.getObjectMapper().readValue(result,
							PosOrders.class);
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

		protected void onPostExecute(PosOrders result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.code.equals("000000")) {
					// An empty order in a successful reply leaves pto unchanged.
					if(StringUtils.isNotEmpty(result.iposTotalOrder))
						pto = result.iposTotalOrder;
				} else {
 					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	/**
	 * Marks the total order as updated on the server; a reply data value of "SUCCESS" starts the
	 * receipt lookup.
	 */
	private class PayOrderSTask extends AsyncTask<Void, Integer, PosOrdersS> {
		private String name;

		public PayOrderSTask(String name) {
			this.name = name;
		}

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
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("adminName",
					BaseApplication.adminName));
			String result = NetworkService.post(
					"http://203.0.113.10:7070/api/service?", nameValuePairs);

			if (result != null) {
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

		protected void onPostExecute(PosOrdersS result) {
			super.onPostExecute(result);
            // Dismisses the dialog shown for a split payment, whatever the reply.
            if(loading!=null) loading.dismiss();
			if (result != null) {
				if (result.code.equals("000000")) {
					// Any data value other than "SUCCESS" ends the chain quietly, so the print
					// button stays hidden.
					if(result.data.equals("SUCCESS")) {
						if(CoreUtil.IS_ONLINE) {
							try {
								AsyncTaskExecutor.executeConcurrently(new printTask(String.valueOf(System.currentTimeMillis())));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(), e);
							}
						} else 	NetworkHttpUtils.showNetworkDialog(PayBaiduActivity.this);
					}
				} else {
 					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	/**
	 * Loads the stored payment record for the order using the getSingleAcquirsInfo method and
	 * copies its fields into pp for printing.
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
				nameValuePairs.add(new BasicNameValuePair("method",
				"bawo.ipos.api.tradeGeneral.getSingleAcquirsInfo"));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",pto.totalOrderSerialNbr));
				String	result = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);
				// A null or empty reply returns null without parsing.
				if (!StringUtils.isNotEmpty(result)) return pj;
				    pj =  CoreUtil.getObjectMapper().readValue(result,
							AcquiRecord2.class);
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
			return pj;
		}

		protected void onPostExecute(AcquiRecord2 result) {
			super.onPostExecute(result);
			
			if (result != null) {
				if(result.code.equals("000000")) {
					AcquiRecord2.PInfo data = result.pinfo;
					// Every receipt field falls back to "空" when the record has no value for it.
					if(StringUtils.isNotEmpty(pto.totalOrderSerialNbr)) {
						pp.bargainSerialNbr = pto.totalOrderSerialNbr;
					}else pp.bargainSerialNbr ="空";
				
					
				if(StringUtils.isNotEmpty(data.payAcct)) {
					pp.payAcct = data.payAcct;
				}else pp.payAcct ="空";
				
				if(StringUtils.isNotEmpty(data.incomeAcct)) {
					pp.incomeAcct = data.incomeAcct;
				}else pp.incomeAcct ="空";
				
				// A state of "1" shows the print button and "0" hides it; any other value leaves
				// its visibility unchanged.
				if(data.totalOrderState.equals("1")) {
					print_lay.setVisibility(View.VISIBLE);
				}
				
				if(data.totalOrderState.equals("0")) {
					print_lay.setVisibility(View.GONE);
				}
				if(StringUtils.isNotEmpty(data.totalOrderCost)) {
					// Amounts are reformatted to two decimals, so "12.5" becomes "12.50".
					pp.totalOrderCost = String.format("%.2f", Double.parseDouble(data.totalOrderCost));
				}else pp.totalOrderCost ="空"; 
				
				if(StringUtils.isNotEmpty(Double.valueOf(data.sendMoney))) {
					pp.sendMoney = String.format("%.2f", Double.parseDouble(String.valueOf(data.sendMoney)));
				}else pp.sendMoney ="空";
				
				if(StringUtils.isNotEmpty(data.payType)) {
					pp.otherpayType = data.payType;
				}else pp.otherpayType ="空";
				
				if(StringUtils.isNotEmpty(data.adminName)) {
					pp.adminName = data.adminName;
				}else pp.adminName ="空";
				
				if(StringUtils.isNotEmpty(Double.valueOf(data.orderMoney))) {
					// orderMoney and bargainCost are formatted directly as numbers, so 12.5
					// becomes "12.50".
					pp.orderMoney = String.format("%.2f", data.orderMoney);
				}else pp.orderMoney ="空";
				
				if(StringUtils.isNotEmpty(Double.valueOf(data.bargainCost))) {
					pp.bargainCost = String.format("%.2f", data.bargainCost);
				}else pp.bargainCost = "空";
				
				if(StringUtils.isNotEmpty(data.totalCreateTime)) {
					pp.bargainTime = data.totalCreateTime;
				}else pp.bargainTime ="空";
				
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	 /**
	  * Charges the non-cash part of a split payment using the consume method; so.payway decides
	  * which card or coupon id is sent.
	  */
	 private class PayMTask extends AsyncTask<Void, Integer, MSCode> {
			private String name;

			public PayMTask(String name) {
				this.name = name;
			}

			@Override
			protected MSCode doInBackground(Void... params) {
				MSCode vc =null;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Every request carries the store, admin, order serial, amount and merchant, and
				// the card or coupon ids are added only for the matching payway.
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.consume"));
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr",pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("money", so.moneys));
				if(so.payway.equals("c1") && StringUtils.isNotEmpty(so.c1str))
					nameValuePairs.add(new BasicNameValuePair("consumeCardId", so.c1str));
				if(so.payway.equals("c2") && StringUtils.isNotEmpty(so.c2str))
					nameValuePairs.add(new BasicNameValuePair("discountCardId", so.c2str));
				// The score card id is added whenever it is non-empty, whatever the payway.
				if(StringUtils.isNotEmpty(so.c3str))
					nameValuePairs.add(new BasicNameValuePair("scoreCardId", so.c3str));
				if(so.payway.equals("c4") && StringUtils.isNotEmpty(so.c4str))
					nameValuePairs.add(new BasicNameValuePair("consumeCardId", so.c4str));
				if(so.payway.equals("p2") && so.p2list !=null && so.p2list.size() >0) {
					 StringBuffer sb = new StringBuffer();
					// Joins the voucher ids with commas and no trailing comma, so [7, 9, 12]
					// becomes "7,9,12".
					for(int i=0;i<so.p2list.size();i++) {
		                   sb.append(so.p2list.get(i));
		                   if(i != so.p2list.size()-1) {
		                   	sb.append(",");
		                   }
		                 }
					nameValuePairs.add(new BasicNameValuePair("voucherIcouponIds", sb.toString()));
				}
				
				if(so.payway.equals("p3") && StringUtils.isNotEmpty(so.p3str))
					nameValuePairs.add(new BasicNameValuePair("discountIcouponId", so.p3str));
				
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				String result = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);
				
				if (result != null) {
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

			protected void onPostExecute(MSCode result) {
				super.onPostExecute(result);
				if(loading!=null) loading.dismiss();
				if (result != null) {
					// Both success and failure show the server message.
					if (result.code.equals("000000")) {	
						ToastUtil.showLongMsg(result.message);
					} else {  
						ToastUtil.showLongMsg(result.message);
					}
				}
			}
		}
}
