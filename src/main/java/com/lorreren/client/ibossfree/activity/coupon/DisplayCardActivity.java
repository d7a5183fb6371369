/*
 * Shows one coupon type, either as a preview of a draft before it is created (ST "1") or as the
 * details of an existing one loaded by id (ST "2"). The mode comes from the "ST" intent extra,
 * which onCreate reads. In preview mode the draft arrives as a parcelable in dtats, which fills
 * the labels directly, and the submit button posts it through AddCouponTypeTask. In detail mode
 * CouponTypeDetailTask loads the record into datalist and getMssage fills the same labels; the
 * edit, view-sold and stop/resume handlers then read datalist, and UpdateCouponTypeTask flips its
 * status. Each task posts form pairs with NetworkService.post and treats a "code" of "000000" as
 * success.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.Datasdetails;
import com.lorreren.client.ibossfree.entity.VoucherMessage;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 卡券预览
 * 
 * */

public class DisplayCardActivity extends BaseActivity {
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.display_botm)
	private View botm;
	@ViewInject(R.id.kongbai1)
	private RelativeLayout kongbai;
	@ViewInject(R.id.cdisplay_yes_lay)
	private View yesLay;
	@ViewInject(R.id.display_card_break)
	private Button cardBreak;
	// 停发/恢复按钮
	@ViewInject(R.id.cdisplay_yes_btn)
	private Button yesLayBtn;
	@ViewInject(R.id.submit_btn)
	private Button cardOk;
	// 名称
	@ViewInject(R.id.cdisplay_card_name)
	private TextView name;
	// 卡券标题
	@ViewInject(R.id.display_card_ivTitleName)
	private TextView titleName;

	// 卡券类型
	@ViewInject(R.id.display_card_type)
	private View cardType;
	@ViewInject(R.id.card_type_context)
	private TextView cardItmeTypeContent;
	// 金额
	@ViewInject(R.id.display_money_type)
	private View cardMoney;
	@ViewInject(R.id.card_money_context)
	private TextView cardItmeMoneyContent;
	// 售价
	@ViewInject(R.id.display_price_type)
	private View cardPrice;
	@ViewInject(R.id.card_price_context)
	private TextView cardItmePriceContent;
	// 有效期
	@ViewInject(R.id.display_time_type)
	private View cardTime;
	@ViewInject(R.id.card_time_context)
	private TextView cardItmeTimeContent;
	// 消费满
	@ViewInject(R.id.display_consumption_type)
	private View cardConsumption;
	@ViewInject(R.id.card_consumption_context)
	private TextView cardItmeConsumptionContent;
	// 折扣
	@ViewInject(R.id.display_discount_type)
	private View discount;
	@ViewInject(R.id.card_discount_context)
	private TextView cardItmeDiscounteContent;
	// 备注
	@ViewInject(R.id.display_remarks_type)
	private View cardRemarks;
	@ViewInject(R.id.card_remarks_context)
	private TextView cardItmeRemarksContent;
	// 发放总量
	@ViewInject(R.id.display_num_type)
	private View cardNum;
	@ViewInject(R.id.card_num_context)
	private TextView cardItmeNumContent;
	// 退款
	@ViewInject(R.id.display_refund_type)
	private View cardRefund;
	@ViewInject(R.id.card_refund_context)
	private TextView cardItmeRefundContent;
	@ViewInject(R.id.cdisplay_yes_text)
	private TextView cardyes;

	/**
	 * Static reference to the current screen, set in onCreate; each new instance overwrites it,
	 * and nothing in this class clears it.
	 */
	public static DisplayCardActivity displayCardActivity;

	/**
	 * Draft coupon passed in under "DADAS"; only preview mode uses it, both for display and as the
	 * source of every field AddCouponTypeTask sends.
	 */
	VoucherMessage.Datas dtats;
	/**
	 * Detail record, written on the worker thread by CouponTypeDetailTask and read on the UI
	 * thread by the click handlers; UpdateCouponTypeTask flips its status after each successful
	 * update, so the next toggle sends the opposite value.
	 */
	Datasdetails.Datas datalist;
	// st 为判断标记："1" 预览，"2" 查看详情
	String st, code, message, id, str;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, because injection looks up the annotated
		// ids in the inflated content view.
		super.setContentView(R.layout.quan_preview);
		displayCardActivity = this;
		ViewUtils.inject(this);
		// equals is called directly on "ST", so callers must always supply it; a value other than
		// "1" or "2" leaves the layout defaults with no data and no request.
		st = getIntent().getStringExtra("ST");
		if (st.equals("1")) {
			dtats = getIntent().getParcelableExtra("DADAS");
			// A draft has no status to toggle, so preview hides the status row and the blank
			// filler.
			yesLay.setVisibility(View.GONE);
			kongbai.setVisibility(View.GONE);
			if (dtats != null) {
				name.setText(dtats.name);
				// Sort "1" shows an experience coupon, "2" a cash voucher and "3" a discount
				// coupon; any other value keeps the layout's text.
				if (dtats.sort.equals("1")) {
					cardItmeTypeContent.setText("体验券");
				} else if (dtats.sort.equals("2")) {
					cardItmeTypeContent.setText("代金券");
				} else if (dtats.sort.equals("3")) {
					cardItmeTypeContent.setText("折扣券为");
				}
				// A null optional amount hides its whole row container rather than showing an
				// empty value; sale price, minimum spend, discount and refund follow the same
				// pattern.
				if (null != dtats.initMoney) {

					cardItmeMoneyContent.setText("￥" + dtats.initMoney);

				} else {
					cardMoney.setVisibility(View.GONE);
				}
				if (null != dtats.saleMoney) {

					cardItmePriceContent.setText("￥" + dtats.saleMoney);
				} else {
					cardPrice.setVisibility(View.GONE);
				}
				// validityType "0" means long-term, "1" a day count after issue (validityDay 30
				// shows "下发30天有效"), and "2" a start-to-end range printed as yyyy-MM-dd.
				if (dtats.validityType.equals("0")) {
					cardItmeTimeContent.setText("长期有效");
				} else if (dtats.validityType.equals("1")) {
					cardItmeTimeContent.setText("下发" + dtats.validityDay + "天有效");
				} else if (dtats.validityType.equals("2")) {

					DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

					cardItmeTimeContent.setText(fmt.format(dtats.validityStartDay) + "到"
							+ fmt.format(dtats.validityEndDay) + "内有效");
				}
				if (null != dtats.minConsumeMoney) {
					cardItmeConsumptionContent.setText("￥" + dtats.minConsumeMoney);
				} else {
					cardConsumption.setVisibility(View.GONE);
				}
				if (null != dtats.consumeDiscount) {

					// The discount is shown as a percentage, so consumeDiscount 85 displays "85%".
					cardItmeDiscounteContent.setText(dtats.consumeDiscount + "%");
				} else {
					discount.setVisibility(View.GONE);
				}
				cardItmeRemarksContent.setText(dtats.remark);
				// An initNum of 0 means unlimited issue; any other count is shown with a unit, so
				// 100 becomes "100张".
				if (dtats.initNum == 0) {
					cardItmeNumContent.setText("无限发放");
				} else {
					cardItmeNumContent.setText(dtats.initNum + "张");
				}
				// isBack "0", "1" and "2" select no refund, refund within the validity period, and
				// refund after expiry; other non-null values keep the layout text.
				if (dtats.isBack != null) {
					if (dtats.isBack.equals("0")) {
						cardItmeRefundContent.setText("不支持退款");
					}
					if (dtats.isBack.equals("1")) {
						cardItmeRefundContent.setText("支持期限内退款");
					}

					if (dtats.isBack.equals("2")) {
						cardItmeRefundContent.setText("支持过期退款");
					}
				} else {
					cardRefund.setVisibility(View.GONE);
				}

			}
		} else if (st.equals("2")) {
			// Detail mode hides the bottom bar until getMssage shows it again once the details
			// arrive, and relabels the two buttons as edit and view sold.
			botm.setVisibility(View.GONE);
			titleName.setText("查看详情");
			cardBreak.setText("修改信息");
			cardOk.setText("查看已售券");
			id = getIntent().getStringExtra("ID");
			if (id != null) {
				// The load starts only when CoreUtil.IS_ONLINE is set; when offline a toast is
				// shown and datalist is never filled.
				if (CoreUtil.IS_ONLINE) {
					try {
						// The details arrive asynchronously. Until CouponTypeDetailTask succeeds, datalist
						// stays null, so the edit and view-sold handlers depend on that load
						// having finished.
						AsyncTaskExecutor.executeConcurrently(new CouponTypeDetailTask(String.valueOf(System
							.currentTimeMillis()), id), new String[] { "" });
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					ToastUtil.showShortMsg("请检查网络！！！");
				}

			}
		}

	}

	// 启用禁用
	@OnClick(R.id.cdisplay_yes_btn)
	public void yesViewClick(View v) {
		// Clicks do nothing without an ID or loaded details, so the toggle only works in detail mode.
		if (id != null && datalist != null) {
			// The task decides the new status from datalist.status, so this handler only checks
			// connectivity before starting it.
			if (CoreUtil.IS_ONLINE) {
				try {
					AsyncTaskExecutor.executeConcurrently(new UpdateCouponTypeTask(String.valueOf(System
						.currentTimeMillis()), id), new String[] { "" });
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				ToastUtil.showShortMsg("请检查网络！！！");
			}
		}
	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		this.finish();
	}

	// 修改信息
	@OnClick(R.id.display_card_break)
	public void breakViewClick(View v) {
		// In preview the left button finishes, returning to whichever screen opened the preview;
		// in detail mode it opens the editor that matches the coupon's sort, passing datalist as
		// "DATA".
		if (st.equals("1"))

		{
			this.finish();
		} else if (st.equals("2")) {
			// getMssage hides this button when totalCount is above zero, so this branch runs only
			// for records with a count of zero.
			if (datalist.sort.equals("1")) {
				startActivity(new Intent(this, Exerience_Activity.class).putExtra("DATA", datalist));
			} else if (datalist.sort.equals("2")) {
				startActivity(new Intent(this, VoucherActivity.class).putExtra("DATA", datalist));
			} else if (datalist.sort.equals("3")) {
				startActivity(new Intent(this, Discount_Activity.class).putExtra("DATA", datalist));
			}
		}

	}

	// 提交制作 / 查看已售券
	@OnClick(R.id.submit_btn)
	public void okViewClick(View v) {
		if (st.equals("1")) {
			// The button is disabled before sending so repeated taps do not submit the draft
			// twice; the success and error branches of AddCouponTypeTask.onPostExecute re-enable
			// it.
			cardOk.setClickable(false);
			if (CoreUtil.IS_ONLINE) {
				try {
					AsyncTaskExecutor.executeConcurrently(new AddCouponTypeTask(String.valueOf(System.currentTimeMillis())),
							new String[] { "" });
				} catch (Exception e) {
					LogUtils.e(e.getMessage(), e);
				}
			} else {
				ToastUtil.showShortMsg("请检查网络！！！");
			}
		} else if (st.equals("2")) {
			// The sold-coupons screen receives the id and the totalCount as a string under "TOT".
			Intent intent = new Intent(this, SeeDetailsActivity.class);
			intent.putExtra("ID", id);
			intent.putExtra("TOT", String.valueOf(datalist.totalCount));
			startActivity(intent);
		}
	}

	/**
	 * Posts the draft in dtats as a new coupon type and, on success, opens MakeSuccessActivity
	 * with the draft's sort.
	 */
	private class AddCouponTypeTask extends AsyncTask<String, Void, String> {
		private String name;

		public AddCouponTypeTask(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(String... params) {
			// Name, merchant and sort are always sent, and storeId fills both storeIds and
			// creator. Sort "2" adds the amounts, the refund rule and an optional minimum spend;
			// sort "3" adds an optional minimum spend and the discount; sort "1" adds none of
			// these.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icoupon.api.addIcouponType"));
			nameValuePairs.add(new BasicNameValuePair("storeIds", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("creator", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("name", dtats.name));
			nameValuePairs.add(new BasicNameValuePair("merchantId", dtats.merchantId));
			nameValuePairs.add(new BasicNameValuePair("sort", dtats.sort));
			if (dtats.sort.equals("2")) {
				nameValuePairs.add(new BasicNameValuePair("initMoney", String.valueOf(dtats.initMoney)));
				nameValuePairs.add(new BasicNameValuePair("saleMoney", String.valueOf(dtats.saleMoney)));
				nameValuePairs.add(new BasicNameValuePair("isBack", dtats.isBack));
				if (dtats.minConsumeMoney != null) {
					nameValuePairs.add(new BasicNameValuePair("minConsumeMoney", String.valueOf(dtats.minConsumeMoney)));
				}
			} else if (dtats.sort.equals("3")) {
				if (dtats.minConsumeMoney != null) {
					nameValuePairs.add(new BasicNameValuePair("minConsumeMoney", String.valueOf(dtats.minConsumeMoney)));
				}
				nameValuePairs.add(new BasicNameValuePair("consumeDiscount", String.valueOf(dtats.consumeDiscount)));
			}

			// Validity type "1" also sends the day count, and "2" sends both dates as yyyy-MM-dd;
			// "0" sends only the type itself.
			if (dtats.validityType.equals("1")) {
				nameValuePairs.add(new BasicNameValuePair("validityDay", String.valueOf(dtats.validityDay)));
			} else if (dtats.validityType.equals("2")) {
				DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
				nameValuePairs.add(new BasicNameValuePair("validityEndDay", fmt.format(dtats.validityEndDay)));
				nameValuePairs.add(new BasicNameValuePair("validityStartDay", fmt.format(dtats.validityStartDay)));
			}
			nameValuePairs.add(new BasicNameValuePair("validityType", dtats.validityType));
			nameValuePairs.add(new BasicNameValuePair("initNum", String.valueOf(dtats.initNum)));
			nameValuePairs.add(new BasicNameValuePair("remark", dtats.remark));
			// This runs on the worker thread; the response is also kept in the activity's str
			// field.
			str = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsono;
			try {
				// A null result, or one without a "code" key, changes nothing on screen.
				if (result != null) {
					jsono = new JSONObject(result);
					if (jsono.has("code")) {
						// "000000" is the success code for every request in this class.
						if (new JSONObject(result).getString("code").equals("000000")) {

							startActivity(new Intent(DisplayCardActivity.this, MakeSuccessActivity.class).putExtra(
									"SORT", dtats.sort));
							cardOk.setClickable(true);
						} else {
							cardOk.setClickable(true);
							// On failure the server's own message is shown to the user.
							String message = new JSONObject(result).getString("message");
							ToastUtil.showShortMsg(message);
						}
					}
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}
	}

	/*
	 * 用接口返回的卡券详情设置界面
	 */
	private void getMssage(Datasdetails.Datas dtats) {

		// Runs on the UI thread from CouponTypeDetailTask.onPostExecute; it shows the bottom bar
		// that onCreate hid and hides the blank filler.
		name.setText(dtats.name);
		botm.setVisibility(View.VISIBLE);
		kongbai.setVisibility(View.GONE);
		// A positive totalCount hides the edit button, so such a coupon type cannot be opened in
		// the editor from here; zero keeps it visible with the edit label.
		if (dtats.totalCount.intValue() > 0) {
			cardBreak.setVisibility(View.GONE);
		} else
			cardBreak.setText("修改信息");

		// Status "0" shows "已停发" with a resume button, and "1" shows "正常" with a stop button;
		// UpdateCouponTypeTask keeps these two labels in step after each toggle.
		if (dtats.status.equals("0")) {
			cardyes.setText("已停发");
			yesLayBtn.setText("恢复");
		} else if (dtats.status.equals("1")) {
			cardyes.setText("正常");
			yesLayBtn.setText("停发");
		}
		if (dtats.sort.equals("1")) {
			cardItmeTypeContent.setText("体验券");
		} else if (dtats.sort.equals("2")) {
			cardItmeTypeContent.setText("代金券");
		} else if (dtats.sort.equals("3")) {
			cardItmeTypeContent.setText("折扣券");
		}
		if (null != dtats.initMoney) {

			cardItmeMoneyContent.setText("￥" + dtats.initMoney);

		} else {
			cardMoney.setVisibility(View.GONE);
		}
		if (null != dtats.saleMoney) {

			cardItmePriceContent.setText("￥" + dtats.saleMoney);
		} else {
			cardPrice.setVisibility(View.GONE);
		}
		if (dtats.validityType.equals("0")) {
			cardItmeTimeContent.setText("长期有效");
		} else if (dtats.validityType.equals("1")) {
			cardItmeTimeContent.setText("下发" + dtats.validityDay + "天有效");
		} else if (dtats.validityType.equals("2")) {

			DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

			cardItmeTimeContent.setText(fmt.format(dtats.validityStartDay) + "到" + fmt.format(dtats.validityEndDay)
					+ "内有效");
		}
		if (null != dtats.minConsumeMoney) {
			cardItmeConsumptionContent.setText("￥" + dtats.minConsumeMoney);
		} else {
			cardConsumption.setVisibility(View.GONE);
		}
		if (null != dtats.consumeDiscount) {

			cardItmeDiscounteContent.setText(dtats.consumeDiscount + "%");
		} else {
			discount.setVisibility(View.GONE);
		}
		cardItmeRemarksContent.setText(dtats.remark);
		if (dtats.initNum == 0) {
			cardItmeNumContent.setText("无限发放");
		} else {
			cardItmeNumContent.setText(dtats.initNum + "张");
		}
		if (dtats.isBack != null) {
			if (dtats.isBack.equals("0")) {
				cardItmeRefundContent.setText("不支持退款");
			}
			if (dtats.isBack.equals("1")) {
				cardItmeRefundContent.setText("支持期限内退款");
			}

			if (dtats.isBack.equals("2")) {
				cardItmeRefundContent.setText("支持过期退款");
			}
		} else {
			cardRefund.setVisibility(View.GONE);
		}

	}

	/* 停发，恢复 */
	private class UpdateCouponTypeTask extends AsyncTask<String, Void, String> {
		/**
		 * mId is the coupon type id the update targets; it is copied from the activity's id field
		 * when the task is created.
		 */
		private String name, mId;

		public UpdateCouponTypeTask(String name, String id) {
			this.name = name;
			this.mId = id;
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icoupon.api.updateIcouponType"));
			nameValuePairs.add(new BasicNameValuePair("icouponTypeId", mId));
			// The request carries the opposite of the current status, so "1" sends "0" and "0"
			// sends "1"; any other status sends no status field at all.
			if (datalist.status.equals("1")) {
				nameValuePairs.add(new BasicNameValuePair("status", "0"));

			} else if (datalist.status.equals("0")) {
				nameValuePairs.add(new BasicNameValuePair("status", "1"));

			}

			String str = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);

			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsono;

			try {
				jsono = new JSONObject(result);
				if (jsono.has("code")) {

					if (new JSONObject(result).getString("code").equals("000000")) {
						// Local state flips only after the server confirms, so the label and the
						// next request stay matched to the server's status.
						if (datalist.status.equals("1")) {
							ToastUtil.showShortMsg("停发成功");
							cardyes.setText("已停发");
							yesLayBtn.setText("恢复");
							datalist.status = "0";

						} else if (datalist.status.equals("0")) {
							cardyes.setText("正常");
							yesLayBtn.setText("停发");
							ToastUtil.showShortMsg("恢复成功");
							datalist.status = "1";

						}

					} else {
						// Both status branches show the same server message; the local status is
						// left unchanged.
						String message = new JSONObject(result).getString("message");
						if (datalist.status.equals("1")) {
							ToastUtil.showShortMsg(message);

						} else if (datalist.status.equals("0")) {
							ToastUtil.showShortMsg(message);

						}
					}

				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}

		}
	}

	/* 获取卡券详情 */
	private class CouponTypeDetailTask extends AsyncTask<String, Void, Datasdetails.Datas> {
		/**
		 * mId is the coupon type id to fetch, taken from the "ID" extra.
		 */
		private String name, mId;

		public CouponTypeDetailTask(String name, String id) {
			this.name = name;
			this.mId = id;
		}

		@Override
		protected Datasdetails.Datas doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icoupon.api.getIcouponTypeDetail"));
			nameValuePairs.add(new BasicNameValuePair("icouponTypeId", mId));
			try {
				// The reply is mapped to Datasdetails with CoreUtil's object mapper; code and
				// message go into activity fields so that onPostExecute can read them on the UI
				// thread.
				String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);// 获取网络数据

				Datasdetails data = CoreUtil.getObjectMapper().readValue(st, Datasdetails.class);
				message = data.message;
				code = data.code;
				// 失败提示在 onPostExecute 中显示，后台线程不能弹 Toast
				if (code.equals("000000")) {

					// datalist is assigned only on success, so the value returned below stays null
					// after a failure unless an earlier load had set it.
					datalist = data.datas;
				}
			} catch (IOException e) {
				// An IOException is only printed, leaving code and message as they were before
				// this request.
				e.printStackTrace();
			}

			return datalist;
		}

		@Override
		protected void onPostExecute(Datasdetails.Datas data) {

			try {
				// data is the same object as datalist, so getMssage and the later click handlers
				// read the same record.
				if (code.equals("000000")) {

					getMssage(data);
				} else {
					// Failures show the server's message as a long toast on the UI thread.
					Toast.makeText(DisplayCardActivity.this, message, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}

		}
	}
}
