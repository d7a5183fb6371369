/*
 * Form screen for creating or editing an experience coupon: the user enters a name, picks one of
 * three validity modes through three image "radio buttons", fills in a count and a remark, and
 * submits. With no "DATA" Parcelable extra it creates a coupon: okViewClick validates the fields
 * and passes the payload built by send() to DisplayCardActivity. With the extra it edits one:
 * getMessage pre-fills the form and submit runs PubContentTask with the loaded coupon type id.
 * validityMode is written by the three mode handlers and getMessage, and read by okViewClick and
 * send(). pickedTarget sends a picked date through the Handler, the dialog and the listener to the
 * start or end label.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 制作体验劵页面
 */
public class Exerience_Activity extends BaseActivity {
	/**
	 * Set to the live instance in onCreate so MakeSuccessActivity can finish this screen once the
	 * coupon is made; it points at the most recently created instance.
	 */
	public static Exerience_Activity exerience_Activity = null;
	
	@ViewInject(R.id.app_left_corner)
	private View leftView;

	@ViewInject(R.id.exerience_ivTitleName)
	private TextView titleName;

	@ViewInject(R.id.exerience_name_editText)
	private EditText names;

	@ViewInject(R.id.exerience_long)
	private ImageView radioButton1;

	@ViewInject(R.id.exerience_issued)
	private ImageView radioButton2;

	@ViewInject(R.id.exerience_co)
	private ImageView radioButton3;

	/**
	 * mYear, mMonth and mDay hold the date the picker opens on and the last date picked; mMonth is
	 * 0-based as in Calendar, so the shown month is mMonth + 1.
	 */
	private int mYear;

	private int mMonth;

	private int mDay;

	/**
	 * Validity day count, parsed into validityDay only when validityMode is 2.
	 */
	@ViewInject(R.id.exerience_time_editText)
	private EditText day;

	/**
	 * Issue count; on submit it must parse as an int of at least 0, and send() writes it to
	 * initNum.
	 */
	@ViewInject(R.id.exerience_num_editText)
	private EditText num;

	@ViewInject(R.id.exerience_remarks_editText)
	private EditText remarks;

	/**
	 * Start and end labels for mode 3, filled as yyyy-MM-dd by updateDateDisplay or getMessage so
	 * that send() can parse them with Date.valueOf.
	 */
	@ViewInject(R.id.exerience_left_time)
	private TextView left;

	@ViewInject(R.id.exerience_righ_time)
	private TextView righ;

	@ViewInject(R.id.exerience_ok_btn)
	private Button ok;
	
	// 有效期类型（1 ＝ 永久有效 ｜ 2 ＝ 领取多少天有效 ｜ 3 ＝ 选择有效时间范围）
	int validityMode = 0;
	// 着重标志,标准日期选择时间选择器(点什么图标上去的 0 ＝ 默认 ｜ 1 ＝ 左侧 起始时间 ｜ 2 ＝ 右侧 结束时间)
	int pickedTarget = 0;

	/**
	 * Coupon being edited, taken from the "DATA" extra; null means a new coupon, and the title and
	 * okViewClick use that to choose between create and update.
	 */
	Datasdetails.Datas dtats = null;

	public static final String DATEPICKER_TAG1 = "datepicker1";
	public static final String DATEPICKER_TAG2 = "datepicker2";

	/**
	 * 设置日期
	 */
	private static final int DATE_DIALOG_ID = 1;

	/**
	 * 设置时间
	 */
	private static final int TIME_DIALOG_ID = 3;

	/**
	 * 设置日期和时间
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.exvoucher_create);
		ViewUtils.inject(this);
		
		exerience_Activity = this;
		// Defaults to permanent validity with the first icon marked; getMessage may override both
		// when editing, so this must run before it.
		validityMode = 1;
		radioButton1.setImageResource(R.drawable.yes_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.no_icon);
		// The presence of the Parcelable extra alone decides between edit and create.
		if (getIntent().getParcelableExtra("DATA") != null) {
			dtats = getIntent().getParcelableExtra("DATA");
			titleName.setText("修改劵");
			getMessage(dtats);
		}
		// Runs after getMessage while pickedTarget is still 0, so updateDateDisplay writes no
		// label and loaded start and end dates survive; only the picker's starting date becomes
		// today.
		setDateTime();
		if (dtats == null) {
			titleName.setText("制作劵");
		}
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		finish();
	}

	/**
	 * 永久有效点击事件
	 * 
	 * @param v
	 */
	@OnClick(R.id.exerience_long)
	public void longViewClick(View v) {
		// The three icons act as one single-choice group: each handler marks its own icon, clears
		// the other two and sets the matching validityMode.
		radioButton1.setImageResource(R.drawable.yes_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.no_icon);
		validityMode = 1;
	}

	/**
	 * 领取多少天有效期
	 * 
	 * @param v
	 */
	@OnClick(R.id.exerience_issued)
	public void issuedViewClick(View v) {
		radioButton1.setImageResource(R.drawable.no_icon);
		radioButton2.setImageResource(R.drawable.yes_icon);
		radioButton3.setImageResource(R.drawable.no_icon);
		// Mode 2 is the only mode that requires the day field on submit.
		validityMode = 2;
	}

