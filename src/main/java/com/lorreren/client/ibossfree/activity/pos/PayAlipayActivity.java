/*
 * Takes payment for one order, either by scanning the customer's payment barcode or by showing a
 * QR code for the customer to scan, then confirms it by polling the server, records it and
 * prepares a printable receipt. A barcode scan runs ContentTask and the QR button runs
 * ContentTask2. Each success starts a Handler loop (mHandler or mHandler2) that launches a
 * status-query task every second until a reply reports SUCCESS. The first success, guarded by
 * mPaid, sends a broadcast, runs PayOrderSTask and then printTask to fill the PosPrint fields, and
 * may run PayMTask for member cards. The tasks share pto (the order, created by PayOrderBTask when
 * none is passed in), js (the accepted server reply whose PrecreateRes values the polls resend),
 * moneys and so. Each server call is made only while CoreUtil.IS_ONLINE is set; otherwise a
 * network dialog is shown.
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

/**
 *  支付宝
 */

public class PayAlipayActivity extends BaseActivity implements QRCodeView.ResultHandler{
	//PayStatJs
	public  PayStatJs js=null; 
	/**
	 * Scan info from the SCANINFOS extra. After a confirmed payment, PayMTask runs only when its
	 * flagOK is "OK" and its moneys parse above zero; PayMTask then reads its payway and card and
	 * coupon fields.
	 */
	public  SellOK so=null;
	//钱
	public  String moneys=null;
	//ImageLoader
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	//BSUser
	private BSUser mBSUser;
	//左边返回
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	//右边完成
	@ViewInject(R.id.app_right_corner)
	private View rightView;
	//body
	@ViewInject(R.id.txt_tips)
	private TextView txt_tips;
	//打印小票
	//打印标志
	@ViewInject(R.id.print_lay)
	private View print_lay;
	//蜂鸣器设置
	public  BS bs;
	//图片
	public  DisplayImageOptions options;
	//IposTotalOrder
	public PosOrders.IposTotalOrder pto=null;
	//二维码动态
	@ViewInject(R.id.grcode_scan)
	private Button grcode_scan;
	//扫码区域
	@ViewInject(R.id.scan_lay)
	private View scan_lay;
	//二维布局
	@ViewInject(R.id.grcode_lay)
	private ScrollView grcode_lay;
	//显示结果
	@ViewInject(R.id.result_lay)
	private View result_lay;
	//扫码动态识别
	@ViewInject(R.id.zxingview)
	private ZXingView mZXingView;
	//扫码订单金额
	@ViewInject(R.id.zbarmoney_txt)
	private TextView zbarmoney_txt;
	//结果金额
	@ViewInject(R.id.money_txt)
	private TextView money_txt;
	/**
	 * Shared builder for the amount text. Each display creates a new one and clears the target
	 * TextView before appending, so spans from an earlier display never carry over.
	 */
	private SpannableStringBuilder ssb;
	//付款方
	@ViewInject(R.id.payAcct_txt)
	private TextView payAcct_txt;
	//收款方
	@ViewInject(R.id.incomeAcct_txt)
	private TextView incomeAcct_txt;
	//订单编号
	@ViewInject(R.id.otherpaySerialId_txt)
	private TextView otherpaySerialId_txt;
	//订单时间
	@ViewInject(R.id.bargainTime_txt)
	private TextView bargainTime_txt;
	//成功消费
	@ViewInject(R.id.txt_tips2_lay)
	private LinearLayout txt_tips2_lay;
	//二维码
	@ViewInject(R.id.zbar_loadImg)
	private ImageView zbar_loadImg;
	//flag
	public  String flag;
	//初始金额
	public String InitialAmount=null;
	//barcodeResult
	public String barcodeResult;
	
