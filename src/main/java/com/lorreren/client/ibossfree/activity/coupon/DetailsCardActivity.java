/*
 * Shows the details of one coupon whose id arrives as the "ID" intent extra. onCreate starts a
 * Details task only when the id is present and CoreUtil.IS_ONLINE is set; otherwise it shows a
 * network toast, or loads nothing if there is no id. The task posts the id to the detail API in
 * the background and stores the reply's message and code in the activity's fields. onPostExecute
 * then either hands the parsed details to getMssage, which fills the text views and hides empty
 * rows, or toasts the message.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.R;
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

public class DetailsCardActivity extends BaseActivity {
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.details_card_name)
	private TextView name;
	@ViewInject(R.id.details_card_num)
	private TextView num;
	@ViewInject(R.id.details_card_phone)
	private TextView phone;
	@ViewInject(R.id.details_card_send)
	private TextView send;
	@ViewInject(R.id.details_card_used)
	private TextView used;
	@ViewInject(R.id.details_card_time)
	private TextView time;
	@ViewInject(R.id.details_card_yes)
	private TextView yes;
	String id;
	String st;
	/**
	 * Written by the background task and read on the UI thread: message and code come from every
	 * parsed reply, but icData is set only when code is "000000".
	 */
	IcouponObtain.Datas icData;
	String message;
	String code;
	@ViewInject(R.id.details_card_phoneview)
	private View phoneview;
	@ViewInject(R.id.details_card_sendview)
	private View sendview;
	@ViewInject(R.id.details_card_numview)
	private View numview;
	@ViewInject(R.id.details_card_timeview)
	private View timeview;
	@ViewInject(R.id.details_card_usedview)
	private View usedview;
	@ViewInject(R.id.details_card_yesview)
	private View yesview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_details);
		ViewUtils.inject(this);
		id = getIntent().getStringExtra("ID");
		if (id != null) {
			if (CoreUtil.IS_ONLINE) {
				try {
					// The timestamp is the task's name; the single empty-string argument reaches
					// doInBackground, which ignores its parameters.
					AsyncTaskExecutor.executeConcurrently(new Details(
							String.valueOf(System.currentTimeMillis()), id),
							new String[] { "" });
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				ToastUtil.showShortMsg("请检查网络！！！");
			}
		}

	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View view) {
		finish();
	}

	private class Details extends AsyncTask<String, Void, IcouponObtain.Datas> {

		private String name;

		private String micouponId;

		public Details(String name, String icouponId) {
			super();
			this.name = name;
			this.micouponId = icouponId;
		}

		@Override
		protected IcouponObtain.Datas doInBackground(String... arg0) {

            String url = "http://203.0.113.10:7070/api/service?";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.icoupon.api.getIcouponDetail"));
			nameValuePairs.add(new BasicNameValuePair("icouponId", micouponId));

			try {
				// Posts the method name and icouponId as form pairs and maps the JSON reply onto
				// IcouponObtain with the shared ObjectMapper. On an IOException, code and message
				// keep their earlier values (null on a first run), which sends onPostExecute to
				// its toast branch.
				String reString = NetworkService.post(url, nameValuePairs);
				IcouponObtain data = CoreUtil.getObjectMapper().readValue(
						reString, IcouponObtain.class);
				message = data.message;
				code = data.code;
				// error messages are shown on the UI thread in onPostExecute
				if ("000000".equals(code)) {
					icData = data.datas;
				}

			} catch (IOException e) {
				e.printStackTrace();

			}
			// Returns the activity field, so a rejected or failed call yields whatever icData
			// already held.
			return icData;
		}

		@Override
		protected void onPostExecute(IcouponObtain.Datas result) {
			// Checks the shared code, not result: any other code, including null, toasts the
			// server message instead.
			if ("000000".equals(code)) {
				getMssage(result);
			} else {
				Toast.makeText(DetailsCardActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void getMssage(IcouponObtain.Datas datas) {
		if (datas != null) {
			name.setText(datas.name);// 加卡名字
			num.setText(datas.icouponId);// 加卡卡号-就是ID
			phone.setText(datas.phone);// 接收手机号
			// Empty send and used times hide their whole row rather than showing a blank.
			if (StringUtils.isNotEmpty(datas.sendTimeStr)) {
				send.setText(datas.sendTimeStr);// 发出时间
			} else {
				sendview.setVisibility(View.GONE);
			}
			if (StringUtils.isNotEmpty(datas.usedTimeStr)) {
				used.setText(datas.usedTimeStr);// 使用时间
			} else {
				usedview.setVisibility(View.GONE);
			}
			// Only the end day picks the branch: with it, start and end join into one range text;
			// without it, the long-term label shows even if a start day exists.
			if (StringUtils.isNotEmpty(datas.validityEndDayStr)) {
				time.setText(datas.validityStartDayStr + "到"
						+ datas.validityEndDayStr + "有效");// 有效期
			} else {
				time.setText("长期有效");
			}

			// "0", "1" and "2" choose unused, used and refunded labels; another non-empty status
			// keeps the layout's text, and an empty one hides the row.
			if (StringUtils.isNotEmpty(datas.status)) {
				if ("0".equals(datas.status)) {
					yes.setText("未使用");// 币否使用
				} else if ("1".equals(datas.status)) {
					yes.setText("已使用");// 币否使用
				} else if ("2".equals(datas.status)) {
					yes.setText("已退券");// 币否使用
				}
			} else {
				yesview.setVisibility(View.GONE);
			}
		}
	}
}
