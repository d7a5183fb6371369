/*
 * Runs the checkout step where a cashier applies scanned cards and coupons to a sale amount before
 * payment. The amount arrives in the "MONEY" intent extra, and a background request opens a total
 * order whose reply is kept in pto. Each camera scan goes to ScanTask, which validates the server
 * reply, appends the item to scList and updates the shared payment state: payway, the card and
 * coupon id fields, p2list, the running dgomoneys and ConfirmOrderFlag. Deleting a row calls
 * recalcPayment, which rebuilds that state from scList. Submit then consumes directly when nothing
 * is left to pay, or prices the order and hands the SellOK in so to PayCenter1Activity.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.db.DbService;
import com.lorreren.client.ibossfree.dialog.Dialog;
import com.lorreren.client.ibossfree.entity.pos.MSCode;
import com.lorreren.client.ibossfree.entity.pos.PosOrders;
import com.lorreren.client.ibossfree.entity.pos.PosOrdersS;
import com.lorreren.client.ibossfree.entity.pos.ScanCode;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the ZXingView result handler, so decoded camera text arrives through handleResult on the
 * UI thread.
 */
public class PayBondActivity extends BaseActivity implements QRCodeView.ResultHandler {

	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.app_right_corner1)
	private View rightView1;
	@ViewInject(R.id.app_right_corner2)
	private View rightView2;
	@ViewInject(R.id.zxingview)
	private ZXingView mZXingView;
	@ViewInject(R.id.money_txt)
	private TextView money_txt;
	@ViewInject(R.id.paybalance_txt)
	private TextView paybalance_txt;
	@ViewInject(R.id.submits_btn)
	private TextView submits_btn;
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.bond_lists_lay)
	private View bond_lists_lay;
	@ViewInject(R.id.bond_scan_lay)
	private View bond_scan_lay;
	/**
	 * Footer row inflated from list_footer; it stays hidden until the first scan the server
	 * accepts.
	 */
	private View mView;
	/**
	 * True once the remaining amount reaches zero or below; submit then runs ContentOKTask instead
	 * of ContentTask.
	 */
	public Boolean ConfirmOrderFlag;
	private BSUser mBSUser;
	TranslateAnimation translateAnimation1, translateAnimation2, translateAnimation3, translateAnimation4;

	/**
	 * Adapter whose rows are backed directly by scList, so changes to scList need
	 * notifyDataSetChanged before they show.
	 */
	private PayBondAdapter adapter;
	/**
	 * Accepted scan items in scan order; recalcPayment replays them in this order.
	 */
	public ArrayList<ScanCode.ScanData> scList;
	/**
	 * Original amount string from the intent; this is what every request sends as "money".
	 */
	public String moneys = null;
	/**
	 * Formatted remaining amount shown in paybalance_txt and passed on as "MONEY"; it is "0.00"
	 * when the balance is used up.
	 */
	public String gomoneys = null;
	/**
	 * Parsed original amount, used for minimum-spend checks and as the start point of
	 * recalculation.
	 */
	public double dmoneys;
	/**
	 * Running remaining amount, lowered by balances and vouchers and multiplied by discounts as
	 * items are accepted.
	 */
	public double dgomoneys;
	public double dgomoneys2;
	/**
	 * Active payment kind, one of "c1", "c2", "c4", "p2", "p3" or null; only one kind at a time,
	 * and the score-card path sets "c3" just for the hand-off.
	 */
	private String payway = null;
	public String c1str;
	public String c2str;
	public String c3str;
	public String c4str;
	public String p3str;
	/**
	 * Voucher coupon ids; unlike the single-value fields, several can be held at once while payway
	 * is "p2".
	 */
	public ArrayList<String> p2list = new ArrayList<String>();
	/**
	 * Payment details handed to PayCenter1Activity under SCANINFOS; replaced by a new instance in
	 * recalcPayment.
	 */
	public SellOK so = null;
	/**
	 * Total order from PayOrderBTask; null until that reply arrives, and ContentOKTask and
	 * PayOrderSTask read its serial number.
	 */
	public PosOrders.IposTotalOrder pto = null;
	/**
	 * Untouched copy of the incoming amount, sent as totalOrderCost and forwarded as
	 * INITIALAMOUNT.
	 */
	public String InitialAmount = null;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pay_bond);
		// Injection must run before any @ViewInject field is touched below, or those fields are
		// still null.
		ViewUtils.inject(this);

		// Merchant and store ids are copied to BaseApplication statics because every background
		// task reads them from there.
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		mView = getLayoutInflater().inflate(R.layout.list_footer, null);

		// The footer has its own view tree, so it is injected separately from the activity layout.
		ViewUtils.inject(this, mView);

		moneys = getIntent().getStringExtra("MONEY");
		InitialAmount = moneys;

		// Requests the total order only while online; offline, a network dialog appears and pto
		// stays null, which makes a later direct consume return without a request.
		if (pto == null) {
			if (CoreUtil.IS_ONLINE) {
				try {
					AsyncTaskExecutor.executeConcurrently(new PayOrderBTask(String.valueOf(System.currentTimeMillis())));
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				NetworkHttpUtils.showNetworkDialog(this);
			}
		}
		// Clears stored scan data at start; finish and the successful task paths clear it again.
		DbService.getInstance(this).deleteAllScanData();
		mZXingView.setResultHandler(this);
		mZXingView.startSpot();
		ConfirmOrderFlag = false;
		so = new SellOK();
		gomoneys = moneys;

		// If MONEY is missing or not numeric the exception is logged and the three doubles stay
		// 0.0, while the text views still show the raw string.
		try {
			dmoneys = Double.parseDouble(moneys);
			dgomoneys = dmoneys;
			dgomoneys2 = dmoneys;
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		money_txt.setText("￥ " + moneys);
		paybalance_txt.setText("￥ " + gomoneys);
		submits_btn.setText("去支付");

		loading = new LoadingProcessDialog(this);

		// Hardware scan broadcasts on SCAN_ACTION reach this receiver; it is registered here and
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		mScanDataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ScanManager mScanManager = new ScanManager();
				scanReceiver(mScanManager, intent);
			}
		};
		intentFilter.addAction(SCAN_ACTION);
		registerReceiver(mScanDataReceiver, intentFilter);

		// Hidden footer is added before setAdapter so the list shows it once mView becomes
		// visible.
		mView.setVisibility(View.GONE);
		listview.addFooterView(mView);
		scList = new ArrayList<ScanCode.ScanData>();
		adapter = new PayBondAdapter();
		listview.setAdapter(adapter);

		// Starts in scan mode: list panel slides out, scan panel slides in, and submit cannot be
		// clicked until the list panel is shown.
		rightView1.setVisibility(View.GONE);
		rightView2.setVisibility(View.VISIBLE);
		submits_btn.setClickable(false);
		translateAnimation1 = AnimationUtil.fragmentSlideLeftIn(200);
		translateAnimation2 = AnimationUtil.fragmentSlideLeftOut(200);
		translateAnimation3 = AnimationUtil.fragmentSlideRightIn(200);
		translateAnimation4 = AnimationUtil.fragmentSlideRightOut(200);
		translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The list panel is hidden only when its slide-out ends, so it stays visible
				// during the 200 ms animation.
				bond_lists_lay.setVisibility(View.GONE);
			}
		});
		bond_lists_lay.startAnimation(translateAnimation2);
		translateAnimation3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The scan panel is made visible at the start of the slide-in so the animation has
				// something to draw.
				bond_scan_lay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		bond_scan_lay.startAnimation(translateAnimation3);
	}

	public void ciphercc() {
	}

	/**
	 * Rebuilds all payment state from scList after a deletion. Discounts multiply and cannot be
	 * undone by subtraction, so every field is reset and each item replayed in order, and the last
	 * matching item decides payway. Example: amount 100, a voucher with initMoney 30 and then one
	 * with 50 gives 70, then 20, and p2list holds both ids.
	 */
	private void recalcPayment() {
		payway = null;
		c1str = null;
		c2str = null;
		c3str = null;
		c4str = null;
		p3str = null;
		p2list.clear();
		so = new SellOK();
		// Starting again from the original amount is what lets a removed discount or balance drop
		// out completely.
		dgomoneys = dmoneys;
		for (ScanCode.ScanData item : scList) {
			if (StringUtils.isNotEmpty(item.icouponId)) {
				if (item.sort.equals("2")) {
					p2list.add(item.icouponId);
					payway = "p2";
					dgomoneys -= item.initMoney;
				} else if (item.sort.equals("3")) {
					p3str = item.icouponId;
					payway = "p3";
					double gs = item.consumeDiscount;
					// consumeDiscount is a percentage: 85 turns 100.00 into 85.00.
					dgomoneys = dgomoneys * (gs / 100);
				}
			}
			if (StringUtils.isNotEmpty(item.cardId)) {
				if (item.sort.equals("0")) {
					c1str = item.cardId;
					payway = "c1";
					// A stored balance larger than the amount drives the total negative, for
					// example 100 minus 150 gives -50, which the check below shows as 0.00.
					dgomoneys -= item.balance;
				} else if (item.sort.equals("1")) {
					c2str = item.cardId;
					payway = "c2";
					double gs = item.consumeDiscount;
					dgomoneys = dgomoneys * (gs / 100);
				} else if (item.sort.equals("2")) {
					c4str = item.cardId;
					payway = "c4";
					dgomoneys -= item.balance;
				} else if (item.sort.equals("3")) {
					// A score card only records its id; it leaves payway and the amount unchanged.
					c3str = item.cardId;
				}
			}
		}
		dgomoneys2 = dgomoneys;
		// At zero or below, the shown balance is clamped to "0.00" and submit switches to
		// confirming the order here instead of going to payment.
		if (dgomoneys2 > 0) {
			gomoneys = String.format("%.2f", dgomoneys2);
			ConfirmOrderFlag = false;
			submits_btn.setText("去支付");
		} else {
			gomoneys = "0.00";
			ConfirmOrderFlag = true;
			submits_btn.setText("确认订单");
		}
		paybalance_txt.setText("￥ " + gomoneys);
	}

	@OnClick(R.id.submits_btn)
	public void submitsBtnClick(View view) {
		if (CoreUtil.IS_ONLINE) {
			// An empty payway means nothing but a score card, or nothing at all, has been applied.
			if (StringUtils.isNotEmpty(payway)) {
				if (loading != null) {
					loading.show();
				}
				submits_btn.setEnabled(true);
				submits_btn.setClickable(true);
				if (ConfirmOrderFlag) {// 结账为0，不用进支付中心
					try {
						// The original amount goes in as params[0]; the empty second argument is
						// not read by doInBackground.
						AsyncTaskExecutor.executeConcurrently(new ContentOKTask(String.valueOf(System.currentTimeMillis())), moneys, "");
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					try {
						AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), moneys, "");
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				}
			} else {
				// With only a score card, so is filled here without a server call; payway is set
				// to "c3" for the hand-off and reset to null afterwards so a later scan still
				// finds no active kind.
				if (StringUtils.isNotEmpty(c3str)) {
					so.c3str = c3str;
					payway = "c3";
					if (StringUtils.isNotEmpty(moneys)) {
						so.moneys = moneys;
					}
					if (payway.equals("c1") && StringUtils.isNotEmpty(c1str)) {
						so.c1str = c1str;
					}
					if (payway.equals("c2") && StringUtils.isNotEmpty(c2str)) {
						so.c2str = c2str;
					}
					if (payway.equals("c4") && StringUtils.isNotEmpty(c4str)) {
						so.c4str = c4str;
					}
					if (payway.equals("p2") && p2list.size() > 0) {
						// A copy is stored so later edits to p2list do not reach the SellOK passed
						// on.
						so.p2list = new ArrayList<String>(p2list);
					}
					if (payway.equals("p3") && StringUtils.isNotEmpty(p3str)) {
						so.p3str = p3str;
					}
					if (StringUtils.isNotEmpty(payway)) {
						so.payway = payway;
					}
					so.flagOK = "OK";
					payway = null;
				}
				// Reached with or without a score card; with nothing applied, the full amount in
				// gomoneys is forwarded unchanged.
				DbService.getInstance(this).deleteAllScanData();
				startActivity(new Intent(PayBondActivity.this, PayCenter1Activity.class).putExtra("MONEY", gomoneys)
						.putExtra("POSORDERS", pto).putExtra("INITIALAMOUNT", InitialAmount).putExtra(SCANINFOS, so));
			}
		} else {
			ToastUtil.showShortMsg("网络异常");
		}
	}

	/* 扫码 */
	public static final String SCAN_ACTION = "urovo.rcv.message";// 扫描结束action
	/**
	 * Intent extra keys for the hardware scanner broadcast: the raw barcode bytes and their count.
	 */
	public static final String BAROCODE = "barocode";
	public static final String LENGTH = "length";// 扫码长度
	public static final String SCANINFOS = "SCANINFOS";
	private BroadcastReceiver mScanDataReceiver;
	public static final String SCAN_NEW = "/etc/Scan_new.ogg";

	/**
	 * Builds the barcode string from the first LENGTH bytes of the BAROCODE array using the
	 * platform default charset; for example length 5 reads bytes 0 to 4. A missing byte array
	 * makes the String constructor throw.
	 */
	public static String scanReceiver(ScanManager scanManager, Intent intent) {
		byte barocode[] = intent.getByteArrayExtra(BAROCODE);
		int barocodelen = intent.getIntExtra(LENGTH, 0);
		String barcodeStr = new String(barocode, 0, barocodelen);
		return barcodeStr;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the payment screen is already finishing, this screen closes too on return, so the
		// whole checkout unwinds.
		if (PayCenterActivity.instance != null && PayCenterActivity.instance.isFinishing()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mScanDataReceiver != null) {
			try {
				// Unregistering is wrapped so a receiver that is not registered only logs instead
				// of crashing onDestroy.
				unregisterReceiver(mScanDataReceiver);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Every exit route passes through here, so stored scan data is cleared however the screen
		// closes.
		DbService.getInstance(this).deleteAllScanData();

		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View view) {
		finish();
	}

	@OnClick(R.id.app_right_corner1)
	public void rightView1Click(View view) {
		rightView1.setVisibility(View.GONE);
		rightView2.setVisibility(View.VISIBLE);
		submits_btn.setClickable(false);
		translateAnimation1 = AnimationUtil.fragmentSlideLeftIn(200);
		translateAnimation2 = AnimationUtil.fragmentSlideLeftOut(200);
		translateAnimation3 = AnimationUtil.fragmentSlideRightIn(200);
		translateAnimation4 = AnimationUtil.fragmentSlideRightOut(200);
		translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bond_lists_lay.setVisibility(View.GONE);
			}
		});
		bond_lists_lay.startAnimation(translateAnimation2);
		translateAnimation3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				bond_scan_lay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		bond_scan_lay.startAnimation(translateAnimation3);
		// ScanTask calls startSpot only on a rejected scan, so spotting is started again here
		// before the next scan.
		mZXingView.startSpot();
	}

	@OnClick(R.id.app_right_corner2)
	public void rightView2Click(View view) {
		rightView2.setVisibility(View.GONE);
		rightView1.setVisibility(View.VISIBLE);
		submits_btn.setClickable(true);
		translateAnimation1 = AnimationUtil.fragmentSlideLeftIn(200);
		translateAnimation2 = AnimationUtil.fragmentSlideLeftOut(200);
		translateAnimation3 = AnimationUtil.fragmentSlideRightIn(200);
		translateAnimation4 = AnimationUtil.fragmentSlideRightOut(200);
		translateAnimation4.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The scan panel is hidden as soon as its slide-out starts, while the list panel
				// appears only when its slide-in ends.
				bond_scan_lay.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		bond_scan_lay.startAnimation(translateAnimation4);
		translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bond_lists_lay.setVisibility(View.VISIBLE);
			}
		});
		bond_lists_lay.startAnimation(translateAnimation1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Camera preview is tied to onStart and onStop so it is released whenever the screen is
		// not visible.
		mZXingView.startCamera(); // 打开摄像头预览
	}

	@Override
	protected void onStop() {
		mZXingView.stopCamera(); // 关闭摄像头预览
		super.onStop();
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// A 200 ms vibration confirms that a code was read.
		vibrator.vibrate(200);
	}

	@Override
	public void handleResult(String result) {
		vibrate();
		if (StringUtils.isNotEmpty(result)) {
			if (CoreUtil.IS_ONLINE) {
				if (loading != null) {
					loading.show();
				}
				try {
					AsyncTaskExecutor.executeConcurrently(new ScanTask(String.valueOf(System.currentTimeMillis())), result);
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				ToastUtil.showShortMsg("网络异常");
			}
		}
	}

	@Override
	public void handleCameraError() {
		LogUtils.e("打开相机出错");
	}

	/**
	 * Row views from bond_listitem, filled by ViewUtils.inject and kept in the row tag for reuse.
	 */
	final class ListViewHolder {
		@ViewInject(R.id.type_img)
		ImageView type_img;
		@ViewInject(R.id.typename_txt)
		TextView typename_txt;
		@ViewInject(R.id.id_txt)
		TextView id_txt;
		@ViewInject(R.id.name_txt)
		TextView name_txt;
		@ViewInject(R.id.sale_txt)
		TextView sale_txt;
		@ViewInject(R.id.delete_btn)
		Button delete_btn;
	}

	/**
	 * Binds scList to the list; item ids are list positions.
	 */
	class PayBondAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return scList.size();
		}

		@Override
		public Object getItem(int position) {
			return scList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.bond_listitem, null);
				holder = new ListViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}

			ScanCode.ScanData item = scList.get(position);
			holder.name_txt.setText(item.name);
			// When an item has both ids the card number wins, because it is written last.
			if (StringUtils.isNotEmpty(item.icouponId)) {
				holder.id_txt.setText("券号  :  " + item.icouponId);
			}
			if (StringUtils.isNotEmpty(item.cardId)) {
				holder.id_txt.setText("卡号  :  " + item.cardId);
			}
			// Coupons of sort "1" get no type label here; ScanTask refuses them before they reach
			// the list.
			if (StringUtils.isNotEmpty(item.icouponId) && !item.sort.equals("1")) {
				if (item.sort.equals("2")) {
					holder.type_img.setImageResource(R.drawable.rainbow2);
					holder.typename_txt.setText("代金券");
					holder.sale_txt.setText("抵扣金额:" + String.format("%.2f", item.initMoney));
				} else if (item.sort.equals("3")) {
					holder.type_img.setImageResource(R.drawable.rainbow3);
					holder.typename_txt.setText("折扣券");
					double gs = item.consumeDiscount;
					// The percentage is shown divided by ten, so consumeDiscount 85 shows as
					// "8.5折".
					holder.sale_txt.setText(String.valueOf(gs / 10) + "折");
				}
			}
			if (StringUtils.isNotEmpty(item.cardId)) {
				if (item.sort.equals("0")) {
					holder.type_img.setImageResource(R.drawable.rainbow1);
					holder.typename_txt.setText("充值卡");
					holder.sale_txt.setText("卡内余额:" + String.format("%.2f", item.balance));
				} else if (item.sort.equals("1")) {
					holder.type_img.setImageResource(R.drawable.rainbow2);
					holder.typename_txt.setText("折扣卡");
					double gs = item.consumeDiscount;
					holder.sale_txt.setText(String.valueOf(gs / 10) + "折");
				} else if (item.sort.equals("2")) {
					holder.type_img.setImageResource(R.drawable.rainbow3);
					holder.typename_txt.setText("消费卡");
					holder.sale_txt.setText("卡内余额:" + String.format("%.2f", item.balance));
				} else if (item.sort.equals("3")) {
					holder.type_img.setImageResource(R.drawable.rainbow4);
					holder.typename_txt.setText("积分卡");
					holder.sale_txt.setText("积分比例:1 : " + item.scoreRule);
				}
			}

			// The listener is set again on every bind so a reused row deletes its current position
			// after the confirm dialog.
			holder.delete_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Dialog.showSelectDialog(PayBondActivity.this, "确定要删除记录？", new Dialog.DialogClickListener() {
						@Override
						public void confirm() {
							remove(position);
						}

						@Override
						public void cancel() {
						}
					});
				}
			});
			return convertView;
		}

		/**
		 * These only change scList; callers must call notifyDataSetChanged themselves.
		 */
		public void addItem(ScanCode.ScanData item) {
			scList.add(item);
		}

		public void addItems(ArrayList<ScanCode.ScanData> items) {
			scList.addAll(items);
		}

		/**
		 * Removes the row, refreshes the list and shows a toast chosen from payway as it was
		 * before removal, then recalcPayment rebuilds totals from what remains. An out-of-range
		 * position throws, and it is caught, logged and shown as a toast.
		 */
		public void remove(int position) {
			try {
				scList.remove(position);
				this.notifyDataSetChanged();// 更新
				if (payway == null) {
					ToastUtil.showLongMsg("删除积分卡");
				} else if (payway.equals("c1")) {
					ToastUtil.showLongMsg("删除充值卡");
				} else if (payway.equals("c2")) {
					ToastUtil.showLongMsg("删除折扣卡");
				} else if (payway.equals("c3")) {
					ToastUtil.showLongMsg("删除积分卡");
				} else if (payway.equals("c4")) {
					ToastUtil.showLongMsg("删除消费卡");
				} else if (payway.equals("p2")) {
					ToastUtil.showLongMsg("删除代金券");
				} else if (payway.equals("p3")) {
					ToastUtil.showLongMsg("删除折扣券");
				} else {
					ToastUtil.showLongMsg("服务器异常");
				}
				recalcPayment();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				ToastUtil.showLongMsg(e.getMessage());
			}
		}

		/**
		 * Removes by equals and refreshes, but does not recalculate the amount.
		 */
		public void removeItem(ScanCode.ScanData item) {
			try {
				scList.remove(item);
				notifyDataSetChanged();
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				ToastUtil.showLongMsg(e.getMessage());
			}
		}
	}

	/**
	 * 扫码
	 * 
	 */
	private class ScanTask extends AsyncTask<String, Void, ScanCode> {
		private String name;

		public ScanTask(String name) {
			this.name = name;
		}

		@Override
		protected ScanCode doInBackground(String... params) {
			ScanCode sc = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.scanCode"));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("qrcode", params[0]));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			if (result != null) {
				try {
					sc = CoreUtil.getObjectMapper().readValue(result, ScanCode.class);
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
			return sc;
		}

		@Override
		protected void onPostExecute(ScanCode result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					ToastUtil.showShortMsg(result.message);
					// 返回选择页面
					rightView2.setVisibility(View.GONE);
					rightView1.setVisibility(View.VISIBLE);
					submits_btn.setClickable(true);

					translateAnimation1 = AnimationUtil.fragmentSlideLeftIn(200);
					translateAnimation2 = AnimationUtil.fragmentSlideLeftOut(200);
					translateAnimation3 = AnimationUtil.fragmentSlideRightIn(200);
					translateAnimation4 = AnimationUtil.fragmentSlideRightOut(200);
					translateAnimation4.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							bond_scan_lay.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					bond_scan_lay.startAnimation(translateAnimation4);
					translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							bond_lists_lay.setVisibility(View.VISIBLE);
						}
					});
					bond_lists_lay.startAnimation(translateAnimation1);

					// The footer is shown on the first accepted reply, even if the item itself is
					// rejected below.
					mView.setVisibility(View.VISIBLE);
					// 券
					if (StringUtils.isNotEmpty(result.scanData.icouponId)) {
						// Coupons of sort "1" are refused for settlement.
						if (result.scanData.sort.equals("1")) {
							ToastUtil.showLongMsg("不支持体验券结算");
						} else if (result.scanData.sort.equals("2")) {
							if (StringUtils.isNotEmpty(result.scanData.minConsumeMoney)) {
								// The minimum spend is compared with the original amount dmoneys,
								// not the already reduced balance.
								if (result.scanData.minConsumeMoney > dmoneys) {
									ToastUtil.showShortMsg("消费金额小余此代金券最低消费额");
								} else {
									// The first voucher sets payway to "p2", which allows more
									// vouchers and blocks every other kind.
									if (StringUtils.isEmpty(payway)) {
										p2list.add(result.scanData.icouponId);
										scList.add(result.scanData);
										adapter.notifyDataSetChanged();
										payway = "p2";
										dgomoneys -= result.scanData.initMoney;
										dgomoneys2 = dgomoneys;
										if (dgomoneys2 > 0) {
											gomoneys = String.format("%.2f", dgomoneys2);
										} else {
											gomoneys = "0.00";
											ConfirmOrderFlag = true;
											submits_btn.setText("确认订单");
										}
										paybalance_txt.setText("￥ " + gomoneys);
									} else {
										if (payway.equals("p2")) {
											// Vouchers stack: on 100, one of 30 and then one of 50
											// leave 20; the same coupon id a second time is
											// refused.
											if (!p2list.contains(result.scanData.icouponId)) {
												p2list.add(result.scanData.icouponId);
												scList.add(result.scanData);
												adapter.notifyDataSetChanged();
												payway = "p2";
												dgomoneys -= result.scanData.initMoney;
												dgomoneys2 = dgomoneys;
												if (dgomoneys2 > 0) {
													gomoneys = String.format("%.2f", dgomoneys2);
												} else {
													gomoneys = "0.00";
													ConfirmOrderFlag = true;
													submits_btn.setText("确认订单");
												}
												paybalance_txt.setText("￥ " + gomoneys);
											} else {
												ToastUtil.showShortMsg("禁止重复添加同一张代金券");
											}
										} else {
											// Any other active kind blocks vouchers, since only
											// one payment kind is allowed.
											ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
										}
									}
								}
							} else {
								if (StringUtils.isEmpty(payway)) {
									p2list.add(result.scanData.icouponId);
									scList.add(result.scanData);
									adapter.notifyDataSetChanged();
									payway = "p2";
									dgomoneys -= result.scanData.initMoney;
									dgomoneys2 = dgomoneys;
									if (dgomoneys2 > 0) {
										gomoneys = String.format("%.2f", dgomoneys2);
									} else {
										gomoneys = "0.00";
										ConfirmOrderFlag = true;
										submits_btn.setText("确认订单");
									}
									paybalance_txt.setText("￥ " + gomoneys);
								} else {
									if (payway.equals("p2")) {
										if (!p2list.contains(result.scanData.icouponId)) {
											p2list.add(result.scanData.icouponId);
											scList.add(result.scanData);
											adapter.notifyDataSetChanged();
											payway = "p2";
											dgomoneys -= result.scanData.initMoney;
											dgomoneys2 = dgomoneys;
											if (dgomoneys2 > 0) {
												gomoneys = String.format("%.2f", dgomoneys2);
											} else {
												gomoneys = "0.00";
												ConfirmOrderFlag = true;
												submits_btn.setText("确认订单");
											}
											paybalance_txt.setText("￥ " + gomoneys);
										} else {
											ToastUtil.showShortMsg("禁止重复添加同一张代金券");
										}
									} else {
										ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
									}
								}
							}
						} else if (result.scanData.sort.equals("3")) {
							if (StringUtils.isNotEmpty(result.scanData.minConsumeMoney)) {
								if (result.scanData.minConsumeMoney > dmoneys) {
									ToastUtil.showShortMsg("消费金额小余此折扣券最低消费额");
								} else {
									// A discount coupon is taken only when no kind is active, so
									// at most one applies.
									if (StringUtils.isEmpty(payway)) {
										p3str = result.scanData.icouponId;
										scList.add(result.scanData);
										adapter.notifyDataSetChanged();
										payway = "p3";
										double gs = result.scanData.consumeDiscount;
										// The discount applies to the current remaining amount:
										// consumeDiscount 90 on 100.00 gives 90.00.
										dgomoneys = dgomoneys * (gs / 100);
										dgomoneys2 = dgomoneys;
										if (dgomoneys2 > 0) {
											gomoneys = String.format("%.2f", dgomoneys2);
										} else {
											gomoneys = "0.00";
											ConfirmOrderFlag = true;
											submits_btn.setText("确认订单");
										}
										paybalance_txt.setText("￥ " + gomoneys);
									} else {
										ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
									}
								}
							} else {
								if (StringUtils.isEmpty(payway)) {
									p3str = result.scanData.icouponId;
									scList.add(result.scanData);
									adapter.notifyDataSetChanged();
									payway = "p3";
									double gs = result.scanData.consumeDiscount;
									dgomoneys = dgomoneys * (gs / 100);
									dgomoneys2 = dgomoneys;
									if (dgomoneys2 > 0) {
										gomoneys = String.format("%.2f", dgomoneys2);
									} else {
										gomoneys = "0.00";
										ConfirmOrderFlag = true;
										submits_btn.setText("确认订单");
									}
									paybalance_txt.setText("￥ " + gomoneys);
								} else {
									ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
								}
							}
						}
					}
					// 卡
					if (StringUtils.isNotEmpty(result.scanData.cardId)) {
						if (result.scanData.sort.equals("0")) {
							if (StringUtils.isEmpty(payway)) {
								// A stored-value card needs a positive balance. Balance 40 on 100
								// leaves 60; balance 150 leaves -50, shown as 0.00 with confirm
								// mode on.
								if (result.scanData.balance > 0) {
									c1str = result.scanData.cardId;
									scList.add(result.scanData);
									adapter.notifyDataSetChanged();
									payway = "c1";
									dgomoneys -= result.scanData.balance;
									dgomoneys2 = dgomoneys;
									if (dgomoneys2 > 0) {
										gomoneys = String.format("%.2f", dgomoneys2);
									} else {
										gomoneys = "0.00";
										ConfirmOrderFlag = true;
										submits_btn.setText("确认订单");
									}
									paybalance_txt.setText("￥ " + gomoneys);
								} else {
									ToastUtil.showShortMsg("充值卡余额不足");
								}
							} else {
								// A second card of the same kind gets its own message; any other
								// active kind gets the one-kind message.
								if (payway.equals("c1")) {
									ToastUtil.showShortMsg("充值卡只能使用一张");
								} else {
									ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
								}
							}
						} else if (result.scanData.sort.equals("1")) {
							// A discount card has no balance check and multiplies the remaining
							// amount like a discount coupon.
							if (StringUtils.isEmpty(payway)) {
								c2str = result.scanData.cardId;
								scList.add(result.scanData);
								adapter.notifyDataSetChanged();
								payway = "c2";
								double gs = result.scanData.consumeDiscount;
								dgomoneys = dgomoneys * (gs / 100);
								dgomoneys2 = dgomoneys;
								if (dgomoneys2 > 0) {
									gomoneys = String.format("%.2f", dgomoneys2);
								} else {
									gomoneys = "0.00";
									ConfirmOrderFlag = true;
									submits_btn.setText("确认订单");
								}
								paybalance_txt.setText("￥ " + gomoneys);
							} else {
								ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
							}
						} else if (result.scanData.sort.equals("2")) {
							if (StringUtils.isEmpty(payway)) {
								if (result.scanData.balance > 0) {
									c4str = result.scanData.cardId;
									scList.add(result.scanData);
									adapter.notifyDataSetChanged();
									payway = "c4";
									dgomoneys -= result.scanData.balance;
									dgomoneys2 = dgomoneys;
									if (dgomoneys2 > 0) {
										gomoneys = String.format("%.2f", dgomoneys2);
									} else {
										gomoneys = "0.00";
										ConfirmOrderFlag = true;
										submits_btn.setText("确认订单");
									}
									paybalance_txt.setText("￥ " + gomoneys);
								} else {
									ToastUtil.showShortMsg("消费卡余额不足");
								}
							} else {
								if (payway.equals("c4")) {
									ToastUtil.showShortMsg("消费卡只能使用一张");
								} else {
									ToastUtil.showShortMsg("折扣券、代金券、折扣卡、消费卡、充值卡这5种类型只能使用一种");
								}
							}
						} else if (result.scanData.sort.equals("3")) {
							// The score card is tracked apart from payway, so it can sit alongside
							// any other kind, but only one is allowed and it does not change the
							// amount.
							if (StringUtils.isEmpty(c3str)) {
								c3str = result.scanData.cardId;
								scList.add(result.scanData);
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.showShortMsg("积分卡只能使用一张");
							}
						}
					}
				} else {
					// Spotting restarts so the cashier can scan again after a rejected code.
					mZXingView.startSpot();
					ToastUtil.showShortMsg(result.message);
				}
			}
		}
	}

	/**
	 * 计算价格
	 */
	private class ContentTask extends AsyncTask<String, Integer, MSCode> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected MSCode doInBackground(String... params) {
			MSCode vc = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.calculatePrice"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("money", params[0]));
			if (payway.equals("c1") && StringUtils.isNotEmpty(c1str)) {
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("consumeCardId", c1str));
			}
			if (payway.equals("c2") && StringUtils.isNotEmpty(c2str)) {
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("discountCardId", c2str));
			}
			if (StringUtils.isNotEmpty(c3str)) {
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("scoreCardId", c3str));
			}
			if (payway.equals("c4") && StringUtils.isNotEmpty(c4str)) {
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("consumeCardId", c4str));
			}
			if (payway.equals("p2") && p2list.size() > 0) {
				// Voucher ids are joined with commas and no trailing comma: ["A","B","C"] becomes
				// "A,B,C".
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < p2list.size(); i++) {
					sb.append(p2list.get(i));
					if (i != p2list.size() - 1) {
						sb.append(",");
					}
				}
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("voucherIcouponIds", sb.toString()));
			}
			if (payway.equals("p3") && StringUtils.isNotEmpty(p3str)) {
				so.flagOK = "OK";
				nameValuePairs.add(new BasicNameValuePair("discountIcouponId", p3str));
			}
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));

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

		@Override
		protected void onPostExecute(MSCode result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					DbService.getInstance(PayBondActivity.this).deleteAllScanData();
					if (StringUtils.isNotEmpty(moneys)) {
						so.moneys = moneys;
					}
					if (payway.equals("c1") && StringUtils.isNotEmpty(c1str)) {
						so.c1str = c1str;
					}
					if (payway.equals("c2") && StringUtils.isNotEmpty(c2str)) {
						so.c2str = c2str;
					}
					if (StringUtils.isNotEmpty(c3str)) {
						so.c3str = c3str;
					}
					if (payway.equals("c4") && StringUtils.isNotEmpty(c4str)) {
						so.c4str = c4str;
					}
					if (payway.equals("p2") && p2list.size() > 0) {
						so.p2list = new ArrayList<String>(p2list);
					}
					if (payway.equals("p3") && StringUtils.isNotEmpty(p3str)) {
						so.p3str = p3str;
					}
					if (StringUtils.isNotEmpty(payway)) {
						so.payway = payway;
					}
					so.flagOK = "OK";
					startActivity(new Intent(PayBondActivity.this, PayCenter1Activity.class).putExtra("MONEY", gomoneys)
							.putExtra(SCANINFOS, so).putExtra("POSORDERS", pto).putExtra("INITIALAMOUNT", InitialAmount));
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
			submits_btn.setEnabled(true);
			submits_btn.setClickable(true);
		}
	}

	/**
	 * 当前页直接结算
	 */
	private class ContentOKTask extends AsyncTask<String, Integer, MSCode> {
		private String name;

		public ContentOKTask(String name) {
			this.name = name;
		}

		@Override
		protected MSCode doInBackground(String... params) {
			MSCode vc = null;
			if (pto == null) {
				return vc;
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.consume"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			// The serial number ties this consume to the total order opened when the screen
			// started.
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("money", params[0]));
			if (payway.equals("c1") && StringUtils.isNotEmpty(c1str)) {
				nameValuePairs.add(new BasicNameValuePair("consumeCardId", c1str));
			}
			if (payway.equals("c2") && StringUtils.isNotEmpty(c2str)) {
				nameValuePairs.add(new BasicNameValuePair("discountCardId", c2str));
			}
			if (StringUtils.isNotEmpty(c3str)) {
				nameValuePairs.add(new BasicNameValuePair("scoreCardId", c3str));
			}
			if (payway.equals("c4") && StringUtils.isNotEmpty(c4str)) {
				nameValuePairs.add(new BasicNameValuePair("consumeCardId", c4str));
			}
			if (payway.equals("p2") && p2list.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < p2list.size(); i++) {
					sb.append(p2list.get(i));
					if (i != p2list.size() - 1) {
						sb.append(",");
					}
				}
				nameValuePairs.add(new BasicNameValuePair("voucherIcouponIds", sb.toString()));
			}
			if (payway.equals("p3") && StringUtils.isNotEmpty(p3str)) {
				nameValuePairs.add(new BasicNameValuePair("discountIcouponId", p3str));
			}
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));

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

		@Override
		protected void onPostExecute(MSCode result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					DbService.getInstance(PayBondActivity.this).deleteAllScanData();
					ToastUtil.showLongMsg(result.message);
					finish();
					PayCenterActivity.instance.finish();
					if (CoreUtil.IS_ONLINE) {
						try {
							AsyncTaskExecutor.executeConcurrently(new PayOrderSTask(String.valueOf(System.currentTimeMillis())));
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						NetworkHttpUtils.showNetworkDialog(PayBondActivity.this);
					}
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
			submits_btn.setEnabled(true);
			submits_btn.setClickable(true);
		}
	}

	/** 获取订单号 */
	private class PayOrderBTask extends AsyncTask<String, Integer, PosOrders> {
		private String name;

		public PayOrderBTask(String name) {
			this.name = name;
		}

		@Override
		protected PosOrders doInBackground(String... params) {
			PosOrders po = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.saveIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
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

		@Override
		protected void onPostExecute(PosOrders result) {
			super.onPostExecute(result);
			// pto is stored only for an accepted reply carrying an order; otherwise it stays null
			// and direct consume is skipped.
			if (result != null && result.code.equals("000000") && StringUtils.isNotEmpty(result.iposTotalOrder)) {
				pto = result.iposTotalOrder;
			}
		}
	}

	/** 支付完成后的结束订单 */
	private class PayOrderSTask extends AsyncTask<Void, Integer, PosOrdersS> {
		private String name;

		public PayOrderSTask(String name) {
			this.name = name;
		}

		@Override
		protected PosOrdersS doInBackground(Void... params) {
			PosOrdersS pos = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.updateIposTotalOrder"));
			nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
			nameValuePairs.add(new BasicNameValuePair("adminName", BaseApplication.adminName));
			nameValuePairs.add(new BasicNameValuePair("totalOrderSerialNbr", pto.totalOrderSerialNbr));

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

		@Override
		protected void onPostExecute(PosOrdersS result) {
			super.onPostExecute(result);
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null) {
				if (result.code.equals("000000")) {
					result.data.equals("SUCCESS");
				} else {
					ToastUtil.showLongMsg(result.message);
				}
			}
		}
	}

}
