/*
 * Form screen for creating a coupon or editing an existing one. onCreate sets the default
 * selection icons and, when the launching intent carries a "DATA" parcelable, fills the form from
 * it through getMessage. Image clicks store the choices in validityMode and backMode, which send()
 * turns into string codes. The two date labels open a shared DatePickerDialog through a Handler,
 * and pickTarget decides which label receives the picked date. Submit runs okViewClick's checks,
 * builds a VoucherMessage.Datas with send(), then either opens DisplayCardActivity for a new
 * coupon or runs PubContentTask for an edited one.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.Datasdetails;
import com.lorreren.client.ibossfree.entity.VoucherMessage;
import com.lorreren.client.ibossfree.tasks.PubContentTask;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.sql.Date;
import java.text.ParseException;
import java.util.Calendar;

public class VoucherActivity extends BaseActivity {

	@ViewInject(R.id.voucher_redo1)
	private ImageView voucherRadio1;
	@ViewInject(R.id.voucher_redo2)
	private ImageView voucherRadio2;
	@ViewInject(R.id.voucher_long)
	private ImageView radioButton1;
	@ViewInject(R.id.voucher_issued)
	private ImageView radioButton2;
	@ViewInject(R.id.voucher_co)
	private ImageView radioButton3;

	/**
	 * Validity choice: 1 is the voucher_long image, 2 is voucher_issued (uses the day-count field)
	 * and 3 is voucher_co (uses the two date labels); send() maps 2 to "1", 3 to "2" and anything
	 * else to "0".
	 */
	int validityMode = 0;
	/**
	 * Return choice: 1 means neither redo image is selected, 2 is voucher_redo1 and 3 is
	 * voucher_redo2; send() maps these to isBack "0", "1" and "2", and getMessage maps them back.
	 */
	int backMode = 1;
	/**
	 * Which label updateDateDisplay writes: 1 the left label, 2 the right one; 0 writes neither,
	 * so the first setDateTime call only loads today into the date fields.
	 */
	int pickTarget = 0;

	@ViewInject(R.id.voucher_left_time)
	private TextView left;
	@ViewInject(R.id.voucher_righ_time)
	private TextView righ;
	@ViewInject(R.id.submit_btn)
	private Button ok;

	@ViewInject(R.id.voucher_outer)
	private TextView outer;
	@ViewInject(R.id.voucher_room)
	private TextView room;
	/**
	 * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog; both must use the
	 * same value for the date picker to appear and be refreshed.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	public static final String DATEPICKER_TAG1 = "datepicker1";
	public static final String DATEPICKER_TAG2 = "datepicker2";
	/**
	 * Date picked last, shared by both labels; mMonth is zero-based as Calendar.MONTH and
	 * DatePicker use, and updateDateDisplay adds 1 when formatting.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.voucher_ivTitleName)
	private TextView titleName;

	@ViewInject(R.id.voucher_time_editText)
	private EditText day;
	@ViewInject(R.id.voucher_num_editText)
	private EditText num;
	@ViewInject(R.id.voucher_name_editText)
	private EditText name;
	@ViewInject(R.id.voucher_remarks_editText)
	private EditText remarks;
	@ViewInject(R.id.voucher_money_editText)
	private EditText money;

	@ViewInject(R.id.voucher_number_editText)
	private EditText number;

	@ViewInject(R.id.voucher_price_editText)
	private EditText proportion;

	DatePickerDialog datePickerDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.vouchers_create);
		ViewUtils.inject(this);
		// Defaults for a new coupon; getMessage below may overwrite both modes and the icons when
		// editing.
		validityMode = 1;
		// Publishes this instance in the static field so it can be reached without a reference
		// passed in.
		voucherActivity = this;
		radioButton1.setImageResource(R.drawable.yes_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.no_icon);
		voucherRadio1.setImageResource(R.drawable.no_icon);
		voucherRadio2.setImageResource(R.drawable.no_icon);
		backMode = 1;
		// A "DATA" extra switches the screen to edit mode. getMessage runs before setDateTime, and
		// because pickTarget is still 0 then, setDateTime does not overwrite the date labels
		// getMessage filled.
		if (getIntent().getParcelableExtra("DATA") != null) {
			dtats = (Datasdetails.Datas) getIntent().getParcelableExtra("DATA");
			titleName.setText("修改卡劵");
			getMessage(dtats);
		}
		setDateTime();
		if (dtats == null) {
			titleName.setText("制作卡劵");
		}
		// The watcher is attached only after getMessage has set the money text; attached earlier,
		// that setText would replace the loaded name with the amount plus "元代金券".
		money.addTextChangedListener(mTextWatcher);

	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(final View v) {
		finish();
	}

	@OnClick(R.id.voucher_left_time)
	public void leftTimeViewClick(final View v) {
		// The handler shows the dialog on a later pass of the main loop, and onDateSet runs only
		// once the user picks, so setting pickTarget after sending still directs the date to the
		// left label.
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
		pickTarget = 1;

	}

	@OnClick(R.id.voucher_righ_time)
	public void righTimeViewClick(final View v) {
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
		pickTarget = 2;
	}

	@OnClick(R.id.voucher_long)
	public void longViewClick(final View v) {
		radioButton1.setImageResource(R.drawable.yes_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.no_icon);
		validityMode = 1;
	}

	@OnClick(R.id.voucher_issued)
	public void issuedViewClick(final View v) {
		radioButton1.setImageResource(R.drawable.no_icon);
		radioButton2.setImageResource(R.drawable.yes_icon);
		radioButton3.setImageResource(R.drawable.no_icon);
		validityMode = 2;
	}

	@OnClick(R.id.voucher_co)
	public void coViewClick(final View v) {
		radioButton1.setImageResource(R.drawable.no_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.yes_icon);
		validityMode = 3;
	}

	@OnClick(R.id.voucher_redo1)
	@SuppressLint("ResourceAsColor")
	public void redo1ViewClick(final View v) {
		voucherRadio1.setImageResource(R.drawable.yes_icon);
		voucherRadio2.setImageResource(R.drawable.no_icon);
		// Selecting this image highlights the room label and turns the outer label black;
		// redo2ViewClick swaps the two colours.
		room.setTextColor(R.color.textss);
		outer.setTextColor(R.color.black);
		backMode = 2;
	}

	@OnClick(R.id.voucher_redo2)
	@SuppressLint("ResourceAsColor")
	public void redo2ViewClick(final View v) {
		voucherRadio1.setImageResource(R.drawable.no_icon);
		voucherRadio2.setImageResource(R.drawable.yes_icon);
		outer.setTextColor(R.color.textss);
		room.setTextColor(R.color.black);
		backMode = 3;
	}

	/**
	 * Routes SHOW_DATAPICK to the managed dialog: the first showDialog call builds it in
	 * onCreateDialog, and later calls reuse it after onPrepareDialog.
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

	/**
	 * Seeds the date fields with today so the picker opens on the current date until the user
	 * picks one.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		// Writes year-MM-dd with zero padding; for mMonth 2 and mDay 7 the text ends in "-03-07",
		// the form Date.valueOf in send() parses.
		if (pickTarget == 1) {
			left.setText(new StringBuilder()
					.append(mYear)
					.append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
					.append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
			
		} else if (pickTarget == 2) {
			righ.setText(new StringBuilder()
					.append(mYear)
					.append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
					.append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		}

	}

	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date and hands it to updateDateDisplay, which writes it to the label
		// chosen by pickTarget.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * 此处为d多个Dialog的控制方法
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than DATE_DIALOG_ID yield null, and the activity then shows nothing for them.
		Dialog dialog = null;
		switch (id) {

		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Name, face value and sale price are required, and the sale price must parse to a value above
	 * 0. A face value or price like "." counts as missing. The minimum spend field only selects
	 * between two identical branches. Mode 2 also needs a day count, and mode 3 needs both date
	 * labels to be non-empty. Then the issue count and remark are required. A new coupon goes to
	 * DisplayCardActivity with "ST" set to "1". An existing one is sent with PubContentTask when
	 * online, keyed by its icouponTypeId.
	 */
	@OnClick(R.id.submit_btn)
	public void okViewClick(final View v) throws ParseException {
		if (name.getText().toString().length() > 0) {
			if (isAmount(money.getText())) {
				if (isAmount(proportion.getText())) {
					// isAmount already passed, so the parse cannot throw here; inputs such as "0"
					// or "-5" reach this message.
					if (Double.parseDouble(proportion.getText().toString()) <= 0) {
						Toast.makeText(this, "售价不能为0", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (number.getText().toString().length() > 0) {
							// Mode 2 stores a day count, so that field must be filled before the
							// issue count and remark are checked.
							if (validityMode == 2) {
								if (day.getText().toString().length() > 0) {
									if (num.getText().toString().length() > 0) {
										if (remarks.getText().toString()
												.length() > 0) {
											// A null dtats means a new coupon; it is previewed in
											// DisplayCardActivity and not sent from this screen.
											if (dtats == null) {
												final Intent pubInfoIntent = new Intent(
														this,
														DisplayCardActivity.class);
												pubInfoIntent.putExtra("DADAS",
														send());
												pubInfoIntent
														.putExtra("ST", "1");
												startActivity(pubInfoIntent);
											} else {
												// The edit path needs the online flag; the task gets
												// a timestamp string, the built data, this activity
												// and the coupon's icouponTypeId. The try also
												// catches exceptions thrown inside send(), which are
												// only logged.
												if (CoreUtil.IS_ONLINE) {
													try {
														AsyncTaskExecutor
																.executeConcurrently(
																		new PubContentTask(
																				String.valueOf(System
																						.currentTimeMillis()),
																				send(),
																				this,
																				dtats.icouponTypeId),
																		"");
													} catch (Exception e) {
														LogUtils.e(e
																.getMessage(), e);
													}
												} else {
													ToastUtil
															.showShortMsg("请检查网络！！！");
												}
											}
										} else {
											ToastUtil
													.showShortMsg("说明不能为空！！");
										}
									} else {
										ToastUtil
												.showShortMsg("发券数量不能为空！！");
									}
								} else {
									ToastUtil.showShortMsg("有效日期不能为空！！");
								}
							} else if (validityMode == 3) {
								// Only emptiness is checked; a new coupon starts with both labels
								// blank since setDateTime writes neither, so the user must pick
								// both dates.
								if (left.getText().toString().length() <= 0
										|| righ.getText().toString().length() <= 0) {
									ToastUtil
											.showShortMsg("请选着正确的有效时间！！");
								} else {
									if (num.getText().toString().length() > 0) {
										if (remarks.getText().toString()
												.length() > 0) {
											if (dtats == null) {
												final Intent pubInfoIntent = new Intent(
														this,
														DisplayCardActivity.class);
												pubInfoIntent.putExtra("DADAS",
														send());
												pubInfoIntent
														.putExtra("ST", "1");
												startActivity(pubInfoIntent);
											} else {
												if (CoreUtil.IS_ONLINE) {
													try {
														AsyncTaskExecutor
																.executeConcurrently(
																		new PubContentTask(
																				String.valueOf(System
																						.currentTimeMillis()),
																				send(),
																				this,
																				dtats.icouponTypeId),
																		"");
													} catch (Exception e) {
														LogUtils.e(e
																.getMessage(), e);
													}
												} else {
													ToastUtil
															.showShortMsg("请检查网络！！！");
												}
											}
										} else {
											ToastUtil
													.showShortMsg("说明不能为空！！");
										}
									} else {
										ToastUtil
												.showShortMsg("发券数量不能为空！！");
									}
								}
							} else {
								// Mode 1 or any other value needs no validity field, so only the
								// issue count and remark are checked.
								if (num.getText().toString().length() > 0) {
									if (remarks.getText().toString().length() > 0) {
										if (dtats == null) {
											final Intent pubInfoIntent = new Intent(
													this,
													DisplayCardActivity.class);
											pubInfoIntent.putExtra("DADAS",
													send());
											pubInfoIntent.putExtra("ST", "1");
											startActivity(pubInfoIntent);
										} else {
											if (CoreUtil.IS_ONLINE) {
												try {
													AsyncTaskExecutor
															.executeConcurrently(
																	new PubContentTask(
																			String.valueOf(System
																					.currentTimeMillis()),
																			send(),
																			this,
																			dtats.icouponTypeId),
																	"");
												} catch (Exception e) {
													LogUtils.e(e.getMessage(), e);
												}
											} else {
												ToastUtil
														.showShortMsg("请检查网络！！！");
											}
										}
									} else {
										ToastUtil.showShortMsg("说明不能为空！！");
									}
								} else {
									ToastUtil.showShortMsg("发券数量不能为空！！");
								}
							}
						} else {
							if (validityMode == 2) {
								if (day.getText().toString().length() > 0) {
									if (num.getText().toString().length() > 0) {
										if (remarks.getText().toString()
												.length() > 0) {
											if (dtats == null) {
												final Intent pubInfoIntent = new Intent(
														this,
														DisplayCardActivity.class);
												pubInfoIntent.putExtra("DADAS",
														send());
												pubInfoIntent
														.putExtra("ST", "1");
												startActivity(pubInfoIntent);
											} else {
												if (CoreUtil.IS_ONLINE) {
													try {
														AsyncTaskExecutor
																.executeConcurrently(
																		new PubContentTask(
																				String.valueOf(System
																						.currentTimeMillis()),
																				send(),
																				this,
																				dtats.icouponTypeId),
																		"");
													} catch (Exception e) {
														LogUtils.e(e
																.getMessage(), e);
													}
												} else {
													ToastUtil
															.showShortMsg("请检查网络！！！");
												}
											}
										} else {
											ToastUtil
													.showShortMsg("说明不能为空！！");
										}
									} else {
										ToastUtil
												.showShortMsg("发券数量不能为空！！");
									}
								} else {
									ToastUtil.showShortMsg("有效日期不能为空！！");
								}
							} else if (validityMode == 3) {
								if (left.getText().toString().length() <= 0
										|| righ.getText().toString().length() <= 0) {
									ToastUtil
											.showShortMsg("请选着正确的有效时间！！");
								} else {
									if (num.getText().toString().length() > 0) {
										if (remarks.getText().toString()
												.length() > 0) {
											if (dtats == null) {
												final Intent pubInfoIntent = new Intent(
														this,
														DisplayCardActivity.class);
												pubInfoIntent.putExtra("DADAS",
														send());
												pubInfoIntent
														.putExtra("ST", "1");
												startActivity(pubInfoIntent);
											} else {
												if (CoreUtil.IS_ONLINE) {
													try {
														AsyncTaskExecutor
																.executeConcurrently(
																		new PubContentTask(
																				String.valueOf(System
																						.currentTimeMillis()),
																				send(),
																				this,
																				dtats.icouponTypeId),
																		"");
													} catch (Exception e) {
														LogUtils.e(e
																.getMessage(), e);
													}
												} else {
													ToastUtil
															.showShortMsg("请检查网络！！！");
												}
											}
										} else {
											ToastUtil
													.showShortMsg("说明不能为空！！");
										}
									} else {
										ToastUtil
												.showShortMsg("发券数量不能为空！！");
									}
								}
							} else {
								if (num.getText().toString().length() > 0) {
									if (remarks.getText().toString().length() > 0) {
										if (dtats == null) {
											final Intent pubInfoIntent = new Intent(
													this,
													DisplayCardActivity.class);
											pubInfoIntent.putExtra("DADAS",
													send());
											pubInfoIntent.putExtra("ST", "1");
											startActivity(pubInfoIntent);
										} else {
											if (CoreUtil.IS_ONLINE) {
												try {
													AsyncTaskExecutor
															.executeConcurrently(
																	new PubContentTask(
																			String.valueOf(System
																					.currentTimeMillis()),
																			send(),
																			this,
																			dtats.icouponTypeId),
																	"");
												} catch (Exception e) {
													LogUtils.e(e.getMessage(), e);
												}
											} else {
												ToastUtil
														.showShortMsg("请检查网络！！！");
											}
										}
									} else {
										ToastUtil.showShortMsg("说明不能为空！！");
									}
								} else {
									ToastUtil.showShortMsg("发券数量不能为空！！");
								}
							}
						}
					}
				} else {
					ToastUtil.showShortMsg("售价不能为空！！");
				}
			} else {
				ToastUtil.showShortMsg("面值金额不能为空！！");
			}
		} else {
			ToastUtil.showShortMsg("创建的劵名不能为空！！");
		}
	}

	/**
	 * Coupon loaded from the "DATA" extra in edit mode; null while creating, which also decides
	 * the title and the submit path.
	 */
	Datasdetails.Datas dtats;

	/**
	 * Copies the form into a VoucherMessage.Datas; merchantId comes from BaseApplication and sort
	 * is always "2".
	 */
	private VoucherMessage.Datas send() throws ParseException {
		VoucherMessage.Datas s = new com.lorreren.client.ibossfree.entity.VoucherMessage.Datas();
		s.name = name.getText().toString();
		s.merchantId = BaseApplication.merchantId;
		s.sort = "2";
		if (validityMode == 2) {
			s.validityType = "1";
			// Integer.parseInt throws NumberFormatException for text that is not a whole number,
			// such as "1.5"; okViewClick only checks that the field is not empty.
			s.validityDay = Integer.parseInt(day.getText().toString());
		} else if (validityMode == 3) {
			s.validityType = "2";
			// Date.valueOf accepts yyyy-[m]m-[d]d and throws IllegalArgumentException otherwise;
			// updateDateDisplay and getMessage both write that form.
			s.validityStartDay = Date.valueOf(left.getText().toString());
			s.validityEndDay = Date.valueOf(righ.getText().toString());
		} else {
			s.validityType = "0";
		}
		if (backMode == 2) {
			s.isBack = "1";
		} else if (backMode == 3) {
			s.isBack = "2";
		} else {
			s.isBack = "0";
		}
		// Both amounts passed isAmount in okViewClick, so these parses succeed when reached from
		// there.
		s.initMoney = Double.parseDouble(money.getText().toString());
		s.saleMoney = Double.parseDouble(proportion.getText().toString());
		if (num.getText().toString() != null) {
			// Same rule as the day count: okViewClick checks only that the issue count is not
			// empty, and non-integer text makes parseInt throw.
			s.initNum = Integer.parseInt(num.getText().toString());
		}
		s.remark = remarks.getText().toString();
		// Minimum spend is optional and is left unset when the field holds no number.
		if (isAmount(number.getText())) {
			s.minConsumeMoney = Double.parseDouble(number.getText().toString());
		}
		return s;
	}

	public static VoucherActivity voucherActivity;

	/**
	 * Fills the form from a loaded coupon, mapping validityType "1", "2" and "0" to modes 2, 3 and
	 * 1 and isBack "1" and "2" to modes 2 and 3; other codes keep the icons set in onCreate.
	 */
	private void getMessage(Datasdetails.Datas data) {
		name.setText(data.name);
		if (data.validityType.equals("1")) {
			radioButton1.setImageResource(R.drawable.no_icon);
			radioButton2.setImageResource(R.drawable.yes_icon);
			radioButton3.setImageResource(R.drawable.no_icon);
			validityMode = 2;
			day.setText(String.valueOf(data.validityDay));
		} else if (data.validityType.equals("2")) {
			// java.sql.Date.toString gives yyyy-mm-dd, so the labels hold the form send() parses
			// back with Date.valueOf.
			left.setText(String.valueOf(new Date(data.validityStartDay.getTime())));
			righ.setText(String.valueOf(new Date(data.validityEndDay.getTime())));
			radioButton1.setImageResource(R.drawable.no_icon);
			radioButton2.setImageResource(R.drawable.no_icon);
			radioButton3.setImageResource(R.drawable.yes_icon);
			validityMode = 3;
		} else if (data.validityType.equals("0")) {
			radioButton1.setImageResource(R.drawable.yes_icon);
			radioButton2.setImageResource(R.drawable.no_icon);
			radioButton3.setImageResource(R.drawable.no_icon);
			validityMode = 1;
		}

		// initNum and minConsumeMoney are boxed and may be null, in which case their fields stay
		// empty.
		if (data.initNum != null) {
			num.setText(String.valueOf(data.initNum));
		}
		if (data.isBack.equals("1")) {
			voucherRadio1.setImageResource(R.drawable.yes_icon);
			voucherRadio2.setImageResource(R.drawable.no_icon);
			backMode = 2;
		} else if (data.isBack.equals("2")) {
			voucherRadio1.setImageResource(R.drawable.no_icon);
			voucherRadio2.setImageResource(R.drawable.yes_icon);
			backMode = 3;
		} else {
			// Neither redo icon is changed here, so both stay at the no_icon set in onCreate.
			backMode = 1;
		}
		remarks.setText(data.remark);
		// Doubles are shown with a decimal part, so an amount of 50 appears as "50.0".
		money.setText(String.valueOf(data.initMoney));

		if (data.minConsumeMoney != null) {
			number.setText(String.valueOf(data.minConsumeMoney));
		}
		proportion.setText(String.valueOf(data.saleMoney));
	}

	/** Whether the text reads as an amount; an empty field or a lone "." does not. */
	private static boolean isAmount(CharSequence s) {
		try {
			Double.parseDouble(s.toString());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Ties the money field to the coupon name and caps the money text at 8 characters.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the text as it stood before the edit for the length check in afterTextChanged.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The amount drives the coupon name. For example, "50" becomes "50.0元代金券", since the
			// double is formatted with a decimal part. Text that does not parse, such as a lone
			// ".", clears the name as an empty field does.
			if (!isAmount(s)) {
				name.setText(null);
			} else {
				double l = Double.parseDouble(String.valueOf(s));
				// Concatenating the double gives, for input "12.5", the name "12.5元代金券".
				name.setText(l + "元代金券");
			}
		}

		public void afterTextChanged(Editable s) {
			// When the text exceeds 8 characters, the range from the character just before the
			// cursor to the selection end is deleted. The text is then set back and the cursor
			// restored to its old start, and that setText runs onTextChanged again, so the name
			// follows the shortened amount.
			editStart = money.getSelectionStart();
			editEnd = money.getSelectionEnd();
			if (temp.length() > 8) {
				if (temp.length() == 0) {
					money.setText(null);
				} else {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					money.setText(s);
					money.setSelection(tempSelection);
				}
			}
		}
	};
}
