/*
 * Barcode scanning screen that turns each scan broadcast into one of five coupon actions, chosen
 * by the "ONE" extra read in onCreate. The receiver is registered in onStart and removed in
 * onStop; it decodes the scanned bytes and posts the text to a main-thread handler. The handler
 * either opens RefundActivity or starts one of four AsyncTask subclasses, which post form
 * parameters to the coupon service and parse the JSON reply with CoreUtil's object mapper. The
 * tasks write the activity fields code, message, icData and datalist in doInBackground and read
 * them back in onPostExecute. Mode 2 chains two requests: first the type detail, then the issue
 * call.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.pos.PayCenterActivity;
import com.lorreren.client.ibossfree.config.BSConstants;
import com.lorreren.client.ibossfree.entity.Datasdetails;
import com.lorreren.client.ibossfree.entity.IcouponObtain;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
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
 * 扫码
 */
public class ScanActivity extends BaseActivity {
	/**
	 * These views are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.st_ivTitleName)
	private TextView tit;
	@ViewInject(R.id.submit_btn)
	private Button button;
	boolean aBoolean;
	/**
	 * Written by DetailsCode and couponsCode on their background threads and returned as the task
	 * result.
	 */
	IcouponObtain.Datas icData;

	/**
	 * code and message hold the reply of whichever task wrote them last. id is the coupon type id
	 * from the "ID" extra, used only in mode 2.
	 */
	String message, code, id;
	/**
	 * st is the mode string from "ONE", checked on every scan. codess keeps a copy of the latest
	 * scanned text.
	 */
	String codess, st;
	/**
	 * Set by ContentTasks only when the type detail reply code is "000000".
	 */
	Datasdetails.Datas datalist;
	/**
	 * Message.what value the receiver uses; it is the only case the handler switches on.
	 */
	protected static final int MESSAGE = 0x00;
	Intent intents;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.scan);
		ViewUtils.inject(this);
		// Valid values are "1" to "5". Any other value keeps the layout's default title and button
		// text.
		st = this.getIntent().getStringExtra("ONE");
		if (st.equals("1")) {
			tit.setText("退款");
		} else if (st.equals("2")) {
			tit.setText("发放优惠券");
			button.setText("关闭");
			id = this.getIntent().getStringExtra("ID");
			// Also stored in BSConstants.ids, which ContentTasks later passes to couponsCode as
			// the type id.
			BSConstants.ids = id;
		} else if (st.equals("3")) {
			tit.setText("核销");
			button.setText("关闭");
		} else if (st.equals("4")) {
			tit.setText("查一查");
			button.setText("关闭");
		} else if (st.equals("5")) {
			tit.setText("扫描券二维码查询");
			button.setText("关闭");
		}
	}

	/**
	 * Converts each scanner broadcast to text and hands it to the handler, so all dispatch happens
	 * on the handler's thread.
	 */
	private BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String codeNum = ScanActivity.scanReceiver(intent);
			Message message = handler.obtainMessage();
			message.what = MESSAGE;
			message.obj = codeNum;
			codess = codeNum;
			message.sendToTarget();
		}
	};
	/**
	 * Created with no Looper argument during field setup, so it uses the looper of the thread that
	 * builds the activity. Modes 3, 4 and 5 check CoreUtil.IS_ONLINE here, while mode 2 checks it
	 * inside details.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String code = msg.obj.toString();
			super.handleMessage(msg);
			switch (msg.what) {
				case MESSAGE:
					if (st.equals("1")) {
						startActivity(new Intent(ScanActivity.this, RefundActivity.class)
								.putExtra("CODE", code));
					} else if (st.equals("2")) {
						details(id, code);
					} else if (st.equals("3")) {// 核销
						if (CoreUtil.IS_ONLINE) {
							// The current time in milliseconds serves only as the task's name. The
							// merchant id comes from BaseApplication.
							AsyncTaskExecutor.executeConcurrently(new Consumption(String
									.valueOf(System.currentTimeMillis()), code,
									BaseApplication.merchantId), "");
						} else {
							Toast.makeText(ScanActivity.this, "请检查网络", Toast.LENGTH_SHORT)
									.show();
						}
					} else if (st.equals("4")) {// 查一查
						if (CoreUtil.IS_ONLINE) {
							// Modes 4 and 5 send the same request. They differ only in which
							// screen DetailsCode opens afterwards.
							AsyncTaskExecutor.executeConcurrently(new DetailsCode(String
									.valueOf(System.currentTimeMillis()), code), "");
						} else {
							Toast.makeText(ScanActivity.this, "请检查网络", Toast.LENGTH_SHORT)
									.show();
						}
					} else if (st.equals("5")) {// 扫描券二维码
						if (CoreUtil.IS_ONLINE) {
							AsyncTaskExecutor
									.executeConcurrently(
											new DetailsCode(String.valueOf(System
													.currentTimeMillis()), code),
											"");
						} else {
							Toast.makeText(ScanActivity.this, "请检查网络", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
			}
		}
	};

	/**
	 * Keeps only the first "length" bytes of the "barocode" extra and decodes them with the
	 * platform default charset. For example, a buffer holding "ABC123" plus padding, with length
	 * 6, yields "ABC123". A missing length defaults to 0 and gives an empty string.
	 */
	public static String scanReceiver(Intent intent) {
		byte barocode[] = intent.getByteArrayExtra("barocode");
		int barocodelen = intent.getIntExtra("length", 0);
		String scanResult = new String(barocode, 0, barocodelen);
		return scanResult;
	}

	/**
	 * Listens only for the scanner's broadcast action. Each call must be matched by the unregister
	 * in onStop.
	 */
	private void registrationScan() {
		IntentFilter scanDataIntentFilter = new IntentFilter();
		scanDataIntentFilter.addAction("urovo.rcv.message");
		registerReceiver(mScanDataReceiver, scanDataIntentFilter);
	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View view) {
		finish();
	}

	@OnClick(R.id.submit_btn)
	public void submitViewClick(View view) {
		finish();
	}

	/*
	 * 发券二维码搜索
	 * 参数：icouponTypeId—收银商户icouponTypeId qrcode—二维码
	 */
	public void details(String icouponId, String codes) {
		// Mode 2 entry. It fetches the type detail for icouponId and carries the scanned code
		// along for the later issue request. Any exception while starting the task is logged, not
		// shown to the user.
		if (CoreUtil.IS_ONLINE) {
			try {
				AsyncTaskExecutor.executeConcurrently(new ContentTasks(String
						.valueOf(System.currentTimeMillis()), icouponId, codes), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			Toast.makeText(ScanActivity.this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		// 把窗口注册到扫描服务
		registrationScan();
		// Registering on every start and unregistering on every stop means scans reach this screen
		// only while it is visible.
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Must follow a registration from onStart; the two calls stay paired across the activity
		// lifecycle.
		unregisterReceiver(mScanDataReceiver);
		super.onStop();
	}

	/**
	 * Redeems a scanned coupon for the current merchant using method useIcoupon. It keeps its
	 * reply in its own fields rather than the shared ones.
	 */
	private class Consumption extends
			AsyncTask<String, Void, IcouponObtain.Datas> {//核销
		private String mqrcode;
		private String mmerchantId;
		private String name;
		/**
		 * mMessage starts with the network prompt, so a blank reply or an IOException leaves that
		 * prompt for onPostExecute to show.
		 */
		private String mCode, mMessage = "请检查网络！！！";

		public Consumption(String name,String qrcode, String merchantId) {
			this.name = name;
			this.mqrcode = qrcode;
			this.mmerchantId = merchantId;
		}

		@Override
		protected IcouponObtain.Datas doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.icoupon.api.useIcoupon"));
			nameValuePairs.add(new BasicNameValuePair("qrcode", mqrcode));
			nameValuePairs.add(new BasicNameValuePair("merchantId", mmerchantId));
			IcouponObtain.Datas result = null;
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				// A null or empty reply skips parsing, leaving mCode null.
				if (StringUtils.isNotEmpty(st)) {
					IcouponObtain data = CoreUtil.getObjectMapper().readValue(st,
							IcouponObtain.class);
					if (data != null) {
						mMessage = data.message;
						mCode = data.code;
						if ("000000".equals(mCode)) {
							result = data.datas;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(IcouponObtain.Datas data) {
			// Chooses by the reply code, not by data. On "000000" the parsed Datas goes to
			// CheckSuccseeActivity as "DATA".
			if ("000000".equals(mCode)) {
				startActivity(new Intent(ScanActivity.this, CheckSuccseeActivity.class)
						.putExtra("DATA",  data));
			} else {
				Toast.makeText(ScanActivity.this, mMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*
	 * 详情
	 */
	private class ContentTasks extends
			AsyncTask<String, Void, Datasdetails.Datas> {
		/**
		 * Fetches the coupon type detail for the type id and BaseApplication.storeId. It then
		 * either opens the pay center or issues the coupon.
		 */
		private String mId;
		private String name;
		private String mqrcode;

		public ContentTasks(String name, String id, String qrcode) {
			super();
			this.name = name;
			this.mId = id;
			this.mqrcode = qrcode;
		}

		@Override
		protected Datasdetails.Datas doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.icoupon.api.getIcouponTypeDetail"));
			nameValuePairs.add(new BasicNameValuePair("icouponTypeId", mId));
			nameValuePairs.add(new BasicNameValuePair("storeId",BaseApplication.storeId));
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				Datasdetails data = CoreUtil.getObjectMapper().readValue(st,
						Datasdetails.class);
				message = data.message;
				code = data.code;
				// 失败提示由 onPostExecute 在主线程显示
				if (code.equals("000000")) {
					datalist = data.datas;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns the activity's datalist field, which holds this reply's data only when the
			// code was "000000".
			return datalist;
		}

		@Override
		protected void onPostExecute(Datasdetails.Datas data) {
			try {
				if (code.equals("000000")) {

					// Sort "2" opens PayCenterActivity with saleMoney converted by String.valueOf,
					// plus FORM set to "OUT". Any other sort issues the coupon.
					if ("2".equals(data.sort)) {
						intents = new Intent(ScanActivity.this, PayCenterActivity.class);
						intents.putExtra("MONEY", String.valueOf(data.saleMoney));
						intents.putExtra("FORM", "OUT");
						startActivity(intents);
					} else {// 发券
						if (CoreUtil.IS_ONLINE) {
							// Uses BSConstants.ids, set in onCreate for mode 2, together with the
							// scan kept in mqrcode.
							AsyncTaskExecutor.executeConcurrently(new couponsCode(String
									.valueOf(System.currentTimeMillis()), BSConstants.ids, mqrcode),
									"");
						} else {
							Toast.makeText(ScanActivity.this, "请检查网络", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} else {
					Toast.makeText(ScanActivity.this, message, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Looks up one coupon by its QR code using method getIcouponDetail, for modes 4 and 5.
	 */
	private class DetailsCode extends
			AsyncTask<String, Void, IcouponObtain.Datas> {
		private String mqrcode;
		private String name;

		public DetailsCode(String name, String qrcode) {
			this.name = name;
			this.mqrcode = qrcode;
		}

		@Override
		protected IcouponObtain.Datas doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.icoupon.api.getIcouponDetail"));
			nameValuePairs.add(new BasicNameValuePair("qrcode", mqrcode));
			// Resets the shared fields before each request. A blank reply or an IOException
			// therefore leaves code null and message as the network prompt.
			code = null;
			message = "请检查网络！！！";
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					IcouponObtain data = CoreUtil.getObjectMapper().readValue(st,
							IcouponObtain.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							icData = data.datas;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return icData;
		}

		@Override
		protected void onPostExecute(IcouponObtain.Datas data) {
			if ("000000".equals(code)) {
				// Mode 5 passes only icouponId to DetailsCardActivity. Mode 4 passes the whole
				// object as "DADA", with "ST" set to "3".
				if (st.equals("5")) {
					startActivity(new Intent(ScanActivity.this, DetailsCardActivity.class).putExtra("ID", data.icouponId));
				} else {
					Intent intent = new Intent(ScanActivity.this, DisplayCardActivity.class);
					intent.putExtra("DADA", data);
					intent.putExtra("ST", "3");
					startActivity(intent);
				}
			} else {
				Toast.makeText(ScanActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Issues a coupon of type mtypeId to the scanned QR code using method sendIcoupon. It is
	 * started only from ContentTasks.
	 */
	private class couponsCode extends
			AsyncTask<String, Void, IcouponObtain.Datas> {//发券
		private String mtypeId;
		private String mqrcode;
		private String name;

		public couponsCode(String name, String typeId, String qrcode) {
			this.name = name;
			this.mtypeId = typeId;
			this.mqrcode = qrcode;
		}

		@Override
		protected IcouponObtain.Datas doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method","bawo.icoupon.api.sendIcoupon"));
			nameValuePairs.add(new BasicNameValuePair("qrcode", mqrcode));
			nameValuePairs.add(new BasicNameValuePair("typeId", mtypeId));
			// The same reset as in DetailsCode, so a failed request shows the network prompt.
			code = null;
			message = "请检查网络！！！";
			try {
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(st)) {
					IcouponObtain data = CoreUtil.getObjectMapper().readValue(st,
							IcouponObtain.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							icData = data.datas;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return icData;
		}

		@Override
		protected void onPostExecute(IcouponObtain.Datas data) {
			if ("000000".equals(code)) {
				// Shows a short confirmation toast, then opens SendSuccseeActivity with the
				// returned data.
				ToastUtil.showShortMsg("发券成功");
				startActivity(new Intent(ScanActivity.this, SendSuccseeActivity.class)
						.putExtra("DATA", data));
			} else {
				Toast.makeText(ScanActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
