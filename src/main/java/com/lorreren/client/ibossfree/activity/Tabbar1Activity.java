/*
 * Provides a number pad that builds a payment amount as a string of cent digits and shows it with
 * two decimals. Startup copies merchant, store and admin values from the BSUser local properties
 * into BaseApplication statics, which other screens such as SetBillPreferenceZf read. Each key
 * edits the static buffer sb, and get2Double formats it after every change. Confirm passes the
 * formatted text as MONEY to PayCenterActivity. Because sb is static it outlives the activity, so
 * the left-corner and back exits reset it.
 */
package com.lorreren.client.ibossfree.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.acct.AcquirRecordActivity;
import com.lorreren.client.ibossfree.activity.acct.BillActivity;
import com.lorreren.client.ibossfree.activity.pos.PayCenterActivity;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.toast.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Tabbar1Activity extends BaseActivity {

	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.tv_amount)
	private TextView mtvAmount;
	
	/**
	 * Holds the amount as digits in cents, so "12345" means 123.45. The left-corner and back
	 * exits, and the clear key, replace it with an empty buffer.
	 */
	public static StringBuffer sb = new StringBuffer();
	public String nums = "0.00";
	private BSUser mBSUser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.bs_tabbar_1_view);

		ViewUtils.inject(this);
		mBSUser = BSUser.getInstance(this);
		// Properties must be loaded before the fields are copied into BaseApplication, or the
		// statics would get unread values.
		mBSUser.readLocalProperties(this);
		BaseApplication.merchantId=mBSUser.MerchantId;
		BaseApplication.storeId=mBSUser.storeId;
		BaseApplication.adminName=mBSUser.adminName;
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View view) {
		sb = new StringBuffer();
		mtvAmount.setText("0.00");
		finish();
	}

	@OnClick(R.id.bs_amount)
	public void billViewClick(View view) {
		startActivity(new Intent(this, BillActivity.class));
	}

	@OnClick(R.id.bs_record)
	public void recordViewClick(View view) {
		startActivity(new Intent(this, AcquirRecordActivity.class));
	}

	@OnClick(R.id.num_1)
	public void num1ImgClick(View view) {
		// Caps the amount at eight digits, so the largest amount is 999999.99. A ninth key press
		// is refused with a toast.
		if (sb.length() < 8) {
			sb.append("1");
			mtvAmount.setText(get2Double());
		} else {
			ToastUtil.showShortMsg("金额不能大于八位数字！");
		}
	}

	@OnClick(R.id.num_2)
	public void num2ImgClick(View view) {
		if (sb.length() < 8) {
			sb.append("2");
			mtvAmount.setText(get2Double());
		} else {
			ToastUtil.showShortMsg("金额不能大于八位数字！");
		}
	}

	@OnClick(R.id.num_3)
	public void num3ImgClick(View view) {
		if (sb.length() < 8) {
			sb.append("3");
			mtvAmount.setText(get2Double());
		} else {
			ToastUtil.showShortMsg("金额不能大于八位数字！");
		}
	}

	@OnClick(R.id.num_4)
	public void num4ImgClick(View view) {
		if (sb.length() < 8) {
			sb.append("4");
			mtvAmount.setText(get2Double());
		} else {
			ToastUtil.showShortMsg("金额不能大于八位数字！");
		}
	}

	@OnClick(R.id.num_5)
	public void num5ImgClick(View view) {
		if (sb.length() < 8) {
			sb.append("5");
			mtvAmount.setText(get2Double());
		} else {
			ToastUtil.showShortMsg("金额不能大于八位数字！");
		}
	}

	@OnClick(R.id.num_6)
	public void num6ImgClick(View view) {
		if (sb.length() < 8) {
			sb.append("6");
			mtvAmount.setText(get2Double());
		} else {
			ToastUtil.showShortMsg("金额不能大于八位数字！");
		}
	}

	@OnClick(R.id.num_7)
	public void num7ImgClick(View view) {
		if (sb.length() < 8) {
			sb.append("7");
			mtvAmount.setText(get2Double());
		} else {
			ToastUtil.showShortMsg("金额不能大于八位数字！");
		}
	}

	@OnClick(R.id.num_8)
	public void num8ImgClick(View view) {
		if (sb.length() < 8) {
			sb.append("8");
			mtvAmount.setText(get2Double());
		} else {
			ToastUtil.showShortMsg("金额不能大于八位数字！");
		}
	}

	@OnClick(R.id.num_9)
	public void num9ImgClick(View view) {
		if (sb.length() < 8) {
			sb.append("9");
			mtvAmount.setText(get2Double());
		} else {
			ToastUtil.showShortMsg("金额不能大于八位数字！");
		}
	}

	@OnClick(R.id.num_0)
	public void num0ImgClick(View view) {
		try {
			// Zero is accepted only after a nonzero digit, which blocks leading zeros. For an
			// empty sb, parseDouble("") throws and the catch shows the toast, and "0" parses to 0,
			// which is not above 0.01.
			if (Double.parseDouble(sb.toString())>0.01) {
				if (sb.length() < 8) {
					sb.append("0");
					mtvAmount.setText(get2Double());
				} else {
					ToastUtil.showShortMsg("金额不能大于八位数字！");
				}
			}else{
				ToastUtil.showShortMsg("请输入正确金额！");
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			ToastUtil.showShortMsg("请输入正确金额！");
		}
	}

	@OnClick(R.id.num_00)
	public void numdouble0ImgClick(View view) {
		try {
			if (Double.parseDouble(sb.toString())>0.01) {
				// "00" needs two free places, so the limit is a length below 7. At length 7 it
				// would make 9 digits.
				if (sb.length() < 7) {
					sb.append("00");
					mtvAmount.setText(get2Double());
				} else {
					ToastUtil.showShortMsg("金额不能大于八位数字！");
				}
			}else{
				ToastUtil.showShortMsg("请输入正确金额！");
			}
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
			ToastUtil.showShortMsg("请输入正确金额！");
		}
	}

	@OnClick(R.id.num_backspace1)
	public void backspace1ImgClick(View view) {
		if (sb.length() != 0) {
			// Drops the last digit, so "123" becomes "12" and shows as 0.12.
			sb = new StringBuffer(sb.substring(0, sb.length() - 1));
			mtvAmount.setText(get2Double());
		} else {
			ToastUtil.showShortMsg("请输入金额！");
		}
	}

	@OnClick(R.id.num_xh)
	public void cancelImgClick(View view) {
		if (sb.length() != 0) {
			sb = new StringBuffer();
			mtvAmount.setText("0.00");
		} else {
			ToastUtil.showShortMsg("请输入金额！");
		}
	}

	/**
	 * Length 1 is padded as "0.0d" ("5" gives 0.05), length 2 as "0.dd" ("45" gives 0.45). Three
	 * or more digits get a point before the last two ("12345" gives 123.45), and an empty sb gives
	 * "0.00".
	 */
	@SuppressLint("UseValueOf")
	public static String get2Double() {

		String money = "0.00";
		if (sb.length() != 0) {
			if (sb.length() < 3&&sb.length()<8) {
				if (sb.length() == 1) {
					money = "0.0" + sb;
				} else if (sb.length() == 2) {
					money = "0." + sb;
				}else{
					money = "0.00";
				}
			}else{
				money = sb.substring(0, sb.length() - 2) + "." + sb.substring(sb.length() - 2, sb.length());
			}

		} else if (sb.length() == 8 && sb.length() > 8) {
			money = sb.toString();
		}
		return money;
	}
	//确定进入支付中心
	@OnClick(R.id.num_bs_on)
	public void confirmImgClick(View view) {
		// sb is not cleared here, so the amount is still on the pad when the user returns from the
		// pay screen.
		if (sb.length() != 0) {
			startActivity(new Intent(this, PayCenterActivity.class).putExtra("MONEY", get2Double()));
		} else {
			ToastUtil.showShortMsg("请输入金额！");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Clears the static buffer before leaving, so the next time this screen opens it starts
		// from zero.
		sb = new StringBuffer();
		mtvAmount.setText("0.00");
		super.onBackPressed();
	}
}
