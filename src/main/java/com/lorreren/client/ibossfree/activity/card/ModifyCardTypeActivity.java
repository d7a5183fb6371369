/*
 * Lets the user edit an existing discount, face-value or points card type and submit the changes
 * to the server. onCreate fills the form from the card passed in the intent extra "DATA" (cds).
 * The click handlers update cds and validityOption as the user makes choices. okViewClick checks
 * each field in turn and writes the accepted values back into cds. It then starts PubContentTask,
 * which posts cds as form fields and, on a "000000" code, closes this screen and two related ones
 * and opens CardAdministrationActivity again.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ModifyCardTypeActivity extends BaseActivity {
	@ViewInject(R.id.modiy_sivTitleName)
	private TextView ivTitleName;// 标题
	@ViewInject(R.id.app_left_corner)
	private View leftView;// 返回
	@ViewInject(R.id.modiy_sedit_name)
	private EditText edit_name;// 卡名
	@ViewInject(R.id.modiy_sedit_integral)
	private EditText edit_integral;// 积分
	@ViewInject(R.id.modiy_sedit_sell)
	private EditText edit_sell;// 售价
	@ViewInject(R.id.modiy_sedit_explain)
	private EditText edit_explain;// 说明
	@ViewInject(R.id.modiy_sedit_integral_name)
	private TextView edit_integral_name;// 积分后面对应的汉字名称
	@ViewInject(R.id.modiy_sreal_nameview)
	private View real_nameview;
	@ViewInject(R.id.modiy_sreal_name)
	private TextView real_name;// 是否实名制
	@ViewInject(R.id.modiy_sdiscount_long)
	private ImageView discount_long;// 长期有效图片
	@ViewInject(R.id.modiy_sdiscount_issued)
	private ImageView discount_issued;// 发后几日
	@ViewInject(R.id.discount_time_editText)
	private EditText discount_time_editText;
	@ViewInject(R.id.modiy_sexerience_co)
	private ImageView exerience_co;// 有效结束日期
	@ViewInject(R.id.exerience_righ_time)
	private TextView exerience_righ_time;// 选择日期
	@ViewInject(R.id.submit_btn)
	private Button button;
	/**
	 * Message codes for dateandtimeHandler and dialog ids for onCreateDialog; only DATE_DIALOG_ID
	 * has a dialog built for it.
	 */
	private final static int SHOW_DATAPICK = 0;
	private final static int DATE_DIALOG_ID = 1;
	private final static int SHOW_TIMEPICK = 2;
	private final static int TIME_DIALOG_ID = 3;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Set in onCreate so other screens can reach the live instance of this activity.
	 */
	public static ModifyCardTypeActivity instance;
	private ListDialogAdapter listDialogIndustryAdapter;
	private String cardType = null;
	public CardType.Datas cds = null;
	/**
	 * The two real-name choices shown by listDialog; id holds the value stored in cds.isRealName
	 * and cardTypeId holds the label shown.
	 */
	ArrayList<CardType.Datas.RechargeRule> arrayList;
	/**
	 * Selected validity radio: 1 long-term, 2 valid N days after issue, 3 fixed end date;
	 * okViewClick maps these to validityType "0", "1" and "2".
	 */
	int validityOption = 0;
	/**
	 * Holds the open real-name dialog so a later call can dismiss it and the item listener can
	 * close it.
	 */
	AlertDialog alertDialog = null;
	public String rechargeId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.modifycardtype);
		ViewUtils.inject(this);// 给顶级类注入
		instance = this;
		// The card being edited; the intent must carry it under "DATA", and its validityType must
		// be non-null for the checks below.
		cds = getIntent().getParcelableExtra("DATA");
		discount_long.setImageResource(R.drawable.yes_icon);
		discount_issued.setImageResource(R.drawable.no_icon);
		exerience_co.setImageResource(R.drawable.no_icon);
		// Runs before the validity branch, so the date label shows today unless validityType "2"
		// replaces it with the stored end date.
		setDateTime();
		// Builds the two real-name choices: id "1" for 实名制 (real-name) and id "0" for 非实名制.
		arrayList = new ArrayList<CardType.Datas.RechargeRule>();
		CardType.Datas.RechargeRule r = new CardType.Datas.RechargeRule();
		r.id = "1";
		r.cardTypeId = "实名制";
		arrayList.add(r);
		CardType.Datas.RechargeRule r1 = new CardType.Datas.RechargeRule();
		r1.id = "0";
		r1.cardTypeId = "非实名制";
		arrayList.add(r1);
		// sort picks the card kind: "1" discount (consumeDiscount), "2" face value (initMoney,
		// shown with two decimals), "3" points per yuan (scoreRule); the label, title and input
		// length limit follow it.
		if ("1".equals(cds.sort)) {
			edit_integral_name.setText("折扣比例");
			ivTitleName.setText("折扣卡修改");
			edit_integral.setText(String.valueOf(cds.consumeDiscount));
			edit_integral.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		} else if ("2".equals(cds.sort)) {
			edit_integral.setText(String.format("%.2f", cds.initMoney));
			edit_integral_name.setText("面值");
			ivTitleName.setText("消费卡修改");
			edit_integral.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		} else if ("3".equals(cds.sort)) {
			edit_integral.setText(String.valueOf(cds.scoreRule));
			edit_integral_name.setText("1元对应积分");
			ivTitleName.setText("积分卡修改");
			edit_integral.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
		}
		edit_name.setText(cds.name);
		edit_sell.setText(String.format("%.2f", cds.saleMoney));
		if ("1".equals(cds.isRealName)) {
			real_name.setText("实名制");
		} else if ("0".equals(cds.isRealName)) {
			real_name.setText("非实名制");
		}
		if (StringUtils.isNotEmpty(cds.remark)) {
			edit_explain.setText(cds.remark);
		} else {
			edit_explain.setText(null);
		}
		// Sets the three validity icons and validityOption to match the stored validityType, e.g.
		// "1" selects the issued-days option and shows validityDay in its field.
		if (cds.validityType.equals("1")) {
			discount_long.setImageResource(R.drawable.no_icon);
			discount_issued.setImageResource(R.drawable.yes_icon);
			exerience_co.setImageResource(R.drawable.no_icon);
			validityOption = 2;
			discount_time_editText.setText(String.valueOf(cds.validityDay));
		} else if (cds.validityType.equals("2")) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			exerience_righ_time.setText(String.valueOf(simpleDateFormat.format(cds.validityEndDay)));
			discount_long.setImageResource(R.drawable.no_icon);
			discount_issued.setImageResource(R.drawable.no_icon);
			exerience_co.setImageResource(R.drawable.yes_icon);
			validityOption = 3;
		} else if (cds.validityType.equals("0")) {
			discount_long.setImageResource(R.drawable.yes_icon);
			discount_issued.setImageResource(R.drawable.no_icon);
			exerience_co.setImageResource(R.drawable.no_icon);
			validityOption = 1;
		}

	}

	/**
	 * 返回
	 *
	 * @param view
	 */
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View view) {
		finish();
	}

	/**
	 * 实名制选择按钮
	 *
	 * @param view
	 */
	@OnClick(R.id.modiy_sreal_nameview)
	public void realNameviewViewClick(View view) {
		listDialog();
	}

	public void listDialog() {
		// Dismisses any dialog left from an earlier tap before a new one is built, so two never
		// stack up.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		ListView listView = new ListView(this);
		listDialogIndustryAdapter = new ListDialogAdapter(this, arrayList);
		listView.setAdapter(listDialogIndustryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Picking row i stores its id ("1" or "0") into cds.isRealName and shows its
				// label; the server only sees it on submit.
				cds.isRealName = arrayList.get(i).id;
				real_name.setText(arrayList.get(i).cardTypeId);
				alertDialog.dismiss();

			}
		});
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setView(listView).show();

	}

	/**
	 * 长期有效选择按钮
	 *
	 * @param view
	 */
	@OnClick(R.id.modiy_sdiscount_long)
	public void longViewClick(View view) {
		// Each of the three validity handlers shows exactly one yes_icon and records the matching
		// validityOption.
		discount_long.setImageResource(R.drawable.yes_icon);
		discount_issued.setImageResource(R.drawable.no_icon);
		exerience_co.setImageResource(R.drawable.no_icon);
		validityOption = 1;
	}

	/**
	 * 下发有效期选择按钮
	 *
	 * @param view
	 */
	@OnClick(R.id.modiy_sdiscount_issued)
	public void issuedViewClick(View view) {
		discount_long.setImageResource(R.drawable.no_icon);
		discount_issued.setImageResource(R.drawable.yes_icon);
		exerience_co.setImageResource(R.drawable.no_icon);
		validityOption = 2;
	}

	/**
	 * 截止选择按钮
	 *
	 * @param view
	 */
	@OnClick(R.id.modiy_sexerience_co)
	public void coViewClick(View view) {
		discount_long.setImageResource(R.drawable.no_icon);
		discount_issued.setImageResource(R.drawable.no_icon);
		exerience_co.setImageResource(R.drawable.yes_icon);
		validityOption = 3;
	}

	/**
	 * 有效期日期选择对话框
	 *
	 * @param view
	 */
	@OnClick(R.id.exerience_righ_time)
	public void righTimeViewClick(View view) {
		// The date picker is opened through dateandtimeHandler, which calls
		// showDialog(DATE_DIALOG_ID).
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
	}

	// 初始化日期的方法，获取当前的年月日并显示
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	// 显示日期的方法
	private void updateDateDisplay() {
		// Zero-pads the month and day; Calendar months start at 0, so month index 2 with day 5
		// displays as "-03-05".
		exerience_righ_time.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	// 弹出日期选择对话框的方法
	protected Dialog onCreateDialog(int id) {
		// Creates the dialog once per id under the managed-dialog API; any id other than
		// DATE_DIALOG_ID returns null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every showDialog, so a reused picker opens on the currently held
		// mYear/mMonth/mDay, not on the first date shown.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Stores the picked date and refreshes the label, which okViewClick later parses back as
	 * yyyy-MM-dd.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			updateDateDisplay();
		}
	};

	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * 确定提交
	 *
	 * @param view
	 * @throws ParseException
	 */

	@OnClick(R.id.modiyok)
	public void okViewClick(View view) throws ParseException {
		// Each check runs in order and stops at the first failure with a toast. The name must be
		// non-empty and pass isNameNO; the main value and sale price must parse for the card's
		// sort; then the chosen validity option must be complete.
		if (StringUtils.isNotEmpty(edit_name.getText().toString())) {
			if (StringUtils.isNameNO(edit_name.getText().toString().trim())) {
				cds.name = edit_name.getText().toString().trim();
				if (StringUtils.isNotEmpty(edit_integral.getText().toString())) {
					if (edit_sell.getText().toString().substring(0, 0).equals("0")) {
						if ("1".equals(cds.sort)) {
							ToastUtil.showShortMsg("输入折扣比例格式有误");
						} else if ("2".equals(cds.sort)) {
							ToastUtil.showShortMsg("输入面值格式有误");
						} else if ("3".equals(cds.sort)) {
							ToastUtil.showShortMsg("输入积分格式有误");
						}
					} else {
						// Parses the main value by sort: integers for discount and points, a
						// double for face value; bad input stops the submit here.
						try {
						if ("1".equals(cds.sort)) {
							cds.consumeDiscount = Integer.parseInt(edit_integral.getText().toString());
						} else if ("2".equals(cds.sort)) {
							cds.initMoney = Double.parseDouble(edit_integral.getText().toString());
						} else if ("3".equals(cds.sort)) {
							cds.scoreRule = Integer.parseInt(edit_integral.getText().toString());
						}
						} catch (NumberFormatException e) {
							ToastUtil.showShortMsg("1".equals(cds.sort) ? "输入折扣比例格式有误" : "3".equals(cds.sort) ? "输入积分格式有误" : "输入面值格式有误");
							return;
						}
						if (StringUtils.isNotEmpty(edit_sell.getText().toString())) {
							if (edit_sell.getText().toString().substring(0, 0).equals("0")) {
								ToastUtil.showShortMsg("输入售价格式有误");
							} else {
								try {
									cds.saleMoney = Double.parseDouble(edit_sell.getText().toString());
								} catch (NumberFormatException e) {
									ToastUtil.showShortMsg("输入售价格式有误");
									return;
								}
								// cds.remark is replaced only when the explanation field is
								// non-empty.
								if (StringUtils.isNotEmpty(edit_explain.getText().toString())) {
									cds.remark = edit_explain.getText().toString();
								}
								if (validityOption == 1) {
									cds.validityType = "0";
								} else if (validityOption == 2) {
									cds.validityType = "1";
									// For the issued-days option, an empty or non-integer day
									// count stops the submit.
									if (StringUtils.isNotEmpty(discount_time_editText.getText().toString())) {
										try {
											cds.validityDay = Integer.parseInt(discount_time_editText.getText().toString());
										} catch (NumberFormatException e) {
											ToastUtil.showShortMsg("有效日期格式错误");
											return;
										}
									} else {
										ToastUtil.showShortMsg("请填下发后几日有效");
										return;
									}
								} else if (validityOption == 3) {
									cds.validityType = "2";
									if (StringUtils.isNotEmpty(exerience_righ_time.getText().toString())) {
										// Compares the chosen date with today's date at midnight,
										// made by formatting and reparsing now. Today itself gives
										// a difference of 0 and is refused; tomorrow is accepted.
										SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
										Date d1 = sdf1.parse(exerience_righ_time.getText().toString());
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
										String sr1 = sdf.format(new Date());
										Date d = sdf.parse(sr1);
										if (d1.getTime() - d.getTime() > 0) {
											cds.validityEndDay = d1;
										} else {
											ToastUtil.showShortMsg("选着日期有误");
											return;
										}
									} else {
										ToastUtil.showShortMsg("请填有效结束日期");
										return;
									}
								}
								// The button is disabled before the task starts, and every path in
								// onPostExecute enables it again, which blocks double submits
								// while a request is in flight.
								if (CoreUtil.IS_ONLINE) {
									try {
										button.setClickable(false);
										// The timestamp passed as name is stored by the task but
										// not read; cds is handed over directly, so the task posts
										// the values just written into it.
										AsyncTaskExecutor.executeConcurrently(new PubContentTask(String.valueOf(System.currentTimeMillis()), cds), "");

									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
								} else {
									ToastUtil.showShortMsg("请检查网络");
								}
							}
						} else {
							ToastUtil.showShortMsg("售价不能为空");
						}
					}
				} else {
					if ("3".equals(cds.sort)) {
						ToastUtil.showShortMsg("积分不能为空");
					} else {
						ToastUtil.showShortMsg("面值不能为空");
					}
				}

			} else {
				ToastUtil.showShortMsg("卡名格式不正确");
			}
		} else {
			ToastUtil.showShortMsg("卡名不能为空");
		}

	}

	/**
	 * 发送修改结果接口
	 */
	public class PubContentTask extends AsyncTask<String, Void, String> {
		/**
		 * Runs the update request off the main thread and handles the reply on it.
		 */
		String responseText;
		private String name;
		private CardType.Datas dtats;

		public PubContentTask(String name, CardType.Datas mdtats) {
			this.name = name;
			this.dtats = mdtats;
		}

		/**
		 * 返回: String
		 */
		@Override
		protected String doInBackground(String... arg0) {
			// Builds the form body. Fields are only added when they apply: remark when non-empty,
			// validityDay only for validityType "1", validityEndDay only for "2", and one of
			// consumeDiscount, initMoney or scoreRule according to sort.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.updateCardType"));
			nameValuePairs.add(new BasicNameValuePair("storeIds", BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("name", dtats.name));
			nameValuePairs.add(new BasicNameValuePair("cardTypeId", dtats.id));
			if (StringUtils.isNotEmpty(dtats.remark)) {
				nameValuePairs.add(new BasicNameValuePair("remark", dtats.remark));
			}
			nameValuePairs.add(new BasicNameValuePair("isRealName", dtats.isRealName));
			nameValuePairs.add(new BasicNameValuePair("validityType", dtats.validityType));
			if ("1".equals(dtats.validityType)) {
				nameValuePairs.add(new BasicNameValuePair("validityDay", String.valueOf(dtats.validityDay)));
			} else if ("2".equals(dtats.validityType)) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				nameValuePairs.add(new BasicNameValuePair("validityEndDay", simpleDateFormat.format(dtats.validityEndDay)));
			}

			if ("1".equals(dtats.sort)) {
				nameValuePairs.add(new BasicNameValuePair("consumeDiscount", String.valueOf(dtats.consumeDiscount)));
			} else if ("2".equals(dtats.sort)) {
				nameValuePairs.add(new BasicNameValuePair("initMoney", String.valueOf(dtats.initMoney)));
			} else if ("3".equals(dtats.sort)) {
				nameValuePairs.add(new BasicNameValuePair("scoreRule", String.valueOf(dtats.scoreRule)));
			}
			nameValuePairs.add(new BasicNameValuePair("saleMoney", String.valueOf(dtats.saleMoney)));
			nameValuePairs.add(new BasicNameValuePair("merchantId", dtats.merchantId));
			nameValuePairs.add(new BasicNameValuePair("sort", dtats.sort));

			// Blocking POST on the background thread; its text, or null, becomes onPostExecute's
			// result.
			responseText = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);

			if (responseText != null) {
				return responseText;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result or JSON with no "code" field is reported as a network problem; a
				// JSON parse error falls to the catch, which only logs.
				if (result != null && new JSONObject(result).has("code")) {
					// On code "000000" this opens CardAdministrationActivity and then finishes it
					// and CardDisplayCardActivity through their static instances. Both must
					// already be set, or the call throws into the catch after the new screen has
					// started.
					if ((new JSONObject(result).getString("code")).equals("000000")) {
						button.setClickable(true);
						startActivity(new Intent(ModifyCardTypeActivity.this, CardAdministrationActivity.class));
						CardAdministrationActivity.instance.finish();
						CardDisplayCardActivity.instance.finish();
						ModifyCardTypeActivity.this.finish();
					} else {
						button.setClickable(true);
						// Any other code shows the server's "message" text and leaves the form
						// open for another try.
						ToastUtil.showShortMsg(new JSONObject(result).getString("message"));
					}
				} else {
					button.setClickable(true);
					ToastUtil.showShortMsg("请检查网络");
				}
			} catch (Exception e) {
				button.setClickable(true);
				LogUtils.e(e.getMessage(), e);
			}

		}
	}

}
