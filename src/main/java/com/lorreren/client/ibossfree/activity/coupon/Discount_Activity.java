/*
 * Lets a merchant make or edit a discount coupon with a name, discount ratio, issue count,
 * remarks, optional minimum spend, and one of three validity options chosen by image buttons that
 * behave as a radio group. When a "DATA" extra is present, getMessage prefills the form and the
 * title switches to edit mode. Date fields open a date picker through dateandtimeHandler and the
 * activity's managed dialogs, and onDateSet writes the chosen date into the field that pickTarget
 * names. On submit, okViewClick validates the fields for the chosen option, and send() builds a
 * VoucherMessage.Datas payload. A new coupon's payload opens DisplayCardActivity, while an edited
 * coupon's payload starts PubContentTask.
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

public class Discount_Activity extends BaseActivity {
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static Discount_Activity discount_Activity;
	public static final String DATEPICKER_TAG1 = "datepicker1";
	public static final String DATEPICKER_TAG2 = "datepicker2";
	/**
	 * The message codes SHOW_DATAPICK and SHOW_TIMEPICK go through dateandtimeHandler, which turns
	 * them into the dialog ids DATE_DIALOG_ID and TIME_DIALOG_ID for showDialog. Only
	 * DATE_DIALOG_ID gets a dialog in onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;
	private static final int SHOW_TIMEPICK = 2;
	private static final int SHOW_DATAPICK = 0;
	/**
	 * Date currently offered by the picker; mMonth is zero-based, as in Calendar.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.discount_ivTitleName)
	private TextView titleName;
	@ViewInject(R.id.discount_long)
	private ImageView radioButton1;
	@ViewInject(R.id.discount_issued)
	private ImageView radioButton2;
	@ViewInject(R.id.discount_co)
	private ImageView radioButton3;

	@ViewInject(R.id.discount_time_editText)
	private EditText day;
	@ViewInject(R.id.discount_name_editText)
	private EditText name;
	@ViewInject(R.id.discount_proportion_editText)
	private EditText proportion;
	@ViewInject(R.id.discount_num_editText)
	private EditText num;
	@ViewInject(R.id.discount_remarks_editText)
	private EditText remarks;
	@ViewInject(R.id.discount_number_editText)
	private EditText number;
	/**
	 * selectedType 1, 2 and 3 follow the discount_long, discount_issued and discount_co buttons: 2
	 * needs a day count and 3 needs a start and end date. pickTarget 1 or 2 sends the next picked
	 * date to the left or right field, and 0 sends it to neither.
	 */
	int selectedType = 0;
	int pickTarget = 0;

	@ViewInject(R.id.discount_left_time)
	private TextView left;
	@ViewInject(R.id.discount_righ_time)
	private TextView righ;
	@ViewInject(R.id.submit_btn)
	private Button ok;
	/**
	 * Coupon being edited, taken from the "DATA" extra; null means a new coupon, which decides the
	 * submit path.
	 */
	Datasdetails.Datas dtats;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.coupon_create);
		ViewUtils.inject(this);
		discount_Activity = this;// 保存本activity

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		titleName.setText("制作劵");
		// Option 1 is the default until getMessage applies a stored validity type.
		selectedType = 1;
		radioButton1.setImageResource(R.drawable.yes_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.no_icon);

		if (getIntent().getParcelableExtra("DATA") != null) {
			dtats=getIntent().getParcelableExtra("DATA");
			titleName.setText("修改劵");
			getMessage(dtats);
		}
		// Runs after getMessage and resets the picker to today. pickTarget is still 0 here, so no
		// date field is overwritten, including those getMessage filled.
		setDateTime();
	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		finish();
	}

	@OnClick(R.id.discount_long)
	public void longViewClick(View v) {
		radioButton1.setImageResource(R.drawable.yes_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.no_icon);
		selectedType = 1;
	}

	@OnClick(R.id.discount_issued)
	public void issuedViewClick(View v) {
		radioButton1.setImageResource(R.drawable.no_icon);
		radioButton2.setImageResource(R.drawable.yes_icon);
		radioButton3.setImageResource(R.drawable.no_icon);
		selectedType = 2;
	}

	@OnClick(R.id.discount_co)
	public void coViewClick(View v) {
		radioButton1.setImageResource(R.drawable.no_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.yes_icon);
		selectedType = 3;
	}

	@OnClick(R.id.discount_left_time)
	public void leftTimeViewClick(View v) {
		// sendMessage only queues the message, so pickTarget is set before the dialog appears and
		// before onDateSet reads it.
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
		pickTarget = 1;
	}

	@OnClick(R.id.discount_righ_time)
	public void righTimeViewClick(View v) {
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateandtimeHandler.sendMessage(msg);
		pickTarget = 2;
	}

	private void setDateTime() {

		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);

		mMonth = c.get(Calendar.MONTH);

		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDateDisplay();

	}

	private void updateDateDisplay() {
		// Writes year-month-day with two-digit month and day: mMonth 2 and mDay 5 append "-03-05"
		// to the year. This is the form that Date.valueOf parses in send().
		if (pickTarget == 1) {
			left.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
					.append("-").append((mDay < 10) ? "0" + mDay : mDay));
		} else if (pickTarget == 2) {
			righ.setText(new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
					.append("-").append((mDay < 10) ? "0" + mDay : mDay));
		}
	}

	/**
	 * Created without a Looper, so it binds to the creating thread's looper, which is the main
	 * thread for an activity.
	 */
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

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked date, then updateDateDisplay routes it to the field chosen by
		// pickTarget.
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

		// Builds the date dialog once for DATE_DIALOG_ID, seeded with mYear, mMonth and mDay; any
		// other id yields null.
		switch (id) {

		case DATE_DIALOG_ID:

			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);

		}

		return null;

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// A managed dialog is reused after its first creation, so this resets it to the stored
		// date each time it is shown.
		switch (id) {

		case DATE_DIALOG_ID:

			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);

			break;

		}

	}

	@OnClick(R.id.app_left_corner)
	public void titleLeftView2Click(View v) {
		finish();
	}

	@OnClick(R.id.submit_btn)
	public void okViewClick(View v) throws ParseException {
		//  提交信息
		Intent intent;
		// Common checks come first: the name and ratio must be non-empty, and the ratio must parse
		// to zero or more. Each failure toasts and returns before anything is built or sent.
		if (name.getText().toString().length() > 0) {

			if (proportion.getText().toString().length() > 0) {
				if (Integer.parseInt(proportion.getText().toString()) >= 0) {

				} else {
					ToastUtil.showShortMsg("请输入大于等于0的数！！");
					return;
				}

			} else {
				ToastUtil.showShortMsg("折扣比例不能为空！！");
				return;
			}
		} else {
			ToastUtil.showShortMsg("创建的劵名不能为空！！");
			return;
		}
		// Each branch then checks its own fields (a day count for type 2, both dates for type 3),
		// followed by an issue count of zero or more and non-empty remarks.
		if (selectedType == 2) {
			if (day.getText().toString().length() > 0) {
			} else {
				ToastUtil.showShortMsg("有效日期不能为空！！");
				return;

			}
			if (num.getText().toString().length() > 0) {
				if (Integer.parseInt(num.getText().toString()) >= 0) {

				} else {
					ToastUtil.showShortMsg("请输入大于等于0的数！！");
					return;
				}

			} else {
				ToastUtil.showShortMsg("发券数量不能为空！！");
				return;
			}
			if (remarks.getText().toString().length() > 0) {
			} else {
				ToastUtil.showShortMsg("说明不能为空！！");
				return;
			}
			// A new coupon opens DisplayCardActivity with the payload under "DADAS" and "ST" set
			// to "1". An edited coupon is submitted at once through PubContentTask with its
			// icouponTypeId, but only when online.
			if(dtats==null){
				intent = new Intent(this, DisplayCardActivity.class);
				intent.putExtra("DADAS", send());
				intent.putExtra("ST", "1");
				startActivity(intent);
				
			}else{
				if (CoreUtil.IS_ONLINE) {
					try {
						AsyncTaskExecutor.executeConcurrently(
								new PubContentTask(String.valueOf(System
										.currentTimeMillis()), send(), this,
										dtats.icouponTypeId),
								new String[] { "" });
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					ToastUtil.showShortMsg("请检查网络！！！");
				}
				
			}
		} else if (selectedType == 3) {
			// Both date fields must hold text.
			if (left.getText().toString().length() > 0
					&& righ.getText().toString().length() > 0) {
			} else {
				ToastUtil.showShortMsg("请选着正确的有效时间！！");
				return;
			}
			if (num.getText().toString().length() > 0) {
				if (Integer.parseInt(num.getText().toString()) >= 0) {

				} else {
					ToastUtil.showShortMsg("请输入大于等于0的数！！");
					return;
				}

			} else {
				ToastUtil.showShortMsg("发券数量不能为空！！");
				return;
			}
			if (remarks.getText().toString().length() > 0) {
			} else {
				ToastUtil.showShortMsg("说明不能为空！！");
				return;
			}
			if(dtats==null){
				intent = new Intent(this, DisplayCardActivity.class);
				intent.putExtra("DADAS", send());
				intent.putExtra("ST", "1");
				startActivity(intent);
			}else{
				if (CoreUtil.IS_ONLINE) {
					try {
						AsyncTaskExecutor.executeConcurrently(
								new PubContentTask(String.valueOf(System
										.currentTimeMillis()), send(), this,
										dtats.icouponTypeId),
								new String[] { "" });
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					ToastUtil.showShortMsg("请检查网络！！！");
				}
				
			}
		} else {
			if (num.getText().toString().length() > 0) {
				if (Integer.parseInt(num.getText().toString()) >= 0) {

				} else {
					ToastUtil.showShortMsg("请输入大于等于0的数！！");
					return;
				}

			} else {
				ToastUtil.showShortMsg("发券数量不能为空！！");
				return;
			}
			if (remarks.getText().toString().length() > 0) {
			} else {
				ToastUtil.showShortMsg("说明不能为空！！");
				return;
			}
			if(dtats==null){
				intent = new Intent(this, DisplayCardActivity.class);
				intent.putExtra("DADAS", send());
				intent.putExtra("ST", "1");
				startActivity(intent);
			}else{
				if (CoreUtil.IS_ONLINE) {
					try {
						AsyncTaskExecutor.executeConcurrently(
								new PubContentTask(String.valueOf(System
										.currentTimeMillis()), send(), this,
										dtats.icouponTypeId),
								new String[] { "" });
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else {
					ToastUtil.showShortMsg("请检查网络！！！");
				}
				
			}
		}

	}
/**
 * Builds the request payload from the form. sort is always "3", and selectedType maps to
 * validityType "1" with a day count, "2" with start and end dates parsed by Date.valueOf, or "0"
 * for the default option. It is called only after okViewClick's checks have filled the name,
 * ratio, count and the option's own fields.
 */
private VoucherMessage.Datas send() throws ParseException{
	VoucherMessage.Datas send;// 数据发送
	send=new VoucherMessage.Datas();
	send.name=name.getText().toString();
	send.merchantId=BaseApplication.merchantId;
	send.sort="3";
	if(selectedType==2){
		send.validityType="1";
		send.validityDay=Integer.parseInt(day.getText().toString());
	}else if(selectedType==3){
		send.validityType="2";
		send.validityStartDay=Date.valueOf(left.getText().toString());
		send.validityEndDay=Date.valueOf(righ.getText().toString());
	}else{
		send.validityType="0";
	}
	send.consumeDiscount=Integer.parseInt(proportion.getText().toString());
	if( num.getText().toString()!=null){
		send.initNum=Integer.parseInt(num.getText().toString());
	}
	send.remark=remarks.getText().toString();
	// Minimum spend is optional and stays unset when its field is empty.
	if( number.getText().toString().length()>0){
		send.minConsumeMoney=Double.parseDouble(number.getText().toString());
	}
	return send;
}
/**
 * Prefills the form from an existing coupon and sets selectedType to match its validityType; an
 * unrecognised type keeps the default option 1.
 */
private void getMessage(Datasdetails.Datas datas){
	name.setText(datas.name);//劵卡名
	if(datas.validityType.equals("1")){
		radioButton1.setImageResource(R.drawable.no_icon);
		radioButton2.setImageResource(R.drawable.yes_icon);
		radioButton3.setImageResource(R.drawable.no_icon);
		selectedType = 2;
		day.setText(String.valueOf(datas.validityDay));
		
	}else if(datas.validityType.equals("2")){
		// java.sql.Date prints as year-month-day, the same form send() parses back.
		left.setText(String.valueOf(new Date(datas.validityStartDay.getTime())));
		righ.setText(String.valueOf(new Date(datas.validityEndDay.getTime())));
		radioButton1.setImageResource(R.drawable.no_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.yes_icon);
		selectedType = 3;
	}else if(datas.validityType.equals("0")){
		radioButton1.setImageResource(R.drawable.yes_icon);
		radioButton2.setImageResource(R.drawable.no_icon);
		radioButton3.setImageResource(R.drawable.no_icon);
		selectedType = 1;
	}
	// Count and minimum spend are written only when present, so their fields stay empty instead of
	// showing "null".
	if(datas.initNum!=null){
		num.setText(String.valueOf(datas.initNum));//卡券数量
	}
	remarks.setText(datas.remark);//上架说明
	if(datas.minConsumeMoney!=null){
		number.setText(String.valueOf(datas.minConsumeMoney));//使用条件
	}
	proportion.setText(String.valueOf(datas.consumeDiscount));//折扣比例
}
}
