/*
 * Scans a QR code with the camera, posts the decoded text with the store and merchant ids to a
 * card service, and opens one of four card screens chosen by the returned sort. onCreate injects
 * the views and starts spotting, and onStart starts the camera. The scanner then calls
 * handleResult with the decoded text, which runs ContentTask off the main thread. The task writes
 * the activity's code, message and datalist fields in doInBackground and reads them back in
 * onPostExecute. onStop stops the camera and finishes the activity, so leaving the screen ends it.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.Card;
import com.lorreren.client.ibossfree.entity.card.CardNews;
import com.lorreren.client.ibossfree.fragmentactivity.ConsumerCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.DiscountCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.IntegralCardFragmentActivity;
import com.lorreren.client.ibossfree.fragmentactivity.RechargeableCardFragmentActivity;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.dtr.zxing.scan.QRCodeView;
import com.dtr.zxing.scan.ZXingView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CardCaptureActivity extends BaseActivity implements QRCodeView.ResultHandler {
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.ivTitleName)
	private TextView ivTitleName;
	@ViewInject(R.id.capture_restart_scan)
	private Button capture_restart_scan;
    @ViewInject(R.id.zxingview)
	private ZXingView mZXingView  ;  
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static CardCaptureActivity intfs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		ViewUtils.inject(this);
		intfs = this;
		// The handler is registered before spotting starts so every decoded result reaches
		// handleResult.
		mZXingView.setResultHandler(this);
		mZXingView.startSpot();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mZXingView.startCamera();
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		CardCaptureActivity.this.finish();
	}

	@Override
	protected void onStop() {
		mZXingView.stopCamera();
		// Finishing here means the scanner never stays in the back stack, including when a card
		// screen launched by onPostExecute covers it.
		finish();
		super.onStop();
	}

	@OnClick(R.id.capture_restart_scan)
	public void scanViewClick(View v) {
		// Starts spotting again, so another code can be read without reopening the screen.
		mZXingView.startSpot();
	}
	

	
	private void vibrate() {  
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);  
		vibrator.vibrate(200);  
	} 

	@Override  
	public void handleResult(String result) {
		vibrate();
		// When offline, only a toast is shown and no request is made.
		if (CoreUtil.IS_ONLINE) {
			progressDialog = new ProgressDialog(
					CardCaptureActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("请稍等...");
			progressDialog.show();
			// The first constructor argument is a timestamp label, and the second, the decoded
			// text, is sent as qrcode; the empty string passed to execute is not read by
			// doInBackground.
			AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis()),result),"");
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}  
	@Override  
	public void handleCameraError() {  
		LogUtils.e("打开相机出错");  
	}
	
	public ProgressDialog progressDialog;
	String st;
	/**
	 * Card from the last successful response; doInBackground only overwrites it when the code is
	 * 000000, so it keeps its value between scans.
	 */
	Card.DataPage.CardNew datalist;
	String message;
	String code,id;
	
	private class ContentTask extends
			AsyncTask<String, Void, Card.DataPage.CardNew> {
		private String name;
		private String mcode;
		public ContentTask(String name,String code) {
			this.name = name;
			this.mcode = code;
		}
		@Override
		protected Card.DataPage.CardNew doInBackground(String... params) {
			// Resetting first means an empty body or an exception leaves code null and message as
			// the network hint, which onPostExecute then shows as a toast.
			code = null;
			message = "请检查网络";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.scanCode"));
				nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
				nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("qrcode", mcode));
				
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
				
				CardNews data = null;
				if (StringUtils.isNotEmpty(st)) {
					data = CoreUtil.getObjectMapper().readValue(st, CardNews.class);
						
					if(data != null){
						message = data.message;
						code =  data.code;
						// Only the code 000000 counts as success and replaces datalist with the
						// returned card.
						if(code.equals("000000")){
							datalist = data.cardNew;
						}
					}
				}
			} catch (IOException e) {
				LogUtils.e(e.getMessage(), e);
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
			}
			return datalist;
		}

		@Override
		protected void onPostExecute(Card.DataPage.CardNew data) {
			try {
				// The null-safe equals handles a failed request, where code is still null. On
				// success, sort 0 opens the rechargeable screen, 1 discount, 2 consumer and 3
				// integral, each given the card id as the ID extra; any other sort opens nothing.
				if("000000".equals(code)){
					if("0".equals(datalist.sort)){
						startActivity(new Intent(CardCaptureActivity.this, RechargeableCardFragmentActivity.class).putExtra("ID", datalist.cardId));
					} else if("1".equals(datalist.sort)){
						startActivity(new Intent(CardCaptureActivity.this, DiscountCardFragmentActivity.class).putExtra("ID", datalist.cardId));
					} else if("2".equals(datalist.sort)){
						startActivity(new Intent(CardCaptureActivity.this, ConsumerCardFragmentActivity.class).putExtra("ID", datalist.cardId));
					} else if("3".equals(datalist.sort)){
						startActivity(new Intent(CardCaptureActivity.this, IntegralCardFragmentActivity.class).putExtra("ID", datalist.cardId));
					}
				}else{
					ToastUtil.showShortMsg(message);
				}
				// The dialog is dismissed after both the success and the error branch.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}
	}

}
