/*
 * Displays a merchant's QR code image. On creation, if the device is online, a background task
 * posts the merchant id to a remote API. On the UI thread the task parses the JSON reply and
 * passes the image URL in its data field to the shared image loader for the code view. Both the
 * back corner and the submit button only close the screen.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.AnimateFirstDisplayListener;
import com.lorreren.client.util.tools.CoreUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserCodeActivity extends BaseActivity {

	@ViewInject(R.id.submit_btn)
	private Button button;

	@ViewInject(R.id.code_img)
	private ImageView code;

	@ViewInject(R.id.app_left_corner)
	private View leftView;

	/**
	 * Display settings built in onCreate: a white placeholder for empty or failed URIs, exact
	 * scaling and RGB_565 bitmaps.
	 */
	public DisplayImageOptions options;

	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
			.getInstance();
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.send_coupons2);
		// Injection must run after setContentView so the annotated views and click handlers bind
		// to the inflated layout.
		ViewUtils.inject(this);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.color.white)
				.showImageOnFail(R.color.white).resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc().cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Without connectivity no request is made and the image view stays empty; only a short
		// toast is shown.
		if (CoreUtil.IS_ONLINE) {
			// The task reads none of its parameters, so the single empty string carries no data.
			AsyncTaskExecutor.executeConcurrently(
					new MerchantQrcodeTask(String.valueOf(System.currentTimeMillis())),
					new String[] { "" });
		} else {
			Toast.makeText(UserCodeActivity.this, "请检查网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		this.finish();
	}

	@OnClick(R.id.submit_btn)
	public void submitViewClick(View v) {
		this.finish();
	}

	/**
	 * doInBackground runs off the UI thread for the network post, and onPostExecute runs on the UI
	 * thread, which is why the image view is updated there.
	 */
	private class MerchantQrcodeTask extends AsyncTask<String, Void, String> {
		private String name;

		private String mId;

		public MerchantQrcodeTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The request body pairs the API method name with the merchant id held on the
			// application class.
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.icoupon.api.getMerchantQrcode"));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					BaseApplication.merchantId));
			String result = NetworkService.post("http://203.0.113.10:7070/api/service?",
					nameValuePairs);
			if (result == null) {
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or non-JSON reply throws inside this try and is only logged, which leaves the
			// screen blank.
			try {
				// A reply without a code key is ignored silently, and one whose code differs from
				// the expected value shows a failure toast.
				if (new JSONObject(result).has("code")) {
					if (new JSONObject(result).getString("code").equals(
							"000000")) {
						String imgPath = new JSONObject(result)
								.getString("data");

						// The data value is used as an image URI and loaded asynchronously into
						// the code view.
						imageLoader.displayImage(imgPath, code);
					} else {
						ToastUtil.showShortMsg("获取码失败");

					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}

}