	/**
	 * 选择时间范围
	 * 
	 * @param v
	 */
	@OnClick(R.id.exerience_co)
	public void coViewClick(View v) {
		radioButton1.setImageResource(R.drawable.no_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.yes_icon);
		// Mode 3 requires both date labels to be non-empty on submit.
		validityMode = 3;
	}

	/**
	 * 选择左侧时间
	 * 
	 * @param v
	 */
	@OnClick(R.id.exerience_left_time)
	public void leftTimeViewClick(View v) {
		// The handler runs on a later pass of the main looper, so
		// pickedTarget is already 1 when the picker's result is applied.
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
		pickedTarget = 1;
	}

	/**
	 * 选择右侧时间
	 * 
	 * @param v
	 */
	@OnClick(R.id.exerience_righ_time)
	public void righTimeViewClick(View v) {
		// Same flow as the left label, but pickedTarget 2 sends the picked date to the end label.
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
		pickedTarget = 2;
	}

	/**
	 * Created on the main thread, so showDialog runs on the UI thread after the click handler has
	 * returned.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				// The managed-dialog API calls onCreateDialog only the first time an id is shown,
				// then onPrepareDialog before every showing.
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * 当Activity调用showDialog函数时会触发该函数的调用：
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// Built once from the current fields; later openings get their date from
			// onPrepareDialog.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		// Any other id gives no dialog.
		return null;
	}

	/**
	 * 设置日期 利用当前日期
	 */
	private void setDateTime() {
		// Seeds the picker with today's date from the default calendar.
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
		// Formats yyyy-MM-dd with zero padding; for example mMonth 2 and mDay 5 append "-03-05",
		// while mMonth 10 appends "-11" unpadded. With pickedTarget 0 nothing is written.
		if (pickedTarget == 1) {
			left.setText(new StringBuilder()
					// Month is 0 based so add 1
					.append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
							: (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		} else if (pickedTarget == 2) {
			righ.setText(new StringBuilder()
					// Month is 0 based so add 1
					.append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
							: (mMonth + 1)).append("-")
					.append((mDay < 10) ? "0" + mDay : mDay));
		}

	}

	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the picked date so the next opening starts from it, then updateDateDisplay
			// writes it to the label chosen by pickedTarget.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * 显示dialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * 完成
	 * 
	 * @param v
	 * @throws ParseException
	 */
	@OnClick(R.id.exerience_ok_btn)
	public void okViewClick(View v) throws ParseException {
		// Validation is a chain of nested checks that stops at the first failure with a toast:
		// name, then the mode's own field (days for mode 2, both dates for mode 3, none for mode
		// 1), then count non-empty and at least 0, then remark. Count text that is not an int
		// makes Integer.parseInt throw NumberFormatException.
		if (names.getText().toString().length() > 0) {
			if (validityMode == 2) {
				if (day.getText().toString().length() > 0) {
					if (num.getText().toString().length() > 0) {
						if (Integer.parseInt(num.getText().toString()) >= 0) {
							if (remarks.getText().toString().length() > 0) {
								// New coupon: hands the built payload to DisplayCardActivity with
								// "ST" set to "1"; this branch sends nothing to the server.
								if (dtats == null) {
									Intent intent = new Intent(this,
											DisplayCardActivity.class);
									intent.putExtra("DADAS", send());
									intent.putExtra("ST", "1");
									this.startActivity(intent);
								} else {
									// Editing: only when CoreUtil.IS_ONLINE is set does it run
									// PubContentTask, with the current time in milliseconds as a
									// string, the payload, this activity and the edited coupon's
									// type id. Exceptions thrown while starting the task are
									// logged, not shown.
									if (CoreUtil.IS_ONLINE) {
										try {
											AsyncTaskExecutor.executeConcurrently(
													new PubContentTask(String.valueOf(System.currentTimeMillis()),
														send(),this,dtats.icouponTypeId), "");
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
									} else {
										ToastUtil.showShortMsg("请检查网络！！！");
									}
								}
							} else {
								ToastUtil.showShortMsg("说明不能为空！！");
							}
						} else {
							ToastUtil.showShortMsg("请输入大于等于0的数！！");
						}
					} else {
						ToastUtil.showShortMsg("发券数量不能为空！！");
					}
				} else {
					ToastUtil.showShortMsg("有效日期不能为空！！");
				}
			} else if (validityMode == 3) {
				// Same steps as mode 2, with the start and end labels in place of the day field.
				if (left.getText().toString().length() > 0
						&& righ.getText().toString().length() > 0) {
					if (num.getText().toString().length() > 0) {
						if (Integer.parseInt(num.getText().toString()) >= 0) {
							if (remarks.getText().toString().length() > 0) {
								if (dtats == null) {
									Intent intent = new Intent(this,
											DisplayCardActivity.class);
									intent.putExtra("DADAS", send());
									intent.putExtra("ST", "1");
									this.startActivity(intent);
								} else {
									if (CoreUtil.IS_ONLINE) {
										try {
											AsyncTaskExecutor.executeConcurrently(
													new PubContentTask(String.valueOf(System.currentTimeMillis()),
														send(),this,dtats.icouponTypeId), "");
										} catch (Exception e) {
											LogUtils.e(e.getMessage(), e);
										}
									} else {
										ToastUtil.showShortMsg("请检查网络！！！");
									}
								}
							} else {
								ToastUtil.showShortMsg("说明不能为空！！");
							}
						} else {
							ToastUtil.showShortMsg("请输入大于等于0的数！！");
						}
					} else {
						ToastUtil.showShortMsg("发券数量不能为空！！");
					}
				} else {
					ToastUtil.showShortMsg("请选着正确的有效时间！！");
				}
			} else {
				// Mode 1, or any other value, needs neither days nor dates.
				if (num.getText().toString().length() > 0) {
					if (Integer.parseInt(num.getText().toString()) >= 0) {
						if (remarks.getText().toString().length() > 0) {
							if (dtats == null) {
								Intent intent = new Intent(this,
										DisplayCardActivity.class);
								intent.putExtra("DADAS", send());
								intent.putExtra("ST", "1");
								this.startActivity(intent);
							}else {
								if (CoreUtil.IS_ONLINE) {
									try {
										AsyncTaskExecutor.executeConcurrently(
												new PubContentTask(String.valueOf(System.currentTimeMillis()),
											send(),this,dtats.icouponTypeId), "");
									} catch (Exception e) {
										LogUtils.e(e.getMessage(), e);
									}
								} else {
									ToastUtil.showShortMsg("请检查网络！！！");
								}
							}
						} else {
							ToastUtil.showShortMsg("说明不能为空！！");
						}
					} else {
						ToastUtil.showShortMsg("请输入大于等于0的数！！");
					}
				} else {
					ToastUtil.showShortMsg("发券数量不能为空！！");
				}
			}
		} else {
			ToastUtil.showShortMsg("创建的劵名不能为空！！");
		}
	}

	/**
	 * Builds the request payload from the form. validityMode maps to validityType as 1 to "0", 2
	 * to "1" and 3 to "2", and only the chosen mode's fields are set. Callers validate first,
	 * because the parses here throw on empty or malformed text.
	 */
	private VoucherMessage.Datas send() throws ParseException {
		VoucherMessage.Datas dats = new VoucherMessage.Datas();
		dats.name = names.getText().toString();
		dats.merchantId = BaseApplication.merchantId;
		// Sort "1" marks this coupon kind; MakeSuccessActivity finishes this screen when its
		// "SORT" value is "1".
		dats.sort = "1";
		if (validityMode == 2) {
			dats.validityType = "1";
			dats.validityDay = Integer.parseInt(day.getText().toString());
		} else if (validityMode == 3) {
			dats.validityType = "2";
			// Date.valueOf parses the yyyy-MM-dd label text; text in another form makes it throw
			// IllegalArgumentException.
			dats.validityStartDay = Date.valueOf(left.getText().toString());
			dats.validityEndDay = Date.valueOf(righ.getText().toString());
		} else {
			dats.validityType = "0";
		}
		dats.initNum = Integer.parseInt(num.getText().toString());
		dats.remark = remarks.getText().toString();
		return dats;
	}

	// 获取详细信息填写在页面上
	private void getMessage(Datasdetails.Datas datass) {
		names.setText(datass.name);
		// Reverses send()'s mapping: "1" selects mode 2, "2" selects mode 3 and "0" selects mode
		// 1. Any other type keeps the permanent default that onCreate set.
		if (datass.validityType.equals("1")) {
			radioButton1.setImageResource(R.drawable.no_icon);
			radioButton2.setImageResource(R.drawable.yes_icon);
			radioButton3.setImageResource(R.drawable.no_icon);
			validityMode = 2;
			day.setText(String.valueOf(datass.validityDay));
		} else if (datass.validityType.equals("2")) {
			// java.sql.Date.toString prints yyyy-mm-dd, the same form updateDateDisplay writes, so
			// send() can parse it back unchanged.
			left.setText(String.valueOf(new Date(datass.validityStartDay.getTime())));
			righ.setText(String.valueOf(new Date(datass.validityEndDay.getTime())));
			radioButton1.setImageResource(R.drawable.no_icon);
			radioButton2.setImageResource(R.drawable.no_icon);
			radioButton3.setImageResource(R.drawable.yes_icon);
			validityMode = 3;
		} else if (datass.validityType.equals("0")) {
			radioButton1.setImageResource(R.drawable.yes_icon);
			radioButton2.setImageResource(R.drawable.no_icon);
			radioButton3.setImageResource(R.drawable.no_icon);
			validityMode = 1;
		}
		num.setText(String.valueOf(datass.initNum));
		remarks.setText(datass.remark);
	}

}
