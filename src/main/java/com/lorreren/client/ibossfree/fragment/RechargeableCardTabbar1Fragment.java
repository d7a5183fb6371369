/*
 * Shows one card's details. onActivityCreated reads the card id from the arguments, shows a
 * progress dialog and starts ContentTask. ContentTask posts a getCardDetail request with the
 * merchant id and card id, parses the JSON reply into CardNews and keeps the card in datalist. On
 * the UI thread, getmessages then fills the injected views, or a toast shows the server message.
 * The fields code, message and datalist are written by the background task and read afterwards on
 * the UI thread, and the recharge and cancellation buttons pass datalist on to their activities.
 */
package com.lorreren.client.ibossfree.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.card.CabcellationActivity;
import com.lorreren.client.ibossfree.activity.card.RechargeActivity;
import com.lorreren.client.ibossfree.entity.card.Card;
import com.lorreren.client.ibossfree.entity.card.CardNews;
import com.lorreren.client.util.BaseFragment;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RechargeableCardTabbar1Fragment extends BaseFragment {

	@ViewInject(R.id.card_information_money)
	private TextView money;
	@ViewInject(R.id.card_information_price)
	private TextView price;
	@ViewInject(R.id.card_information_par_value)
	private TextView parvalue;
	@ViewInject(R.id.card_information_par_valueview)
	private View parvalueview;
	@ViewInject(R.id.card_information_namemoney)
	private TextView namemoney;
	@ViewInject(R.id.card_information_priceview)
	private View priceview;
	@ViewInject(R.id.card_information_num)
	private TextView num;
	@ViewInject(R.id.card_information_cardname)
	private TextView cardname;
	@ViewInject(R.id.card_information_name)
	private TextView name;
	@ViewInject(R.id.card_information_nameview)
	private View nameview;
	@ViewInject(R.id.card_information_idview)
	private View idview;
	@ViewInject(R.id.card_information_id)
	private TextView id;
	@ViewInject(R.id.card_information_realname)
	private TextView realname;
	@ViewInject(R.id.card_information_rimark)
	private TextView rimark;
	@ViewInject(R.id.card_information_phone)
	private TextView phones;
	@ViewInject(R.id.card_information_state)
	private TextView states;
	@ViewInject(R.id.card_information_buytime)
	private TextView buytime;
	@ViewInject(R.id.card_information_validitytime)
	private TextView validitytime;
	@ViewInject(R.id.card_informations_recharge)
	private Button recharge;
	@ViewInject(R.id.card_informations_view)
	private View view1;
	@ViewInject(R.id.card_information_cancellation)
	private Button cancellation;

	private View mView;
	/**
	 * The card id sent to the server. It is set by the one-argument constructor and set again from
	 * the arguments in onActivityCreated.
	 */
	String mid;
	/**
	 * Result code of the last request, reset to null at the start of each run. Only "000000"
	 * counts as success.
	 */
	String code;
	/**
	 * Text for the toast on failure. It starts as the network-check text and is replaced by the
	 * server's message when a reply parses.
	 */
	String message;
	public ProgressDialog progressDialog;
	/**
	 * Card from the last successful request, or null before any. Both button handlers send it as
	 * the "ID" extra.
	 */
	Card.DataPage.CardNew datalist;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With a null container no layout is inflated and null is returned, so no views are
		// injected.
		if (container != null) {
			mView = inflater.inflate(R.layout.card_information, null);
			ViewUtils.inject(this, mView);
			view = mView;
		}
		return view;
	}

	/** The system makes the fragment again with this one when it restores the screen; the card stays in the arguments. */
	public RechargeableCardTabbar1Fragment() {
	}

	public RechargeableCardTabbar1Fragment(String id) {
		mid = id;
		// Keeping the id in the arguments lets it survive re-creation through the no-argument
		// constructor, which leaves mid unset.
		setArguments(new Bundle());
		getArguments().putString("ID", id);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read back here because mid is empty when the system has rebuilt the fragment.
		mid = getArguments().getString("ID");
		// When offline, only a toast is shown: no dialog is made and no request is sent.
		if (CoreUtil.IS_ONLINE) {
			try {
				progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage("正在获取数据");
				progressDialog.show();
				// The task name is the current time in milliseconds. The empty string becomes the
				// params of doInBackground, which never reads them.
				AsyncTaskExecutor.executeConcurrently(new ContentTask(String
						.valueOf(System.currentTimeMillis())), "");
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} else {
			ToastUtil.showShortMsg("请检查网络");
		}
	}

	@OnClick({ R.id.card_informations_recharge })
	public void rechargeViewClick(View v) {
		// The extra is the whole card object under the key "ID", not the bare id string. It is
		// null if no request has succeeded yet.
		startActivity(new Intent(getActivity(), RechargeActivity.class)
				.putExtra("ID", datalist));
	}

	@OnClick({ R.id.card_information_cancellation })
	public void cancellationViewClick(View v) {
		startActivity(new Intent(getActivity(), CabcellationActivity.class)
				.putExtra("ID", datalist));
	}

	private void getmessages(Card.DataPage.CardNew datass) {
		// "######.00" always gives two decimals and no leading zero below one: 12.3 becomes
		// "12.30" and 0.5 becomes ".50".
		DecimalFormat format = new DecimalFormat("######.00");
		// sort picks the top section: 0 is a balance, 1 a discount, 2 a balance with par value and
		// sale price, 3 points. Any other value leaves that section unchanged.
		if ("0".equals(datass.sort)) {
			namemoney.setText("余额（元）");
			money.setText(String.format("%.2f", datass.balance));
			parvalueview.setVisibility(View.GONE);
			priceview.setVisibility(View.GONE);
			// Status "0" hides view1 and status "1" shows it. Any other status leaves its
			// visibility and text as they were.
			if ("0".equals(datass.status)) {
				states.setText("注销");
				view1.setVisibility(View.GONE);
			} else if ("1".equals(datass.status)) {
				states.setText("正常");
				view1.setVisibility(View.VISIBLE);
			}
		} else if ("1".equals(datass.sort)) {
			namemoney.setText("折扣");
			// The discount is divided by ten and the suffix appended, so 85 shows "8.5" and 80
			// shows "8.0".
			money.setText(String.valueOf(String.valueOf(datass.consumeDiscount
					.doubleValue() / 10) + "折"));
			parvalueview.setVisibility(View.GONE);
			priceview.setVisibility(View.GONE);
			if ("0".equals(datass.status)) {
				states.setText("注销");
				view1.setVisibility(View.GONE);
			} else if ("1".equals(datass.status)) {
				states.setText("正常");
				view1.setVisibility(View.VISIBLE);
			}
			// Sorts 1, 2 and 3 hide the recharge button, so only sort 0 keeps it.
			recharge.setVisibility(View.GONE);
		} else if ("2".equals(datass.sort)) {
			namemoney.setText("余额（元）");
			money.setText(String.format("%.2f", datass.balance));
			parvalue.setText(String.valueOf(format.format(datass.initMoney)));
			price.setText(String.valueOf(format.format(datass.saleMoney)));
			if ("0".equals(datass.status)) {
				states.setText("注销");
				view1.setVisibility(View.GONE);
			} else if ("1".equals(datass.status)) {
				states.setText("正常");
				view1.setVisibility(View.VISIBLE);
			}
			recharge.setVisibility(View.GONE);
		} else if ("3".equals(datass.sort)) {
			namemoney.setText("积分");
			// Points are shown with String.valueOf, without the two-decimal formatting used for
			// balances.
			money.setText(String.valueOf(datass.balance));
			parvalueview.setVisibility(View.GONE);
			priceview.setVisibility(View.GONE);
			if ("0".equals(datass.status)) {
				states.setText("注销");
				view1.setVisibility(View.GONE);
			} else if ("1".equals(datass.status)) {
				states.setText("正常");
				view1.setVisibility(View.VISIBLE);
			}
			recharge.setVisibility(View.GONE);
		}

		num.setText(datass.cardId);
		cardname.setText(datass.name);
		// "0" hides the name and id rows. "1" fills them. Any other value leaves both rows
		// untouched.
		if ("0".equals(datass.isRealName)) {
			realname.setText("非实名制");
			nameview.setVisibility(View.GONE);
			idview.setVisibility(View.GONE);
		} else if ("1".equals(datass.isRealName)) {
			realname.setText("实名制");
			name.setText(datass.identityName);
			id.setText(datass.identityCard);
		}
		if (StringUtils.isNotEmpty(datass.remark)) {
			rimark.setText(datass.remark);
		} else {
			rimark.setText("");
		}
		phones.setText(datass.phone);
		buytime.setText(datass.sendTimeStr);
		// An empty end date is shown as the long-term validity text.
		if (StringUtils.isNotEmpty(datass.validityEndDayStr)) {
			validitytime.setText(datass.validityEndDayStr);
		} else {
			validitytime.setText("长期有效");
		}
		// The dialog closes only after every field is filled, so an exception above leaves it
		// showing. onPostExecute catches and logs that exception.
		progressDialog.dismiss();
	}

	private class ContentTask extends
			AsyncTask<String, Void, Card.DataPage.CardNew> {
		private String name;

		public ContentTask(String name) {
			this.name = name;
		}

		@Override
		protected Card.DataPage.CardNew doInBackground(String... params) {
			// Resetting both values keeps a success from an earlier run from being counted again.
			code = null;
			message = "请检查网络";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("method",
						"bawo.icard.api.getCardDetail"));
				nameValuePairs.add(new BasicNameValuePair("merchantId",
						BaseApplication.merchantId));
				nameValuePairs.add(new BasicNameValuePair("cardId", mid));
				String json = NetworkService.post("http://203.0.113.10:7070/api/service?",
						nameValuePairs);
				// An empty reply skips parsing and leaves code null, which sends onPostExecute to
				// its failure branch.
				if (StringUtils.isNotEmpty(json)) {
					CardNews data = CoreUtil.getObjectMapper().readValue(json,
							CardNews.class);
					if (data != null) {
						message = data.message;
						code = data.code;
						if (code.equals("000000")) {
							datalist = data.cardNew;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returns the field, not a local, so a failed run can still return the card from an
			// earlier success. onPostExecute decides by code, not by this value.
			return datalist;
		}

		@Override
		protected void onPostExecute(Card.DataPage.CardNew data) {
			try {
				// Success is judged only by code, with the string literal first, so a null code
				// counts as failure.
				if ("000000".equals(code)) {
					getmessages(data);
				} else {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
							.show();
					progressDialog.dismiss();
					// On failure view1 is hidden as well as the dialog closed.
					view1.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
	}
}
