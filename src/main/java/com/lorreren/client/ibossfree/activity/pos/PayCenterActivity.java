/*
 * Shows the amount to collect and sends the cashier to the screen for the chosen payment method.
 * onCreate loads the saved user through BSUser, copies its merchant id, store id and admin name
 * into static fields on BaseApplication, and reads the MONEY extra. Each payment click first
 * requires auditStatus "4"; any other value only shows a long toast. Bond, Alipay, Weixin and
 * Baidu each choose their "2" activity when scanGear is "urovo" and the other activity otherwise,
 * while cash has a single screen. Every launch forwards the same MONEY string unchanged.
 */
package com.lorreren.client.ibossfree.activity.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PayCenterActivity extends BaseActivity {

	/**
	 * Public static handle, set in onCreate to the most recently created instance of this screen.
	 */
	public static PayCenterActivity instance;

	@ViewInject(R.id.bw_left_corner)
	private View leftView;

	@ViewInject(R.id.bw_pay_bond)
	private View bw_pay_bond;

	@ViewInject(R.id.money_txt)
	private TextView money_txt;

	/**
	 * Raw MONEY extra, kept as text and never parsed. If the extra is absent it stays null, and
	 * the label shows "￥ null".
	 */
	public String moneys = null;
	/**
	 * Loaded in onCreate. Every click handler reads auditStatus from it, and all but the cash
	 * handler also read scanGear.
	 */
	private BSUser mBSUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pay1);
		ViewUtils.inject(this);

		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(PayCenterActivity.this);
		// Copies these into static application-wide fields, so code elsewhere that reads
		// BaseApplication sees this user's values.
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		BaseApplication.adminName = mBSUser.adminName;

		String f = getIntent().getStringExtra("FORM");
		// Launching with FORM = "OUT" hides the bond payment option. A missing or other value
		// leaves it shown.
		if (StringUtils.isNotEmpty(f) && f.equals("OUT")) {
			bw_pay_bond.setVisibility(View.GONE);
		}

		instance = PayCenterActivity.this;
		loading = new LoadingProcessDialog(PayCenterActivity.this);

		moneys = getIntent().getStringExtra("MONEY");
		// For example, MONEY "12.50" is shown as "￥ 12.50".
		money_txt.setText("￥ " + moneys);

	}

	@OnClick(R.id.bw_pay_bond)
	public void payBondClick(View view) {

		// The permission check uses an exact string match on "4", so no other status value passes.
		if (mBSUser.auditStatus.equals("4")) {
			if (mBSUser.scanGear.equals("urovo")) {
				startActivity(new Intent(this, PayBond2Activity.class).putExtra("MONEY", moneys));
			} else {
				startActivity(new Intent(this, PayBondActivity.class).putExtra("MONEY", moneys));
			}
		} else {
			ToastUtil.showLongMsg("此功能暂时无权限访问");
		}

	}

	@OnClick(R.id.bw_pay_cash)
	public void payCashClick(View view) {

		if (mBSUser.auditStatus.equals("4")) {
			startActivity(new Intent(this, PayCashActivity.class).putExtra("MONEY", moneys));
		} else {
			ToastUtil.showLongMsg("此功能暂时无权限访问");
		}

	}

	@OnClick(R.id.bw_pay_alipay)
	public void payAlipayClick(View view) {

		if (mBSUser.auditStatus.equals("4")) {
			if (mBSUser.scanGear.equals("urovo")) {
				startActivity(new Intent(this, PayAlipay2Activity.class).putExtra("MONEY", moneys));
			} else {
				startActivity(new Intent(this, PayAlipayActivity.class).putExtra("MONEY", moneys));
			}
		} else {
			ToastUtil.showLongMsg("此功能暂时无权限访问");
		}

	}

	@OnClick(R.id.bw_pay_weixin)
	public void payWeixinClick(View view) {

		if (mBSUser.auditStatus.equals("4")) {
			if (mBSUser.scanGear.equals("urovo")) {
				startActivity(new Intent(this, PayWeixin2Activity.class).putExtra("MONEY", moneys));
			} else {
				startActivity(new Intent(this, PayWeixinActivity.class).putExtra("MONEY", moneys));
			}

		} else {
			ToastUtil.showLongMsg("此功能暂时无权限访问");
		}

	}

	@OnClick(R.id.bw_pay_baidu)
	public void payBaiduClick(View view) {

		if (mBSUser.auditStatus.equals("4")) {
			if (mBSUser.scanGear.equals("urovo")) {
				startActivity(new Intent(this, PayBaidu2Activity.class).putExtra("MONEY", moneys));
			} else {
				startActivity(new Intent(this, PayBaiduActivity.class).putExtra("MONEY", moneys));
			}
		} else {
			ToastUtil.showLongMsg("此功能暂时无权限访问");
		}

	}

	@OnClick(R.id.bw_left_corner)
	public void leftViewClick(View view) {
		finish();
	}

}
