/*
 * Edits an existing card type that arrives as a parcel, then sends the changes to the server. The
 * form is filled from `cds` in onCreate, and `validityChoice` records which of three validity
 * radio images is selected. The inner list shows one row per recharge rule: it starts from the
 * existing rules and can be grown by the add icon. On confirm, okViewClick validates the fields in
 * order, writing them back into `cds`. setRechargeRule then joins the rule rows into text, and
 * PubContentTasks posts everything in the background, reacting to the server's code when the
 * request finishes.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.lorreren.client.util.widgets.InnerListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @Description: (修改充值卡)
 */
public class ModifyRechargeCardTypeActivity extends BaseActivity {
	/**
	 * Card type being edited, read from the "DATA" intent extra; the form writes back into this
	 * same object, which is then what gets submitted.
	 */
	public CardType.Datas cds = null;
	// 有效期类型: 1 长期, 2 下发后几日有效, 3 指定结束日期
	int validityChoice = 0;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.ivTitleName)
	private TextView ivTitleName;

	@ViewInject(R.id.modify_real_nameview)
	private View real_nameview;

	@ViewInject(R.id.modify_real_name)
	private TextView real_name;
	AlertDialog alertDialog = null;

	@ViewInject(R.id.modify_discount_long)
	private ImageView discount_long;
	@ViewInject(R.id.modify_discount_issued)
	private ImageView discount_issued;
	@ViewInject(R.id.modify_exerience_co)
	private ImageView exerience_co;

	@ViewInject(R.id.modifys_exerience_righ_time)
	private TextView exerience_righ_time;
	@ViewInject(R.id.submit_btns)
	private Button button;

	@ViewInject(R.id.modify_discount_time_editText)
	private EditText discount_time_editText;
	// 充值服务名称
	@ViewInject(R.id.modify_edit_name)
	private EditText edit_name;
	// 充值说明
	@ViewInject(R.id.modify_edit_explain)
	private EditText edit_explain;
	// list addlayout
	@ViewInject(R.id.list_addlays)
	private InnerListView list_addlays;
	// 界面布局
	@ViewInject(R.id.modify_scroll_view)
	private ScrollView scrollview;
	private ListAdapter adapter;
	private ListDialogAdapter listDialogIndustryAdapter;
	/**
	 * Set in onCreate so that code holding the class can reach the running screen.
	 */
	public static ModifyRechargeCardTypeActivity instance;
	/**
	 * Two fixed options for the real-name dialog: `id` holds the value stored in `isRealName` ("1"
	 * or "0"), and `cardTypeId` is reused to hold the label shown.
	 */
	ArrayList<CardType.Datas.RechargeRule> arrayList;
	/**
	 * Number of rule rows the adapter reports. It starts at the number of existing rules and grows
	 * by one each time the add icon is pressed.
	 */
	private int addlist = 0;
	/**
	 * Row input fields in the order the adapter first bound them; setRechargeRule reads index i of
	 * both lists as the pair for row i.
	 */
	private ArrayList<EditText> EditTextListleft = new ArrayList<EditText>();
	private ArrayList<EditText> EditTextListright = new ArrayList<EditText>();
	private ArrayList<ImageView> imageViewlist = new ArrayList<ImageView>();
	/**
	 * Result of the last setRechargeRule call, in the form "recharge:send,recharge:send".
	 */
	String rechargeRuleText = null;
	/**
	 * Existing rules from the card, used only to prefill rows while `isInitialState` is true.
	 */
	private ArrayList<CardType.Datas.RechargeRule> rechargeRules = null;

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.modify_recharge_card_type_activity);
		ModifyRechargeCardTypeActivity.instance = this;
		ViewUtils.inject(this);
		// Every later step in onCreate reads this object, so the extra must be present.
		cds = getIntent().getParcelableExtra("DATA");
		discount_long.setImageResource(R.drawable.yes_icon);
		discount_issued.setImageResource(R.drawable.no_icon);
		exerience_co.setImageResource(R.drawable.no_icon);
		// 时间选择
		setDateTime();
		// Builds the real-name choices: id "1" shows as real-name and id "0" as non-real-name,
		// matching the values checked against `cds.isRealName` below.
		arrayList = new ArrayList<CardType.Datas.RechargeRule>();
		CardType.Datas.RechargeRule rechargeRule = new CardType.Datas.RechargeRule();
		rechargeRule.id = "1";
		rechargeRule.cardTypeId = "实名制";
		arrayList.add(rechargeRule);
		CardType.Datas.RechargeRule rechargeRule1 = new CardType.Datas.RechargeRule();
		rechargeRule1.id = "0";
		rechargeRule1.cardTypeId = "非实名制";
		arrayList.add(rechargeRule1);

		edit_name.setText(cds.name);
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

		// The server code maps to the local choice as follows: "0" becomes choice 1 (long-term),
		// "1" becomes choice 2 (valid for N days after issue, filled from `validityDay`), and "2"
		// becomes choice 3 (fixed end date).
		if (cds.validityType.equals("1")) {
			discount_long.setImageResource(R.drawable.no_icon);
			discount_issued.setImageResource(R.drawable.yes_icon);
			exerience_co.setImageResource(R.drawable.no_icon);

			validityChoice = 2;
			discount_time_editText.setText(String.valueOf(cds.validityDay));
		} else if (cds.validityType.equals("2")) {
			// Overwrites the end-date text that setDateTime filled with today; `mYear`, `mMonth`
			// and `mDay` still hold today, so the picker opens on today's date.
			DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			exerience_righ_time.setText(String
					.valueOf(format1.format(cds.validityEndDay)));

			discount_long.setImageResource(R.drawable.no_icon);
			discount_issued.setImageResource(R.drawable.no_icon);
			exerience_co.setImageResource(R.drawable.yes_icon);
			validityChoice = 3;
		} else if (cds.validityType.equals("0")) {
			discount_long.setImageResource(R.drawable.yes_icon);
			discount_issued.setImageResource(R.drawable.no_icon);
			exerience_co.setImageResource(R.drawable.no_icon);
			validityChoice = 1;
		}
		// Lets the inner list cooperate with the enclosing scroll view, with a large height cap so
		// all rule rows can be shown.
		list_addlays.setParentScrollView(scrollview);
		list_addlays.setMaxHeight(9000);

		// The row count and the initial flag must be set before the adapter is attached, because
		// getView reads both on its first pass.
		rechargeRules = cds.rechargeRuleList;
		addlist = cds.rechargeRuleList.size();
		isInitialState = true;
		adapter = new ListAdapter(this);
		list_addlays.setAdapter(adapter);
	}

	@OnClick(value = { R.id.app_left_corner })
	public void leftViewClick(View v) {
		this.finish();
	}

	@OnClick(value = { R.id.modify_real_nameview })
	public void realNameviewViewClick(View v) {
		listDialog();

	}

	/**
	 * Dismisses any earlier dialog before building a new one, so repeated taps do not stack
	 * dialogs.
	 */
	public void listDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		final ListView listView = new ListView(this);

		listDialogIndustryAdapter = new ListDialogAdapter(this, arrayList);
		listView.setAdapter(listDialogIndustryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Picking a row stores its id ("1" or "0") in `cds` and shows its label; the
				// choice is only sent to the server when the form is confirmed.
				cds.isRealName = arrayList.get(i).id;
				real_name.setText(arrayList.get(i).cardTypeId);
				alertDialog.dismiss();
			}
		});

		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setView(listView).show();
	}

	/**
	 * Each of the three validity handlers shows one "yes" image and two "no" images, then sets the
	 * matching `validityChoice` value (1, 2 or 3).
	 */
	@OnClick(R.id.modify_discount_long)
	public void longViewClick(View v) {
		discount_long.setImageResource(R.drawable.yes_icon);
		discount_issued.setImageResource(R.drawable.no_icon);
		exerience_co.setImageResource(R.drawable.no_icon);

		validityChoice = 1;
	}

	@OnClick(R.id.modify_discount_issued)
	public void issuedViewClick(View v) {
		discount_long.setImageResource(R.drawable.no_icon);
		discount_issued.setImageResource(R.drawable.yes_icon);
		exerience_co.setImageResource(R.drawable.no_icon);

		validityChoice = 2;
	}

	@OnClick(R.id.modify_exerience_co)
	public void coViewClick(View v) {
		discount_long.setImageResource(R.drawable.no_icon);
		discount_issued.setImageResource(R.drawable.no_icon);
		exerience_co.setImageResource(R.drawable.yes_icon);
		validityChoice = 3;
	}

	// 有效期 结束日期
	@OnClick(R.id.modifys_exerience_righ_time)
	public void righTimeViewClick(View v) {
		// The date dialog is opened through the handler rather than directly; the handler calls
		// showDialog.
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
	}

	/**
	 * Message codes (`SHOW_*`) and dialog ids (`*_DIALOG_ID`) are kept separate; the handler
	 * converts one into the other.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;
	private int mYear;
	private int mMonth;
	private int mDay;

	/* 用来更新日期和显示日期在EditText上 */
	private void setDateTime() {
		// Seeds the picker fields with today's date and shows it, so the end-date field has a
		// value even before the user picks one.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/* 日期dialog用于显示 */
	private void updateDateDisplay() {
		// `mMonth` is zero-based, so 1 is added and single digits are padded; for example,
		// `mMonth` 2 and `mDay` 5 give "-03-05" after the year, a form that okViewClick can parse
		// with yyyy-MM-dd.
		exerience_righ_time.setText(new StringBuilder().append(mYear)
				.append("-")
				.append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay)
				);
	}

	/**
	 * Dispatches on `msg.what`: SHOW_DATAPICK opens the date dialog, and SHOW_TIMEPICK asks for
	 * the time dialog id.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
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

	// 日期控件的事件
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date and refreshes the text, which okViewClick later reads and parses.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// The platform calls this only the first time a dialog id is shown and then reuses the
		// dialog; only DATE_DIALOG_ID builds one.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing, so a reused dialog is reset to the date held in the fields.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	// 完成按钮
	@OnClick(value = { R.id.modify_ok_views })
	public void okViewClick(View v) throws ParseException {
		// 判断卡名称
		if (StringUtils.isNotEmpty(edit_name.getText().toString())) {
			// 卡名称校验
			if (StringUtils.isNameNO(edit_name.getText().toString().trim())) {
				// Name and remark are written into `cds` before the later checks, so a failure
				// further down leaves them changed in memory. An empty remark field leaves the
				// earlier remark untouched.
				cds.name = edit_name.getText().toString().trim();
				// 判断备注
				if (StringUtils.isNotEmpty(edit_explain.getText().toString())) {
					cds.remark = edit_explain.getText().toString();
				}
				// 判断有效期类型
				if (validityChoice == 1) {
					cds.validityType = "0";
				} else
				if (validityChoice == 2) {
					// Converts the local choice back to the server code: 1 becomes "0", 2 becomes
					// "1", and 3 becomes "2".
					cds.validityType = "1";
					if (StringUtils.isNotEmpty(discount_time_editText.getText()
							.toString())) {
						try {
						// Non-numeric text stops the submit with a message instead of sending.
						cds.validityDay = Integer
								.parseInt(discount_time_editText.getText()
										.toString());
						} catch (NumberFormatException e) {
							ToastUtil.showShortMsg("有效日期格式错误");
							return;
						}
					} else {
						ToastUtil.showShortMsg("请填下发后几日有效");
						return;
					}
				} else if (validityChoice == 3) {
					cds.validityType = "2";
					// 添加时间搜索的判断 有效期结束时间 不能 小于当前时间
					if (StringUtils.isNotEmpty(exerience_righ_time.getText()
							.toString())) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date d1 = sdf.parse(exerience_righ_time.getText()
								.toString());
						SimpleDateFormat dfs = new SimpleDateFormat(
								"yyyy-MM-dd");
						String sr1 = dfs.format(new Date());
						Date curDate = sdf.parse(sr1); // 获取当前日期
						// Both dates are parsed from yyyy-MM-dd, so both fall at midnight. Picking
						// today gives a difference of 0 and is accepted; picking yesterday gives a
						// negative difference and is rejected.
						long cha = d1.getTime() - curDate.getTime();
						if (cha >= 0) {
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

				// Submits only if at least one row has both amounts filled; otherwise it asks for
				// a recharge rule.
				if (StringUtils.isNotEmpty(setRechargeRule())) {

					if (CoreUtil.IS_ONLINE) {
						try {
							// The button is disabled until onPostExecute re-enables it, blocking
							// repeat submits while a request is running.
							button.setClickable(false);
							AsyncTaskExecutor.executeConcurrently(
									new PubContentTasks(String.valueOf(System
											.currentTimeMillis()), cds, this,
											rechargeRuleText), new String[] { "" });
						} catch (Exception e) {
							LogUtils.e(e.getMessage(), e);
						}
					} else {
						ToastUtil.showShortMsg("请检查网络");
					}

				} else {
					ToastUtil.showShortMsg("请填写充值方式");
				}

			} else {
				ToastUtil.showShortMsg("卡名格式不正确");
			}

		} else {
			ToastUtil.showShortMsg("卡名不能为空");
		}
	}

	/**
	 * Scans the first `addlist` rows and skips any row whose left or right field is blank after
	 * trimming. Complete rows are joined in order, so rows 100/10 and 200/30 give "100:10,200:30",
	 * and prefilled rows give "100.00:10.00". If no row is complete, it returns null.
	 */
	private String setRechargeRule() {
		rechargeRuleText = null;
		for (int i = 0; i < addlist; i++) {
			if (StringUtils.isNotEmpty(EditTextListleft.get(i).getText()
					.toString().trim())
					&& StringUtils.isNotEmpty(EditTextListright.get(i)
							.getText().toString().trim())) {
				if (!EditTextListleft.get(i).getText().toString()
						.substring(0, 0).equals("0")
						&& !EditTextListright.get(i).getText().toString()
								.substring(0, 0).equals("0")) {

					// The first complete row starts the text; each later row is appended after a
					// comma.
					if (StringUtils.isEmpty(rechargeRuleText)) {
						rechargeRuleText = EditTextListleft.get(i).getText()
								.toString().trim()
								+ ":"
								+ EditTextListright.get(i).getText().toString()
										.trim();

					} else {
						rechargeRuleText += ","
								+ EditTextListleft.get(i).getText().toString()
										.trim()
								+ ":"
								+ EditTextListright.get(i).getText().toString()
										.trim();
					}
				} else {
					rechargeRuleText = null;
					ToastUtil.showShortMsg("充值金额或送的金额格式有误");
				}

			}
		}
		return rechargeRuleText;

	}

	/**
	 * Row adapter whose size is `addlist` and which has no item objects. The row input fields
	 * themselves hold the data, and each is registered into the activity's lists.
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()

		{
			// Raising `addlist` and notifying the list is how a new empty row appears.
			return addlist;

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Inflates and caches the holder only when no recycled view is given; otherwise the
			// cached holder is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.addview, null);
				holder = new ViewHolder();
				holder.edit_txt1 = (EditText) convertView
						.findViewById(R.id.edit_txt1);
				holder.edit_txt2 = (EditText) convertView
						.findViewById(R.id.edit_txt2);
				holder.img_adds = (ImageView) convertView
						.findViewById(R.id.img_adds);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Tapping the add icon adds a row and hides the icon that was tapped. In the initial
			// state, that icon is found by position in `imageViewlist`; afterwards, it is the
			// clicked view itself.
			holder.img_adds.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isInitialState) {
						addview();
						imageViewlist.get(position).setVisibility(
								View.INVISIBLE);
					} else {
						addview();
						v.setVisibility(View.INVISIBLE);
					}
				}
			});
			// The contains checks use object identity, so a rebound row is not registered twice
			// and each list keeps one entry per distinct view.
			if (!EditTextListleft.contains(holder.edit_txt1)) {
				EditTextListleft.add(holder.edit_txt1);
			}

			if (!imageViewlist.contains(holder.img_adds)) {
				imageViewlist.add(holder.img_adds);
			}
			if (!EditTextListright.contains(holder.edit_txt2)) {
				EditTextListright.add(holder.edit_txt2);
			}
			// On the first display only the last row shows the add icon; after an add, rows keep
			// whatever visibility they already had.
			if (isInitialState) {
				if (position < addlist - 1) {
					holder.img_adds.setVisibility(View.INVISIBLE);
				} else {
					holder.img_adds.setVisibility(View.VISIBLE);
				}
			}
			// Prefills rows from the existing rules with two decimals, for example 100 becomes
			// "100.00". Rows added later get no prefill because the flag is then false.
			if (isInitialState) {
				holder.edit_txt1
						.setText(String.format("%.2f",
								rechargeRules.get(position).rechargeMoney));
				holder.edit_txt2.setText(String.format("%.2f",
						rechargeRules.get(position).sendMoney));
			}
			return convertView;
		}

		public final class ViewHolder {
			EditText edit_txt1;
			EditText edit_txt2;
			ImageView img_adds;
		}

		/**
		 * Leaving the initial state here stops later binds from overwriting what the user has
		 * typed with the stored rules.
		 */
		public void addview() {
			addlist++;
			isInitialState = false;
			notifyDataSetChanged();

		}

	}

	/**
	 * True from onCreate until the first row is added; it controls prefilling and which add icon
	 * gets hidden.
	 */
	boolean isInitialState;

	/**
	 * Background update request. It sends the card's fields and the rule text, then handles the
	 * reply on the main thread.
	 */
	public class PubContentTasks extends AsyncTask<String, Void, String> {
		private Context mcontext;
		private String name;
		private CardType.Datas dtats;

		String rechargeRuleParam;
		String response;

		public PubContentTasks(String name, CardType.Datas mdtats,
				Context context, String rechargeRuleText) {
			this.name = name;
			this.dtats = mdtats;
			this.mcontext = context;
			this.rechargeRuleParam = rechargeRuleText;
		}

		@Override
		protected String doInBackground(String... paramArgs) {
			// Builds form parameters for the service call: the method name, store, card identity,
			// real-name flag and validity type.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs
					.add(new BasicNameValuePair("method",
							"bawo.icard.api.updateCardType"));
			nameValuePairs
					.add(new BasicNameValuePair("storeIds",
							BaseApplication.storeId));
			nameValuePairs.add(new BasicNameValuePair("name", dtats.name));
			nameValuePairs
					.add(new BasicNameValuePair("cardTypeId", dtats.id));
			if (StringUtils.isNotEmpty(dtats.remark))
				nameValuePairs.add(new BasicNameValuePair("remark",
						dtats.remark));

			nameValuePairs.add(new BasicNameValuePair("isRealName",
					dtats.isRealName));
			nameValuePairs.add(new BasicNameValuePair("validityType",
					dtats.validityType));
			// Only the field that matches the validity type is sent: `validityDay` for "1" and
			// `validityEndDay` for "2"; "0" sends neither.
			if ("1".equals(dtats.validityType)) {
				nameValuePairs.add(new BasicNameValuePair("validityDay", String
						.valueOf(dtats.validityDay)));
			} else if ("2".equals(dtats.validityType)) {
				DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
				// Reads `cds` directly; okViewClick passes that same object in as `dtats`.
				nameValuePairs.add(new BasicNameValuePair("validityEndDay",
						String.valueOf(format1.format(cds.validityEndDay))));

			}
			nameValuePairs.add(new BasicNameValuePair("sort", dtats.sort));
			nameValuePairs.add(new BasicNameValuePair("merchantId",
					dtats.merchantId));
			nameValuePairs.add(new BasicNameValuePair("rechargeRule",
					rechargeRuleParam));

			// Blocking POST, which runs here off the main thread; a null reply falls through to
			// return null.
			response = NetworkService.post("http://203.0.113.10:7070/api/service?",
					nameValuePairs);
			if (response != null) {
				return response;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Re-enables the button first, so a failed or unreadable reply does not leave it stuck
			// disabled.
			button.setClickable(true);
			try {
				if (result != null
						&& new JSONObject(result).has("code")) {

					// A code of "000000" means success: it opens the card list, then finishes the
					// two earlier card screens through their static instances and finally this
					// one. Any other code shows the server's message.
					if (new JSONObject(result).getString("code")
							.equals("000000")) {
						button.setClickable(true);
						mcontext.startActivity(new Intent(mcontext,
								CardAdministrationActivity.class));
						CardAdministrationActivity.instance.finish();
						CardDisplayCardActivity.instance.finish();
						ModifyRechargeCardTypeActivity.this.finish();

					} else {
						button.setClickable(true);
						ToastUtil.showShortMsg(new JSONObject(result)
								.getString("message"));

					}
				} else {
					ToastUtil.showShortMsg("请检查网络");
				}
			} catch (Exception e) {
				LogUtils.e(e.getMessage(), e);
				ToastUtil.showShortMsg("请检查网络");
			}
		}

	}

}
