/*
 * Offers a second choice of payment method for an order and forwards the amount, initial amount,
 * scan info and total order to the chosen payment screen. Each forward adds the EXTRA value "YES",
 * and the screen keeps itself in a static field so the payment screen it opens can finish it;
 * PayCashActivity does this on submit when that extra is present.
 */
package com.lorreren.client.ibossfree.activity.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.pos.PosOrders;
import com.lorreren.client.ibossfree.entity.pos.SellOK;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PayCenter1Activity extends BaseActivity {
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.money_txt)
	private TextView money_txt;
	/**
	 * Set in onCreate and read by the payment screens so they can finish this one; it keeps
	 * pointing at the last created instance.
	 */
	public static PayCenter1Activity instance;
	public String moneys = null;
	public SellOK so = null;
	public PosOrders.IposTotalOrder pto = null;
	public String InitialAmount = null;
	private BSUser mBSUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.pay2);
		ViewUtils.inject(this);
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		// Values read from local properties are copied into BaseApplication here too, so they are
		// set even if this is the first screen to load them.
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		instance = this;
		moneys = getIntent().getStringExtra("MONEY");
		InitialAmount = getIntent().getStringExtra("INITIALAMOUNT");
		pto = getIntent().getParcelableExtra("POSORDERS");
		so = getIntent().getParcelableExtra("SCANINFOS");
		money_txt.setText("￥ " + moneys);
	}

	/**
	 * Each button handler is bound by the id in its OnClick annotation, not by its method name.
	 */
	@OnClick(R.id.pay_alipay)
	public void payAlipayClick(View v) {
		// A scan gear matching this value opens the variant of the target screen whose class name
		// ends in 2; any other value opens the plain one, with the same extras.
		if (mBSUser.scanGear.equals("urovo")) {
			startActivity(new Intent(this, PayAlipay2Activity.class)
					.putExtra("MONEY", moneys).putExtra("SCANINFOS", so)
					.putExtra("EXTRA", "YES").putExtra("POSORDERS", pto)
					.putExtra("INITIALAMOUNT", InitialAmount));
        } else {
    		startActivity(new Intent(this, PayAlipayActivity.class)
    				.putExtra("MONEY", moneys).putExtra("SCANINFOS", so)
    				.putExtra("EXTRA", "YES").putExtra("POSORDERS", pto)
    				.putExtra("INITIALAMOUNT", InitialAmount));
		}
	}

	@OnClick(R.id.pay_weixin)
	public void payBaiduClick(View v) {
		if (mBSUser.scanGear.equals("urovo")) {
			startActivity(new Intent(this, PayBaidu2Activity.class).putExtra(
					"MONEY", moneys).putExtra("SCANINFOS", so).putExtra("EXTRA",
					"YES").putExtra("POSORDERS", pto).putExtra(
					"INITIALAMOUNT", InitialAmount));
        } else {
    		startActivity(new Intent(this, PayBaiduActivity.class).putExtra(
    				"MONEY", moneys).putExtra("SCANINFOS", so).putExtra("EXTRA",
    				"YES").putExtra("POSORDERS", pto).putExtra(
    				"INITIALAMOUNT", InitialAmount));
		}
	}

	@OnClick(R.id.pay_yuka)
	public void payWeixinClick(View v) {
		if (mBSUser.scanGear.equals("urovo")) {
			startActivity(new Intent(this, PayWeixin2Activity.class).putExtra(
					"MONEY", moneys).putExtra("SCANINFOS", so).putExtra("EXTRA",
					"YES").putExtra("POSORDERS", pto).putExtra(
					"INITIALAMOUNT", InitialAmount));
        } else {
    		startActivity(new Intent(this, PayWeixinActivity.class).putExtra(
    				"MONEY", moneys).putExtra("SCANINFOS", so).putExtra("EXTRA",
    				"YES").putExtra("POSORDERS", pto).putExtra(
    				"INITIALAMOUNT", InitialAmount));
		}
	}

	@OnClick(R.id.pay_xianjin)
	public void payCashClick(View v) {
		// The cash screen is the same for every scan gear, so there is no branch here; "YES" makes
		// it finish this screen on submit.
		startActivity(new Intent(this, PayCashActivity.class).putExtra("MONEY",
				moneys).putExtra("EXTRA", "YES").putExtra(
				"SCANINFOS", so).putExtra("POSORDERS", pto).putExtra(
				"INITIALAMOUNT", InitialAmount));
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}
}
