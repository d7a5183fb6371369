/*
 * Collects the settings for a new card template from a form and, once every field passes its
 * checks, sends the filled CardType.Datas to CreateCardConfirmActivity under the "CARDDATA" extra.
 * onCreate copies the incoming "CARDTYPE" extra into ds.sort, marks the default validity option
 * and starts the recharge list with one row. The validity icons, the end-date picker and the
 * real-name dialog each write into ds or into view state. card1ImgClick reads all of it back,
 * checking fields in a fixed order and stopping at the first failure with a toast. ListAdapter
 * adds recharge rows on demand and registers each row's two EditTexts in the paired lists that the
 * submit handler reads by row index.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.dialog.AlertHelper;
import com.lorreren.client.util.multithread.ThreadUtils;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lorreren.client.util.tools.TimeUtil;
import com.lorreren.client.util.widgets.InnerListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 创建会员卡模板的信息选择页面
 */
public class CreateCardSubmitActivity extends BaseActivity {

	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.ivTitleName)
	private TextView ivTitleName;
	@ViewInject(R.id.edit_name)
	private EditText edit_name;
	@ViewInject(R.id.edit_integral)
	private EditText edit_integral;
	@ViewInject(R.id.edit_sell)
	private EditText edit_sell;
	@ViewInject(R.id.edit_explain)
	private EditText edit_explain;
	@ViewInject(R.id.exerience_righ_time)
	private TextView exerience_righ_time;
	@ViewInject(R.id.discount_long)
	private ImageView discount_long;
	@ViewInject(R.id.discount_issued)
	private ImageView discount_issued;
	@ViewInject(R.id.exerience_co)
	private ImageView exerience_co;
	@ViewInject(R.id.real_name)
	private TextView real_name;
	@ViewInject(R.id.discount_time_editText)
	private EditText discount_time_editText;
	@ViewInject(R.id.list_addlay)
	private InnerListView list_addlay;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;

	protected final Handler mHandler = ThreadUtils.getMainThreadHandler();
	private String cardType=null;
	private AlertDialog dialog;
	/**
	 * Assigned the current activity in onCreate, so each new creation overwrites it.
	 */
	public static CreateCardSubmitActivity instance;
	public CardType.Datas ds = null;
	private ListAdapter adapter;
	private BSUser mBSUser;
	/**
	 * Selected validity option: 0 comes from discountLongClick, 1 from discountIssuedClick (needs
	 * a day count) and 2 from exerienceCoClick (needs an end date). Submit copies it into
	 * ds.validityType as a string.
	 */
	private int validityType = 0;
	/** 保存充值金额的所有对象的数组 */
	private ArrayList<EditText> EditTextListleft = new ArrayList<EditText>();
	/** 保存赠送金额的所有对象的数组 */
	private ArrayList<EditText> EditTextListright = new ArrayList<EditText>();
	/**
	 * Number of recharge rows the adapter reports. It starts at 0 and onCreate raises it to 1
	 * before attaching the adapter, so the list opens with one row.
	 */
	public int addids = 0;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_create_submit);
		ViewUtils.inject(this);
		instance = this;
		ds = new CardType.Datas();

		// getStringExtra returns null when the caller passed no "CARDTYPE", and that null goes
		// into ds.sort unchanged.
		cardType=getIntent().getStringExtra("CARDTYPE");
		ds.sort=cardType;
		// Clears all three icons first; validityType is still 0 at this point, so only the first
		// branch below runs.
		validityType();
		if (validityType == 0) {
			discount_long.setImageResource(R.drawable.yes_icon);
		} else if (validityType == 1) {
			discount_issued.setImageResource(R.drawable.yes_icon);
		} else if (validityType == 2) {
			exerience_co.setImageResource(R.drawable.yes_icon);
		}

		// Prefills the end-date field with TimeUtil's value for today; the submit handler later
		// parses this text as yyyy-MM-dd.
		exerience_righ_time.setText(TimeUtil.GetTodayDate());

		list_addlay.setParentScrollView(scrollview); 
		list_addlay.setMaxHeight(9000);
		addids++;
		adapter = new ListAdapter();
		// Once the list is laid out, getView binds row 0 and registers its two EditTexts, which
		// the submit loop needs for index 0.
		list_addlay.setAdapter(adapter);
	}

	/**
	 * Resets the three validity icons to the unselected image. Each click handler calls it before
	 * marking its own icon, so exactly one option appears chosen.
	 */
	private void validityType() {
		discount_long.setImageResource(R.drawable.no_icon);
		discount_issued.setImageResource(R.drawable.no_icon);
		exerience_co.setImageResource(R.drawable.no_icon);
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}

	/**
	 * 永久有效
	 * 
	 * @param v
	 */
	@OnClick(R.id.discount_long)
	public void discountLongClick(View v) {
		validityType();
		validityType = 0;
		discount_long.setImageResource(R.drawable.yes_icon);
	}

	/**
	 * 自领卡之日起有效
	 * 
	 * @param v
	 */
	@OnClick(R.id.discount_issued)
	public void discountIssuedClick(View v) {
		validityType();
		validityType = 1;
		discount_issued.setImageResource(R.drawable.yes_icon);

	}

	/**
	 * 体验卡
	 * 
	 * @param v
	 */
	@OnClick(R.id.exerience_co)
	public void exerienceCoClick(View v) {
		validityType();
		validityType = 2;
		exerience_co.setImageResource(R.drawable.yes_icon);

	}

	@OnClick(R.id.ivTitleName)
	public void titleLeftViewClick(View v) {
	}

	/**
	 * 选择好截止时间的选择结果
	 * 
	 * @param v
	 */
	@OnClick(R.id.exerience_righ_time)
	public void exerienceRighTimeClick(View v) {

		AlertHelper.showDatePicker(CreateCardSubmitActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1. Month index 2 with day 5 gives
						// "-3-5", without zero padding, which yyyy-MM-dd parsing still accepts.
						String date = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						exerience_righ_time.setText(date);
					}
				});
	}

	/**
	 * 选择是否实名制
	 * 
	 * @param v
	 */
	@OnClick(R.id.real_name)
	public void real_nameClick(View v) {
		String[] items = { "\u975e\u5b9e\u540d\u5236", "\u5b9e\u540d\u5236" };
		if (this.dialog != null) {
			this.dialog.dismiss();
		}
		if (this.dialog == null) {
			// The constructor that takes THEME_HOLO_LIGHT exists only from Honeycomb on; older
			// devices get the default theme with the same item handling.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				AlertDialog dialog = new AlertDialog.Builder(CreateCardSubmitActivity.this,
						AlertDialog.THEME_HOLO_LIGHT).setItems(items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The item index matches the value stored in ds.isRealName ("0" or
								// "1"), and each case also shows the item's text in real_name.
								switch (which) {
								case 0:
									dialog.cancel(); // 非实名制
									ds.isRealName = "0";
									real_name.setText("\u975e\u5b9e\u540d\u5236");
									break;
								case 1:
									dialog.cancel(); // 实名制
									ds.isRealName = "1";
									real_name.setText("\u5b9e\u540d\u5236");
									break;
								}
							}
						}).create();
				// Touching outside does not close the dialog; picking an item closes it through
				// cancel().
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(CreateCardSubmitActivity.this)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									dialog.cancel(); // 非实名制
									ds.isRealName = "0";
									real_name.setText("\u975e\u5b9e\u540d\u5236");
									break;
								case 1:
									dialog.cancel(); // 实名制
									ds.isRealName = "1";
									real_name.setText("\u5b9e\u540d\u5236");
									break;
								}
							}
						}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		} else {
			this.dialog.show();
		}

	}

	/**
	 * 将信息交给充值项目的List列表中保存。交给确认内容的界面。
	 * @param v
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	@OnClick(R.id.card1_img)
	public void card1ImgClick(View v) throws ParseException {
		// Checks run in a fixed order (name, recharge rows, real-name choice, then the validity
		// option), and the first failure shows a toast and returns without starting the next
		// screen.
		if (StringUtils.isEmpty(edit_name.getText().toString().trim())) {
			ToastUtil.showShortMsg("\u5361\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
			return;
		} else {
			if (StringUtils.isNameNO(edit_name.getText().toString().trim())) {
				ds.name = edit_name.getText().toString().trim();
			} else {
				ToastUtil.showShortMsg("\u5361\u540d\u683c\u5f0f\u4e0d\u6b63\u786e");
				return;
			}

			// A fresh list is built on every submit, so a retry after a failed check does not add
			// duplicate rules.
			ds.rechargeRuleList = new ArrayList<CardType.Datas.RechargeRule>();
			// Reads row i from both EditText lists, so it relies on getView having registered at
			// least addids pairs, in the order the rows were first bound.
			for (int i = 0; i < addids; i++) {
				CardType.Datas.RechargeRule rr = new CardType.Datas.RechargeRule();
				if (StringUtils
						.isEmpty(EditTextListleft.get(i).getText().toString())) {
					ToastUtil.showShortMsg("\u5145\u503c\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a");
					return;
				} else {
					// Rejects any amount whose first character is "0", so "0" and "0.5" both fail.
					// Other non-numeric text is rejected when parseDouble fails.
					if (EditTextListleft.get(i).getText().toString()
							.substring(0, 1).equals("0")) {
						ToastUtil.showShortMsg("\u5145\u503c\u91d1\u989d\u683c\u5f0f\u9519\u8bef");
						return;
					}
					String etleft = EditTextListleft.get(i).getText()
							.toString();
					try {
						rr.rechargeMoney = Double.parseDouble(etleft);
					} catch (NumberFormatException e) {
						ToastUtil.showShortMsg("\u5145\u503c\u91d1\u989d\u683c\u5f0f\u9519\u8bef");
						return;
					}
				}
				if (StringUtils.isEmpty(EditTextListright.get(i).getText()
						.toString())) {
					ToastUtil.showShortMsg("\u8d60\u9001\u91d1\u989d\u4e0d\u80fd\u4e3a\u7a7a");
					return;
				} else {
					// The second amount gets the same leading-zero and parse checks as the first.
					if (EditTextListright.get(i).getText().toString()
							.substring(0, 1).equals("0")) {
						ToastUtil.showShortMsg("\u8d60\u9001\u91d1\u989d\u683c\u5f0f\u9519\u8bef");
						return;
					}
					String etright = EditTextListright.get(i).getText()
							.toString();
					try {
						rr.sendMoney = Double.parseDouble(etright);
					} catch (NumberFormatException e) {
						ToastUtil.showShortMsg("\u8d60\u9001\u91d1\u989d\u683c\u5f0f\u9519\u8bef");
						return;
					}
				}
				ds.rechargeRuleList.add(rr);
			}

			if (StringUtils.isNotEmpty(edit_explain.getText().toString()
					.trim())) {
				ds.remark = edit_explain.getText().toString().trim();
			}

			// Fails while real_name is empty or still equals the one fixed string compared here;
			// picking either dialog item replaces that text.
			if (real_name.getText().toString().trim().equals("")
					|| real_name.getText().toString().trim()
							.equals("\u9009\u62e9\u5b9e\u540d\u5236\u8bbe\u7f6e")) {
				ToastUtil.showShortMsg("\u8bf7\u9009\u62e9\u5b9e\u540d\u5236\u8bbe\u7f6e");
				return;
			}

			// Option 0 needs no extra input. Option 1 needs an integer day count, and option 2
			// needs an end date that is not in the past.
			if (validityType == 0) {
				ds.validityType = String.valueOf(validityType);
			} else if (validityType == 1) {
				if (StringUtils.isEmpty(discount_time_editText.getText()
						.toString().trim())) {
					ToastUtil.showShortMsg("\u6709\u6548\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a");
					return;
				}
				String txt = discount_time_editText.getText().toString().trim();
				// Non-integer text is rejected with a message.
				try {
					// parseInt accepts any int text here, including "0" and negative values such
					// as "-5".
					ds.validityDay = Integer.parseInt(txt);
				} catch (NumberFormatException e) {
					ToastUtil.showShortMsg("\u6709\u6548\u65e5\u671f\u683c\u5f0f\u9519\u8bef");
					return;
				}
				ds.validityType = String.valueOf(validityType);
			} else if (validityType == 2) {
				if (StringUtils.isEmpty(exerience_righ_time.getText()
						.toString().trim())) {
					ToastUtil.showShortMsg("\u6709\u6548\u671f\u622a\u6b62\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a");
					return;
				}
				if (StringUtils.isNotEmpty(exerience_righ_time.getText()
						.toString())) {
					String vDay = exerience_righ_time.getText().toString()
							.trim();
					// Today is formatted and parsed back so it carries no time of day and compares
					// with the chosen date at day precision. Picking today gives diff 0, which is
					// accepted; picking yesterday gives a negative diff (−86,400,000 ms on a day
					// without a clock change), which is rejected. Text that yyyy-MM-dd cannot
					// parse makes sdf.parse throw ParseException, which the method declares.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date d1 = sdf.parse(vDay);// 选择的时间
					String sr1 = sdf.format(new Date());
					Date curDate = sdf.parse(sr1);// 当前时间
					long diff = d1.getTime() - curDate.getTime();
					if (diff < 0) {
						ToastUtil.showShortMsg("\u9009\u7740\u65e5\u671f\u6709\u8bef");
						return;
					}
					ds.validityEndDay = TimeUtil.parseDatestr(vDay);
				}
				ds.validityType = String.valueOf(validityType);
			}

			// putExtra accepts ds only because CardType.Datas is Serializable or Parcelable; the
			// confirm screen receives the whole object under "CARDDATA".
			startActivity(new Intent(this,
					CreateCardConfirmActivity.class).putExtra("CARDDATA", ds));
		}
	}

	/**
	 * Each row holds one pair of amount fields plus an add button. The row count comes from
	 * addids, and the entered values are read straight from the registered EditTexts rather than
	 * from adapter items.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addids;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no data object; what the user typed lives only in the row's EditTexts.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Reuses a recycled row and its tagged ViewHolder when one is offered; otherwise it
			// inflates card_addview and injects the holder's views.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.card_addview, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rebinds on every getView call so the click uses this position. A click adds one row
			// and hides the button that was clicked.
			holder.img_adds.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addview(position);
					v.setVisibility(View.INVISIBLE);
				}
			});

			// getView runs many times for the same row, and the contains checks stop a bound
			// EditText from being registered twice, which would shift the indexes the submit loop
			// uses.
			if (!EditTextListleft.contains(holder.edit_txt1)) {
				EditTextListleft.add(holder.edit_txt1);
			}
			if (!EditTextListright.contains(holder.edit_txt2)) {
				EditTextListright.add(holder.edit_txt2);
			}
			return convertView;
		}

		/**
		 * Raising addids and calling notifyDataSetChanged makes the list query getCount again and
		 * bind the new last row, and that binding registers the row's EditTexts.
		 */
		public void addview(int position) {
			addids++;
			notifyDataSetChanged();
		}

		public final class ViewHolder {
			@ViewInject(R.id.edit_txt1)
			EditText edit_txt1;
			@ViewInject(R.id.edit_txt2)
			EditText edit_txt2;
			@ViewInject(R.id.img_adds)
			ImageView img_adds;
		}
	}
}
