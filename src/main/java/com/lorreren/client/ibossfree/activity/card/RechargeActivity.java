/*
 * Shows a membership card's recharge rule, lets the user pick another rule, and posts the recharge
 * once payment has been taken. onCreate reads the card from the "ID" extra and shows its first
 * rule. listDialog swaps the selected rule, which updates rechargeId and moneynex. The submit
 * button sends moneynex to PayCenterActivity. When the screen starts again with BaseApplication.ok
 * set, onStart turns BaseApplication.type into a paytype code and runs ContentTask. ContentTask
 * posts cardId, ruleId and paytype, then on success returns to RechargeableCardFragmentActivity
 * and clears the shared ok/type flags.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.pos.PayCenterActivity;
import com.lorreren.client.ibossfree.entity.card.Card;
import com.lorreren.client.ibossfree.entity.card.Success;
import com.lorreren.client.ibossfree.fragmentactivity.RechargeableCardFragmentActivity;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RechargeActivity extends BaseActivity {
	// listDialog
	private ListDialogIndustryAdapter listDialogIndustryAdapter;
	/**
	 * Static handle to the running screen, set in onCreate; ContentTask finishes the screen
	 * through it after a successful recharge.
	 */
	public static RechargeActivity instance;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.recharge_num)
	private TextView num;
	@ViewInject(R.id.recharge_money)
	private TextView money;
	@ViewInject(R.id.recharge_paidmoney)
	private TextView paidmoney;
	@ViewInject(R.id.recharge_name)
	private TextView names;
	@ViewInject(R.id.submit_btn)
	private Button search;
	/**
	 * Card received through the "ID" extra; its ruleList feeds both the default selection and the
	 * rule dialog, and its cardId is sent with the recharge.
	 */
	Card.DataPage.CardNew id;
	AlertDialog alertDialog = null;
	/**
	 * Id of the currently selected rule, sent as ruleId; it must stay in step with moneynex, and
	 * both are updated together.
	 */
	public String rechargeId;
	public ProgressDialog progressDialog;
	String messages;
	static Success code;
	protected static final int MESSAGE = 0;
	protected static final int MESSAGES = 1;
	/**
	 * Recharge amount of the selected rule as text, passed to the payment screen as "MONEY"; the
	 * bonus (sendMoney) is not included.
	 */
	String moneynex;
	String paytype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_recharge_activity);
		ViewUtils.inject(this);
		// Clearing the shared flag here keeps a value left over from an earlier payment from
		// making this screen's first onStart post a recharge.
		BaseApplication.ok = false;
		instance = this;
		id = (Card.DataPage.CardNew) getIntent().getParcelableExtra("ID");
		num.setText(id.cardId);
		names.setText(id.phone);
		// The first rule is the default selection, so the card is expected to carry at least one
		// rule.
		rechargeId = id.ruleList.get(0).id;
		moneynex = String.format("%.2f", id.ruleList.get(0).rechargeMoney);
		money.setText("充"
				+ String.format("%.2f", id.ruleList.get(0).rechargeMoney)
				+ "送"
				+ String.format("%.2f", id.ruleList.get(0).sendMoney));
		paidmoney.setText("应收金额￥"
				+ String.format("%.2f", id.ruleList.get(0).rechargeMoney));
	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		// Back reopens the card screen for the same cardId rather than only closing this one.
		startActivity(new Intent(this, RechargeableCardFragmentActivity.class)
				.putExtra("ID", id.cardId));
		finish();
	}

	@OnClick(R.id.submit_btn)
	public void submitBtnViewClick(View v) {
		// Only the amount goes to the payment screen; the recharge request itself is sent later,
		// from onStart.
		startActivity(new Intent(this, PayCenterActivity.class).putExtra(
				"MONEY", moneynex).putExtra("FORM", "OUT"));
	}

	@OnClick(R.id.recharge_money)
	public void moneyViewClick(View v) {
		listDialog(id);
	}

	public void listDialog(final Card.DataPage.CardNew ids) {
		// Dismisses any dialog still open so repeated taps do not stack dialogs.
		if (alertDialog != null)
			alertDialog.dismiss();
		ListView listView = new ListView(this);
		listDialogIndustryAdapter = new ListDialogIndustryAdapter(this,
				(ArrayList) ids.ruleList);
		listView.setAdapter(listDialogIndustryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This pattern forces two decimals but no integer digit: 100 gives "100.00", 0.5
				// gives ".50", whereas onCreate's "%.2f" gives "0.50".
				DecimalFormat df = new DecimalFormat("######.00");
				rechargeId = ids.ruleList.get(position).id;
				moneynex = String.valueOf(df
						.format(ids.ruleList.get(position).rechargeMoney));
				money.setText("充"
						+ df.format(ids.ruleList.get(position).rechargeMoney)
						+ "送"
						+ df.format(ids.ruleList.get(position).sendMoney));
				paidmoney.setText("应收金额￥"
						+ df.format(ids.ruleList.get(position).rechargeMoney));
				// Closes the dialog as soon as a rule is chosen, so one tap both selects and
				// confirms.
				alertDialog.dismiss();
			}
		});
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		alertDialog = new AlertDialog.Builder(RechargeActivity.this,
				AlertDialog.THEME_HOLO_LIGHT).setView(listView).show();
	}

	@Override
	protected void onStart() {
		// onStart also runs when the user comes back from another activity; the recharge is
		// attempted only when the shared ok flag is set, and the flag is cleared first so a later
		// onStart does not post the same recharge again.
		if (BaseApplication.ok) {
			BaseApplication.ok = false;
			// The four recognised type strings map in order to the codes "0" to "3"; any other
			// value leaves paytype as it was.
			if (BaseApplication.type.equals("Alipay")) {
				paytype = "0";
			} else if (BaseApplication.type.equals("Weixin")) {
				paytype = "1";
			} else if (BaseApplication.type.equals("Xianjin")) {
				paytype = "2";
			} else if (BaseApplication.type.equals("Baidu")) {
				paytype = "3";
			}
			// While paytype is still null, nothing is sent and no message is shown.
			if (StringUtils.isNotEmpty(paytype)) {
				if (StringUtils.isNotEmpty(rechargeId)) {
					if (CoreUtil.IS_ONLINE) {
						progressDialog = new ProgressDialog(this,
								AlertDialog.THEME_HOLO_LIGHT);
						progressDialog.setMessage("请稍等...");
						progressDialog.show();
						try {
							// The task's name is just the current time in milliseconds; the
							// empty-string parameter is not read by doInBackground.
							AsyncTaskExecutor.executeConcurrently(
									new ContentTask(
											String.valueOf(System
													.currentTimeMillis()),
											paytype), "");
						} catch (Exception ex) {
							LogUtils.e(ex.getMessage(), ex);
						}
					} else {
						ToastUtil.showShortMsg("请检查网络");
					}
				} else {
					ToastUtil.showShortMsg("请选着充值方式");
				}
			}
		}
		super.onStart();
	}

	/**
	 * 会员充值
	 */
	private class ContentTask extends AsyncTask<String, Void, Success> {
		private String name;
		private String rechargeType;

		public ContentTask(String name, String rechargeType) {
			this.name = name;
			this.rechargeType = rechargeType;
		}

		@Override
		protected Success doInBackground(String... params) {
			List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method",
					"bawo.icard.api.rechargeCard"));
			nameValuePairs.add(new BasicNameValuePair("storeIds",
					BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("cardId", id.cardId));
			nameValuePairs.add(new BasicNameValuePair("ruleId", rechargeId));
			nameValuePairs
					.add(new BasicNameValuePair("rechargeType", rechargeType));
			// Both results are reset before each request, so a value from an earlier attempt
			// cannot be shown or returned.
			code = null;
			messages = null;
			try {
				String responseBody = NetworkService.post(
						"http://203.0.113.10:7070/api/service?", nameValuePairs);
				if (StringUtils.isNotEmpty(responseBody)) {
					Success cardAll = CoreUtil.getObjectMapper().readValue(
							responseBody, Success.class);
					messages = cardAll.message;
					// Only the "000000" code counts as success; any other code leaves code null
					// while messages still carries the server's text for the failure toast.
					if ("000000".equals(cardAll.code)) {
						code = cardAll;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		protected void onPostExecute(Success res) {
			try {
				if (res != null && "000000".equals(res.code)) {
					ToastUtil.showShortMsg(messages);
					startActivity(new Intent(RechargeActivity.this ,RechargeableCardFragmentActivity.class).putExtra("ID", id.cardId));
					// Finishes through the static instance, which onCreate set to this screen.
					instance.finish();
				} else {
					Toast.makeText(RechargeActivity.this, messages != null ? messages : "请检查网络",
							Toast.LENGTH_LONG).show();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The shared payment flags are cleared after either outcome, so the next onStart
				// starts clean.
				BaseApplication.ok = false;
				BaseApplication.type = null;
			} catch (Exception ex) {
				LogUtils.e(ex.getMessage(), ex);
			}
		}
	}
}