	/**
	 * Views must be injected before any of them is touched. The PosPrint holder is created here so
	 * printTask can fill it later. The MONEY extra must parse as a number because it is formatted
	 * straight away. Until PayOrderBTask returns, a missing POSORDERS order leaves pto null for
	 * every task that reads its serial number.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_alipay);
		ViewUtils.inject(this);
		// Hidden until printTask reports an order state of "1".
		print_lay.setVisibility(View.GONE);
		pp = new PosPrint();
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		// Copied into application-wide static fields, which every request below sends as storeId
		// and merchantId.
		BaseApplication.merchantId=mBSUser.MerchantId;
		BaseApplication.storeId=mBSUser.storeId;
		pp.MerchantId=mBSUser.MerchantId;
		pp.organizeName=mBSUser.organizeName;
		pp.phone=mBSUser.phone;

		pto = (PosOrders.IposTotalOrder)getIntent().getParcelableExtra("POSORDERS");
		loading = new LoadingProcessDialog(this);
		//ImageLoader 图片缓存处理
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.color.white)
		.showImageOnFail(R.color.white)
		.resetViewBeforeLoading()
		.cacheInMemory()
		.cacheOnDisc()
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		//接收金额
		moneys =getIntent().getStringExtra("MONEY");
		//style's money
		zbarmoney_txt.setText("");
		// Worked example: the label is 9 characters long, so for MONEY "12.5" the text becomes the
		// label plus "12.50". The red span covers characters 9 to 14, which is the amount only.
		ssb=new SpannableStringBuilder("订单支付金额:￥ ");
		ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),"订单支付金额:￥ ".length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		zbarmoney_txt.append(ssb);

		InitialAmount =getIntent().getStringExtra("INITIALAMOUNT");
		// Without an INITIALAMOUNT extra, the order created by PayOrderBTask uses the same amount
		// that is charged.
		if(InitialAmount==null){
			InitialAmount=moneys;
		}
		//接收flag
		flag=getIntent().getStringExtra("EXTRA");
		//sellOK
		so = (SellOK)getIntent().getParcelableExtra("SCANINFOS");
		// This activity receives decoded codes in handleResult and camera failures in
		// handleCameraError.
		mZXingView.setResultHandler(this); // 设置扫描二维码的回调
		mZXingView.startSpot(); // 开始识别二维码
		// With no order passed in, a new order is created. Both payment flows and the status polls
		// send pto.totalOrderSerialNbr, so they depend on this order arriving first.
		if(pto==null){
			//创建新订单
			if(CoreUtil.IS_ONLINE){
				try {
					AsyncTaskExecutor.executeConcurrently(new PayOrderBTask(String.valueOf(System.currentTimeMillis())));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			}else{
				NetworkHttpUtils.showNetworkDialog(PayAlipayActivity.this);
			}
		}
	}
	/**
	 * The camera opens each time the screen becomes visible and closes in onStop, so it is
	 * released while another screen, such as the printer setup, is on top.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mZXingView.startCamera(); // 打开相机
	}
	@Override
	protected void onStop() {
		mZXingView.stopCamera(); // 关闭相机
		super.onStop();
	}
	
	
	
	/**
	 * 震动
	 */
	private void vibrate() {
		// A 200 ms pulse, used as feedback for every scanned code and as the beep before printing
		// when BeepOn is "YES".
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(200);
	}
	//右边Click
	@OnClick(R.id.app_right_corner)
	public void rightViewClick(View v){
		// Also closes the payment-center screens through their static instance fields. The child
		// screen is closed only when the EXTRA flag is non-empty.
		finish();
		//finish payCenter
		PayCenterActivity.instance.finish();
		//finish payCenter_child
		if(StringUtils.isNotEmpty(flag))PayCenter1Activity.instance.finish();
	}
	// 扫码结果
	@Override
	public void handleResult(String result) {
		// Vibrates for every decoded code, even an empty one. A non-empty code is kept in
		// barcodeResult so the success views can show it as the payer. It is also sent as
		// dynamicId in a createandpay request.
		vibrate();
		//获取扫码信息
		if(StringUtils.isNotEmpty(result)){
			barcodeResult=result;
			if(CoreUtil.IS_ONLINE){
				try {
					AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),result);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(),e);
				}
			}else{
				NetworkHttpUtils.showNetworkDialog(this);
			}
		}
	}
	// 初始化失败
	@Override
	public void handleCameraError() {
		// Only logs the failure; the scan area stays on screen and no retry is made.
		LogUtils.e("打开相机出错");

	}
	//打印小票
	@OnClick(R.id.print_btn)
	public void printBtnClick(View v){
		print();
	}

	//打印小票
	private void print() {
		//调用远程蓝牙设计连接
		if (Variable.mBTService == null) {
			// Printing needs a connection service in state 3. Without a service, or in any other
			// state, the user is sent to BluetoothPrintActivity to connect, and nothing is
			// printed.
			ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
			Intent it =new Intent(this, BluetoothPrintActivity.class);
			startActivity(it);
			return;
		} else if (Variable.mBTService.getState() != 3){
			ToastUtil.showLongMsg("调用远程蓝牙打印机失败，设备未连接");
			Intent it =new Intent(this, BluetoothPrintActivity.class);
			startActivity(it);
			return;
		}  else {
			//调用打印机设备进程
			bs = BS.getInstance(this);
			// The settings are read again before each print, so a changed beep option takes effect
			// at once. Only the exact value "YES" triggers the vibration.
			bs.readLocalProperties(this);
			if(StringUtils.isNotEmpty(bs.BeepOn)){
				if(bs.BeepOn.equals("YES")){
					//打开蜂鸣器
					vibrate();
				}
			}
			ToastUtil.showLongMsg("正在调用远程蓝牙打印机......");
			startPrint();
		}
	}

	//PosPrint
	public PosPrint pp;
	//打印小票内容
	public void startPrint(){
		// Builds the whole receipt as one string from the pp fields. printTask fills most of them
		// after the order update succeeds, and the merchant fields come from onCreate. A field
		// that printTask never set keeps its PosPrint default. The blank lines at both ends pad
		// the paper.
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("================================\n");
		sb.append("\n");
		sb.append("\n");
		//放大字体并居中
		sb.append((char) 0x1b);
		sb.append((char) 0x21);
		sb.append((char) 0x38);
		sb.append((char) 0x1b);
		sb.append((char) 0x61);
		sb.append((char) 0x01);
		sb.append(pp.organizeName+"\n");
		//恢复默认字体并左对齐
		sb.append((char) 0x1b);
		sb.append((char) 0x21);
		sb.append((char) 0x00);
		sb.append((char) 0x1b);
		sb.append((char) 0x61);
		sb.append((char) 0x00);
		sb.append("\n");
		sb.append("\n");
		sb.append("商户编号 ： "+pp.MerchantId+"\n");
		sb.append("\n");
		sb.append("收银员 ： "+pp.adminName+"\n");
		sb.append("\n");
		sb.append("订单金额 ： ￥ "+pp.totalOrderCost+"\n");
		sb.append("\n");
		sb.append("应收金额 ： ￥ "+pp.orderMoney+"\n");
		sb.append("\n");
		sb.append("折扣金额 ： ￥ "+pp.sendMoney+"\n");
		sb.append("\n");
		sb.append("实付金额 ： ￥ "+pp.bargainCost+"\n");
		sb.append("\n");
		sb.append("支付方式 ： "+pp.otherpayType+"\n");
		sb.append("\n");
		sb.append("订单编号 ： "+"\n\n"+pp.bargainSerialNbr+"\n");
		sb.append("\n");
		sb.append("收款账户 ： "+pp.incomeAcct+"\n");
		sb.append("\n");
		sb.append("付款账户 ： "+pp.payAcct+"\n");
		sb.append("\n");
		sb.append("交易时间 ： "+pp.bargainTime+"\n");
		sb.append("\n");
		sb.append("\n");
		sb.append("================================\n");
		sb.append("\n");
		sb.append("服务热线 ： 400-000-0000\n");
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
		// Hands the text to sendMessage, which does the encoding and the write.
		sendMessage(sb.toString());
	}
	/* 打印 */
	private void sendMessage(String message) {
		//得到连接远程对象蓝牙设备，处于连接状态
		if (Variable.mBTService.getState() == 3 &&message.length() > 0) {
			byte []send;
			try {
				// GBK encoding is used so the Chinese labels reach the printer as multi-byte
				// characters. If the runtime lacks that charset, the platform default is used
				// instead.
				send = message.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				send = message.getBytes();				
			}
			Variable.mBTService.write(send);
		}
	}
	//grcodeScan
	@OnClick(R.id.grcode_scan)
	public void grcodeScanClick(View v){
		//刷新二维码图片
		if(CoreUtil.IS_ONLINE){
			// This dialog is dismissed in ContentTask2's onPostExecute, whether the request
			// succeeds or fails.
			if(loading!=null)loading.show();
			try {
				// The precreate request runs while the slide-in animation already shows the QR
				// panel. The image fills in only when the task succeeds.
				AsyncTaskExecutor.executeConcurrently(new ContentTask2(String.valueOf(System.currentTimeMillis())),"");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		}else{
			NetworkHttpUtils.showNetworkDialog(this);
		}
		
		//二维码显示
		TranslateAnimation translateAnimation=AnimationUtil.fragmentSlideTopIn(400);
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
		grcode_lay.setVisibility(View.VISIBLE);
	}
	
	//返回
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v){
		finish();
	}
    //finish
    @Override
    public void finish(){
    	
		// Pending poll messages are removed on finish so that no status query is scheduled while
		// the screen is closing. Each handler re-posts itself, so a left-over message would keep
		// the loop going.
		if(mHandler!=null)try{mHandler.removeMessages(1);}catch(Exception e){LogUtils.e(e.getMessage(),e);}
		
		if(mHandler2!=null)try{mHandler2.removeMessages(2);}catch(Exception e){LogUtils.e(e.getMessage(),e);}
		
    	super.finish();
    }
    
	//onDestroy
	@Override
	protected void onDestroy() {
		
		// Done again here because the activity can be destroyed without passing through finish().
		if(mHandler!=null)try{mHandler.removeMessages(1);}catch(Exception e){LogUtils.e(e.getMessage(),e);}
		
		if(mHandler2!=null)try{mHandler2.removeMessages(2);}catch(Exception e){LogUtils.e(e.getMessage(),e);}
		
		super.onDestroy();
	}

	// 联机条码支付
	private class ContentTask extends AsyncTask<String, Integer,PayStatJs> {
		/**
		 * Barcode payment: sends createandpay with the scanned code, the amount and the order
		 * serial, and returns the parsed reply.
		 */
		private String name;
		public ContentTask(String name) {
			this.name=name;
		}
		@Override
		protected PayStatJs doInBackground(String... params) {
			// js2 is returned even for an error code so onPostExecute can show its message. The
			// shared js changes only for the success code "000000", because the status polls
			// resend js.PrecreateRes values.
			PayStatJs js2=null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.trade.createandpay"));	
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("dynamicId", params[0]));
				nameValuePairs.add(new BasicNameValuePair("totalFee", moneys));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
				// A null reply skips parsing, so the task returns null and the scanner is
				// restarted.
				String json=NetworkService.post("http://203.0.113.1:7070/api/service?",nameValuePairs);
				if(json!=null){
					try {
						js2=CoreUtil.getObjectMapper().readValue(json, PayStatJs.class);
						if(js2!=null&&js2.code.equals("000000")){
							js=js2;
						}
					} catch (JsonParseException e) {
						LogUtils.e(e.getMessage(),e);
					} catch (JsonMappingException e) {
						LogUtils.e(e.getMessage(),e);
					} catch (IOException e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return js2;
		}

		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			// Skips all view work once the activity is finishing, because the task can outlive the
			// screen.
			if(isFinishing())return;
			// For a failed or missing reply, startSpot is called again so the cashier can scan
			// another code. A success does not restart it.
			if(result==null||!result.code.equals("000000")){
				mZXingView.startSpot();
			}
			if(result!=null){
				if(result.code.equals("000000")){
					//付款成功显示成功结算界面
					scan_lay.setVisibility(View.GONE);
					result_lay.setVisibility(View.VISIBLE);
					scan_lay.startAnimation(AnimationUtil.fragmentSlideLeftOut(300));
					result_lay.startAnimation(AnimationUtil.fragmentSlideRightIn(300));
					//金额
					money_txt.setText("");
					ssb=new SpannableStringBuilder("订单支付金额:￥ ");
					ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
					ssb.append("\n");
					ssb.append("实际支付金额:￥ ");
					// The paid amount comes from the reply's totalFee and is shown under the order
					// amount taken from moneys.
					ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),"订单支付金额:￥ ".length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					// The second red span starts after the first line, the newline and the second
					// label. With both amounts at "12.50", it covers characters 24 to 29.
					ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ "+String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					money_txt.append(ssb);
					//付款方
					payAcct_txt.setText("付款方 : "+barcodeResult);
					//收款方
					incomeAcct_txt.setText("收款方 : "+result.PrecreateRes.alipayAcct);
					//订单编号
					otherpaySerialId_txt.setText("订单编号 : "+pto.totalOrderSerialNbr);
					//支付宝订单时间
					bargainTime_txt.setText("订单时间 : "+result.PrecreateRes.orderTime);
					// Starts barcode polling. Message 1 arrives after 1000 ms and runs
					// PayAlipay1Task, and the handler keeps re-posting it until it is removed.
					mHandler.sendEmptyMessageDelayed(1, 1000);
				}else{
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	// 联机请二维码
	private class ContentTask2 extends AsyncTask<String, Integer,PayStatJs> {
		/**
		 * QR payment: requests a precreated order for the amount and the order serial, and returns
		 * the parsed reply.
		 */
		private String name;
		public ContentTask2(String name) {
			this.name=name;
		}
		@Override
		protected PayStatJs doInBackground(String... params) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.trade.precreate"));	
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("totalFee", moneys));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName ));
				String json=NetworkService.post("http://203.0.113.1:7070/api/service?",nameValuePairs);
				if(json!=null){
					try {
						// Unlike ContentTask, js is replaced by any parsed reply. If parsing
						// fails, the task returns whatever js already held.
						js=CoreUtil.getObjectMapper().readValue(json, PayStatJs.class);
					} catch (JsonParseException e) {
						LogUtils.e(e.getMessage(),e);
					} catch (JsonMappingException e) {
						LogUtils.e(e.getMessage(),e);
					} catch (IOException e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return js;
		}
		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			// Dismissed before the isFinishing check, so the dialog closes even when the screen is
			// closing.
			if(loading!=null)loading.dismiss();
			if(isFinishing())return;
				if(result!=null){
					if(result.code.equals("000000")){
						//二维码显示
						imageLoader.displayImage(result.PrecreateRes.smallPicUrl, zbar_loadImg);
						// Starts QR polling: message 2 runs PayAlipay2Task every second until a
						// SUCCESS reply or finish removes it.
						mHandler2.sendEmptyMessageDelayed(2, 1000);
						scan_lay.setVisibility(View.GONE);
						//金额
						zbarmoney_txt.setText("");
						ssb=new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),"订单支付金额:￥ ".length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ "+String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						zbarmoney_txt.append(ssb);
						//金额
						money_txt.setText("");
						ssb=new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),"订单支付金额:￥ ".length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ "+String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						money_txt.append(ssb);
						//付款方
						payAcct_txt.setText("付款方 : "+barcodeResult);
						//收款方
						incomeAcct_txt.setText("收款方 : "+result.PrecreateRes.alipayAcct);
						//订单编号
						otherpaySerialId_txt.setText("订单编号 : "+pto.totalOrderSerialNbr);
						//支付宝订单时间
						bargainTime_txt.setText("订单时间 : "+result.PrecreateRes.orderTime);
					}else{
						ToastUtil.showLongMsg(result.message);
					}
				}
		}
	}

	//查询条码支付状态
	private class PayAlipay1Task extends AsyncTask<String, Integer,PayStatJs> {
		@SuppressWarnings("unused")
		private String name;
		/**
		 * Barcode status query. It resends outTradeNo, orderTime, alipayAcct and totalFee from js,
		 * so js must already hold a reply with PrecreateRes. ContentTask makes sure of this by
		 * starting the poll only after it has stored a success reply.
		 */
		public PayAlipay1Task(String name) {
			this.name=name;
		}
		@Override
		protected PayStatJs doInBackground(String... params) {
			PayStatJs js2=null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.trade.queryPayStatus"));	
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("outTradeNo", js.PrecreateRes.outTradeNo));
				nameValuePairs.add(new BasicNameValuePair("orderTime", js.PrecreateRes.orderTime));
				nameValuePairs.add(new BasicNameValuePair("alipayAcct", js.PrecreateRes.alipayAcct));
				nameValuePairs.add(new BasicNameValuePair("totalFee", js.PrecreateRes.totalFee));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
				String json=NetworkService.post("http://203.0.113.1:7070/api/service?",nameValuePairs);
				if(json!=null){
					try {
						js2=CoreUtil.getObjectMapper().readValue(json, PayStatJs.class);
						if(js2!=null&&js2.code.equals("000000")){
							// js is replaced only when the reply says SUCCESS, so unpaid replies
							// never overwrite the trade fields that the next poll sends.
							if(js2.PrecreateRes.resultCode.equals("SUCCESS")){
								js=js2;
							}
						}
					} catch (JsonParseException e) {
						LogUtils.e(e.getMessage(),e);
					} catch (JsonMappingException e) {
						LogUtils.e(e.getMessage(),e);
					} catch (IOException e) {
						LogUtils.e(e.getMessage(),e);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return js2;
		}
		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);
			if(result!=null){
				if(result.code.equals("000000")){
					//付款成功SUCCESS
					if(result.PrecreateRes.resultCode.equals("SUCCESS")){
						// Polls are started every second and run concurrently, so several can
						// report SUCCESS. mPaid lets only the first one continue.
						if(mPaid)return;
						mPaid=true;
						//关闭
						mHandler.removeMessages(1);
						//金额
						money_txt.setText("");
						ssb=new SpannableStringBuilder("订单支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
						ssb.append("\n");
						ssb.append("实际支付金额:￥ ");
						ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),"订单支付金额:￥ ".length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ "+String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						money_txt.append(ssb);
						//付款方
						payAcct_txt.setText("付款方 : "+barcodeResult);
						//收款方
						incomeAcct_txt.setText("收款方 : "+result.PrecreateRes.alipayAcct);
						//订单编号
						otherpaySerialId_txt.setText("订单编号 : "+pto.totalOrderSerialNbr);
						//支付宝订单时间
						bargainTime_txt.setText("订单时间 : "+result.PrecreateRes.orderTime);
						ToastUtil.showShortMsg("支付宝结算成功");
						txt_tips.setVisibility(View.GONE);
						//打印返回
						rightView.setVisibility(View.VISIBLE);
						//成功背景
						txt_tips2_lay.setVisibility(View.VISIBLE);
						// Sets static result fields, then sends an ordered broadcast. The same
						// string is used as the action and as the required permission, so only
						// receivers holding that permission get it.
						BaseApplication.type ="Alipay";
						BaseApplication.ok = true;
						Intent intent=new Intent("com.lorreren.client.ipos");
						intent.addCategory("receiver");
						BaseApplication.getInstance().sendOrderedBroadcast(intent.putExtra("paytype", "Alipay").putExtra("paystate", "success"), "com.lorreren.client.ipos");	
						//修改订单状态
						if(CoreUtil.IS_ONLINE){
							try {
								AsyncTaskExecutor.executeConcurrently(new PayOrderSTask(String.valueOf(System.currentTimeMillis())));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(),e);
							}
						}else{
							NetworkHttpUtils.showNetworkDialog(PayAlipayActivity.this);
						}
						if(so!=null&&StringUtils.isNotEmpty(so.flagOK)&&so.flagOK.equals("OK")){
							if(CoreUtil.IS_ONLINE){
								if(loading!=null)loading.show();
								// sr stays 0.0 when moneys does not parse, and PayMTask is then
								// skipped. For moneys "5", sr is 5.0, flagOK becomes "YES" so it
								// no longer matches "OK", and PayMTask runs.
								double sr=0.0;
								try {
									sr=Double.parseDouble(so.moneys);
								} catch (Exception e) {
									LogUtils.e(e.getMessage(),e);
								}
								if(sr>0){
									so.flagOK="YES";
									try {
										AsyncTaskExecutor.executeConcurrently(new PayMTask(String.valueOf(System.currentTimeMillis())));
									} catch (Exception e) {
										LogUtils.e(e.getMessage(),e);
									}
								}
							}else{
								NetworkHttpUtils.showNetworkDialog(PayAlipayActivity.this);
							}
						}
					}
				}else{
					// An error code is shown as a toast, but the poll keeps running. A success
					// code without SUCCESS shows nothing.
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
	
	//查询二维码支付状态
	private class PayAlipay2Task extends AsyncTask<String, Integer,PayStatJs> {
		@SuppressWarnings("unused")
		private String name;
		/**
		 * QR status query, built the same way as PayAlipay1Task. Here js holds ContentTask2's
		 * precreate reply.
		 */
		public PayAlipay2Task(String name) {
			this.name=name;
		}
		@Override
		protected PayStatJs doInBackground(String... params) {
			PayStatJs js2=null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.trade.queryPayStatus"));	
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("outTradeNo", js.PrecreateRes.outTradeNo));
				nameValuePairs.add(new BasicNameValuePair("orderTime", js.PrecreateRes.orderTime));
				nameValuePairs.add(new BasicNameValuePair("alipayAcct", js.PrecreateRes.alipayAcct));
				nameValuePairs.add(new BasicNameValuePair("totalFee", js.PrecreateRes.totalFee));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
				String json=NetworkService.post("http://203.0.113.1:7070/api/service?",nameValuePairs);
				if(json!=null){
					try {
						js2=CoreUtil.getObjectMapper().readValue(json, PayStatJs.class);
						if(js2!=null&&js2.code.equals("000000")){
							if(js2.PrecreateRes.resultCode.equals("SUCCESS")){
								js=js2;
							}
						}
					} catch (JsonParseException e) {
						LogUtils.e(e.getMessage(),e);
					} catch (JsonMappingException e) {
						LogUtils.e(e.getMessage(),e);
					} catch (IOException e) {
						LogUtils.e(e.getMessage(),e);
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return js2;
		}
		@Override
		protected void onPostExecute(PayStatJs result) {
			super.onPostExecute(result);

			// A single check that any reply short of a success code with SUCCESS is ignored
			// silently, including error codes, and polling continues.
			if(result!=null&&result.code.equals("000000")&&result.PrecreateRes.resultCode.equals("SUCCESS")){
				if(mPaid)return;
				mPaid=true;
				//付款成功SUCCESS
				//关闭
				mHandler2.removeMessages(2);
				scan_lay.setVisibility(View.GONE);
				grcode_lay.setVisibility(View.GONE);
				result_lay.setVisibility(View.VISIBLE);
				// The QR panel slides out and the result panel slides in, each over 300 ms.
				grcode_lay.startAnimation(AnimationUtil.fragmentSlideLeftOut(300));
				result_lay.startAnimation(AnimationUtil.fragmentSlideRightIn(300));
				//金额
				money_txt.setText("");
				ssb=new SpannableStringBuilder("订单支付金额:￥ ");
				ssb.append(String.format("%.2f", Double.parseDouble(moneys)));
				ssb.append("\n");
				ssb.append("实际支付金额:￥ ");
				ssb.append(String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee)));
				ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),"订单支付金额:￥ ".length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#fe423e")),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ ").length(),("订单支付金额:￥ "+String.format("%.2f", Double.parseDouble(moneys))+"\n"+"实际支付金额:￥ "+String.format("%.2f", Double.parseDouble(result.PrecreateRes.totalFee))).length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				money_txt.append(ssb);
				//付款方
				payAcct_txt.setText("付款方 : "+result.PrecreateRes.buyerLogonId);
				//收款方
				incomeAcct_txt.setText("收款方 : "+result.PrecreateRes.alipayAcct);
				//订单编号
				otherpaySerialId_txt.setText("订单编号 : "+pto.totalOrderSerialNbr);
				//支付宝订单时间
				bargainTime_txt.setText("订单时间 : "+result.PrecreateRes.orderTime);
				ToastUtil.showShortMsg("支付宝结算成功");
				txt_tips.setVisibility(View.GONE);
				//打印返回
				rightView.setVisibility(View.VISIBLE);
				//成功背景
				txt_tips2_lay.setVisibility(View.VISIBLE);
				BaseApplication.type ="Alipay";
				BaseApplication.ok = true;
				Intent intent=new Intent("com.lorreren.client.ipos");
				intent.addCategory("receiver");
				BaseApplication.getInstance().sendOrderedBroadcast(intent.putExtra("paytype", "Alipay").putExtra("paystate", "success"), "com.lorreren.client.ipos");	
				//修改订单状态
				if(CoreUtil.IS_ONLINE){
					try {
						AsyncTaskExecutor.executeConcurrently(new PayOrderSTask(String.valueOf(System.currentTimeMillis())));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}else{
					NetworkHttpUtils.showNetworkDialog(PayAlipayActivity.this);
				}
				if(so!=null&&StringUtils.isNotEmpty(so.flagOK)&&so.flagOK.equals("OK")){
					if(CoreUtil.IS_ONLINE){
						if(loading!=null)loading.show();
						double sr=0.0;
						try {
							sr=Double.parseDouble(so.moneys);
						} catch (Exception e) {
							LogUtils.e(e.getMessage(),e);
						}
						if(sr>0){
							so.flagOK="YES";
							try {
								AsyncTaskExecutor.executeConcurrently(new PayMTask(String.valueOf(System.currentTimeMillis())));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(),e);
							}
						}
					}else{
						NetworkHttpUtils.showNetworkDialog(PayAlipayActivity.this);
					}
				}
			}
		}
	}

	/**
	 * Set by the first reply that reports SUCCESS in either flow and never reset. Each activity
	 * instance therefore runs the success steps at most once.
	 */
	private boolean mPaid=false;
	//轮询条码支付状态
	private Handler mHandler = new Handler(new Handler.Callback() {
		// Runs on the thread whose looper created the handler. Each message 1 starts one query and
		// re-posts itself 1000 ms later, whether or not that query has finished. Queries can
		// therefore overlap when the server is slow.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if(CoreUtil.IS_ONLINE){
					try {
						AsyncTaskExecutor.executeConcurrently(new PayAlipay1Task(String.valueOf(System.currentTimeMillis())));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}else{
					// While offline, each tick shows the network dialog and the loop keeps
					// running.
					NetworkHttpUtils.showNetworkDialog(PayAlipayActivity.this);
				}
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
			// Returning false also lets the Handler's own handleMessage run, which the base
			// Handler class leaves empty.
			return false;
		}
	});
	//轮询二维码支付状态
	private Handler mHandler2 = new Handler(new Handler.Callback() {
		// Same loop as mHandler, but for message 2, which runs PayAlipay2Task for the QR flow.
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 2) {
				if(CoreUtil.IS_ONLINE){
					try {
						AsyncTaskExecutor.executeConcurrently(new PayAlipay2Task(String.valueOf(System.currentTimeMillis())));
					} catch (Exception e) {
						LogUtils.e(e.getMessage(),e);
					}
				}else{
					NetworkHttpUtils.showNetworkDialog(PayAlipayActivity.this);
				}
				mHandler2.sendEmptyMessageDelayed(2, 1000);
			}
			return false;
		}
	});

	/***
	 * 通知会员服务消费流程
	 */
	private class PayMTask extends AsyncTask<Void, Integer, MSCode> {
		@SuppressWarnings("unused")
		private String name;
		/**
		 * Sends the member consumption request for the order and so.moneys, and returns the parsed
		 * reply.
		 */
		public PayMTask(String name) {
			this.name = name;
		}
		@Override
		protected MSCode doInBackground(Void... params) {
			MSCode vc = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.consume"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("money", so.moneys));
			//c1	消费卡Arr
			if(so.payway.equals("c1")&&StringUtils.isNotEmpty(so.c1str))nameValuePairs.add(new BasicNameValuePair("consumeCardId", so.c1str));
			//c2	折扣卡Arr
			if(so.payway.equals("c2")&&StringUtils.isNotEmpty(so.c2str))nameValuePairs.add(new BasicNameValuePair("discountCardId", so.c2str));
			//消费积分		积分
			if(StringUtils.isNotEmpty(so.c3str))nameValuePairs.add(new BasicNameValuePair("scoreCardId", so.c3str));
			//c4	微信会员卡Arr（会员卡Id）
			if(so.payway.equals("c4")&&StringUtils.isNotEmpty(so.c4str))nameValuePairs.add(new BasicNameValuePair("consumeCardId", so.c4str));
			//p2	抵扣券Arr
			if(so.payway.equals("p2")&&so.p2list!=null&&so.p2list.size()>0){
				StringBuffer sb=new StringBuffer();
				// Joins the voucher ids with commas: ["a","b","c"] becomes "a,b,c", with no
				// trailing comma.
				for(int i=0;i<so.p2list.size();i++){
					sb.append(so.p2list.get(i));
					if(i!=so.p2list.size()-1){
						sb.append(",");
					}
				}
				nameValuePairs.add(new BasicNameValuePair("voucherIcouponIds", sb.toString()));
			}
			//p3	折扣券
			if(so.payway.equals("p3")&&StringUtils.isNotEmpty(so.p3str))nameValuePairs.add(new BasicNameValuePair("discountIcouponId", so.p3str));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			// Only the JSON parsing errors below are caught, so a null reply simply returns null.
			String json=NetworkService.post("http://203.0.113.1:7070/api/service?",nameValuePairs);
			if(json!=null){
				try {
					vc= CoreUtil.getObjectMapper().readValue(json, MSCode.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
			return vc;
		}

		@Override
		protected void onPostExecute(MSCode result) {
			super.onPostExecute(result);
			// Dismisses the dialog that the success handler showed before starting this task.
			if(loading!=null)loading.dismiss();
			if(result!=null){
				// Both branches show the server's message, so the cashier sees the outcome either
				// way.
				if(result.code.equals("000000")){
					ToastUtil.showLongMsg(result.message);
				}else{
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	//创建新订单
	private class PayOrderBTask extends AsyncTask<String, Integer,PosOrders> {
		@SuppressWarnings("unused")
		private String name;
		/**
		 * Creates the order the payment belongs to, with deviceType "0". totalOrderCost comes from
		 * InitialAmount, which is the INITIALAMOUNT extra or MONEY when that extra is absent.
		 */
		public PayOrderBTask(String name) {
			this.name=name;
		}
		@Override
		protected PosOrders doInBackground(String... params) {
			PosOrders po=null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.saveIposTotalOrder"));	
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("deviceType", "0"));
			nameValuePairs.add(new BasicNameValuePair("totalOrderCost",InitialAmount));
			String json=NetworkService.post("http://203.0.113.1:7070/api/service?",nameValuePairs);
			if(json!=null){
				try {
					po=CoreUtil.getObjectMapper().readValue(json, PosOrders.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
			return po;
		}

		@Override
		protected void onPostExecute(PosOrders result) {
			super.onPostExecute(result);
			if(result!=null){
				if(result.code.equals("000000")){
					// pto is replaced only for a success reply with an order. On any failure it
					// keeps its earlier value, null when the screen was opened without an order.
					if(StringUtils.isNotEmpty(result.iposTotalOrder)){
						pto=result.iposTotalOrder;
					}
				}else{
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}


	//修改订单状态
	private class PayOrderSTask extends AsyncTask<Void, Integer,PosOrdersS> {
		@SuppressWarnings("unused")
		private String name;
		/**
		 * Updates the order identified by pto's serial after a confirmed payment and returns the
		 * parsed reply.
		 */
		public PayOrderSTask(String name) {
			this.name=name;
		}
		@Override
		protected PosOrdersS doInBackground(Void... params) {
			PosOrdersS pos=null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.updateIposTotalOrder"));	
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			String json=NetworkService.post("http://203.0.113.1:7070/api/service?",nameValuePairs);
			if(json!=null){
				try {
					pos=CoreUtil.getObjectMapper().readValue(json, PosOrdersS.class);
				} catch (JsonParseException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (JsonMappingException e) {
					LogUtils.e(e.getMessage(),e);
				} catch (IOException e) {
					LogUtils.e(e.getMessage(),e);
				}
			}
			return pos;
		}
		@Override
		protected void onPostExecute(PosOrdersS result) {
			super.onPostExecute(result);
			// Also closes any loading dialog still open from the success path.
			if(loading!=null)loading.dismiss();
			if(result!=null){
				if(result.code.equals("000000")){
					// The receipt data is fetched only when data is exactly "SUCCESS". Any other
					// data value leaves the print button hidden.
					if(result.data.equals("SUCCESS")){
						//获取消费小票
						if(CoreUtil.IS_ONLINE){
							try {
								AsyncTaskExecutor.executeConcurrently(new printTask(String.valueOf(System.currentTimeMillis())));
							} catch (Exception e) {
								LogUtils.e(e.getMessage(),e);
							}
						}else{
							NetworkHttpUtils.showNetworkDialog(PayAlipayActivity.this);
						}
					}
				}else{
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

	//获取消费流水
	private class printTask extends AsyncTask<String, Void, AcquiRecord2> {
		@SuppressWarnings("unused")
		private String name;
		/**
		 * Fetches the single acquiring record for the order serial and copies its values into pp
		 * for startPrint.
		 */
		public printTask(String name) {
			this.name=name;
		}
		@Override
		protected AcquiRecord2 doInBackground(String... params) {
			AcquiRecord2 pj=null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.getSingleAcquirsInfo"));	
				nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
				String json=NetworkService.post("http://203.0.113.1:7070/api/service?",nameValuePairs);
				// An empty or null reply is not parsed and returns null, so pp keeps its previous
				// values.
				if(StringUtils.isNotEmpty(json)){
					pj=CoreUtil.getObjectMapper().readValue(json, AcquiRecord2.class);
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(),e);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
			return pj;
		}
		@Override
		protected void onPostExecute(AcquiRecord2 result) {
			super.onPostExecute(result);
			if(result!=null){
				if(result.code.equals("000000")){
					AcquiRecord2.PInfo data=result.pinfo;
					//订单编号
					if(StringUtils.isNotEmpty(pto.totalOrderSerialNbr)){
						pp.bargainSerialNbr=pto.totalOrderSerialNbr;
					}else{
						pp.bargainSerialNbr="空";
					}
					//付款方
					if(StringUtils.isNotEmpty(data.payAcct)){
						pp.payAcct=data.payAcct;
					}else{
						pp.payAcct="空";
					}
					//收款方
					if(StringUtils.isNotEmpty(data.incomeAcct)){
						pp.incomeAcct=data.incomeAcct;
					}else{
						pp.incomeAcct="空";
					}
					//订单状态修改之后就是成功的打印小票
					if(data.totalOrderState.equals("1")){
						print_lay.setVisibility(View.VISIBLE);
					}
					//订单状态未支付
					if(data.totalOrderState.equals("0")){
						print_lay.setVisibility(View.GONE);
					}
					//订单总额
					if(StringUtils.isNotEmpty(data.totalOrderCost)){
						// Text amounts are parsed and then formatted, so "8" prints as "8.00".
						pp.totalOrderCost=String.format("%.2f", Double.parseDouble(data.totalOrderCost));
					}else{
						pp.totalOrderCost="空";
					}
					//折扣
					if(StringUtils.isNotEmpty(data.sendMoney)){
						pp.sendMoney=String.format("%.2f", Double.parseDouble(String.valueOf(data.sendMoney)));
					}else{
						pp.sendMoney="空";
					}
					//支付方式payType
					if(StringUtils.isNotEmpty(data.payType)){
						pp.otherpayType=data.payType;
					}else{
						pp.otherpayType="空";
					}
					//用户
					if(StringUtils.isNotEmpty(data.adminName)){
						pp.adminName=data.adminName;
					}else{
						pp.adminName="空";
					}
					//实收款项
					if(StringUtils.isNotEmpty(data.orderMoney)){
						// orderMoney and bargainCost are formatted directly, without parsing, so
						// their field type must be one that %.2f accepts.
						pp.orderMoney=String.format("%.2f", data.orderMoney);
					}else{
						pp.orderMoney="空";
					}
					//到账额度
					if(StringUtils.isNotEmpty(data.bargainCost)){
						pp.bargainCost=String.format("%.2f", data.bargainCost);
					}else{
						pp.bargainCost="空";
					}
					//交易时间
					if(StringUtils.isNotEmpty(data.totalCreateTime)){
						pp.bargainTime=data.totalCreateTime;
					}else{
						pp.bargainTime="空";
					}
				}else{
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}
}
