/*
 * Coupon menu screen, with the same startup steps as the card menu: bind handlers, reload the
 * stored BSUser and publish its merchant, store and admin values on BaseApplication. The two scan
 * entry points pick their target screen from the stored scanGear value and tag the Intent with an
 * "ONE" extra. Coupon administration is opened from two items, which differ only in that extra.
 */
package com.lorreren.client.ibossfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.coupon.CaptureActivity;
import com.lorreren.client.ibossfree.activity.coupon.CouponTypeActivity;
import com.lorreren.client.ibossfree.activity.coupon.MemberManagementActivity;
import com.lorreren.client.ibossfree.activity.coupon.PayRecordActivity;
import com.lorreren.client.ibossfree.activity.coupon.QuanAdministrationActivity;
import com.lorreren.client.ibossfree.activity.coupon.ScanActivity;
import com.lorreren.client.ibossfree.activity.coupon.UserVoucher;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Tabbar3Activity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.quan_main);
		// No fields are injected here. The call only binds the @OnClick methods to the views in
		// quan_main.
		ViewUtils.inject(this);
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		BaseApplication.adminName = mBSUser.adminName;
	}

	private BSUser mBSUser;

	@OnClick(R.id.cornertext)
	public void cornerTextClick(View v) {
		this.finish();
	}

	@OnClick(R.id.btn2_scanImg)
	public void scanImgClick(View v) {
		// Tabbar4Activity stores scanGear as "urovo" or "camera". Only "urovo" goes to
		// ScanActivity; any other value goes to CaptureActivity. Both branches pass "ONE"="3",
		// while mainlay6 passes "1" to the same pair of screens, so the two entry points differ
		// only by this extra.
		if (mBSUser.scanGear.equals("urovo")) {
			startActivity(new Intent(Tabbar3Activity.this, ScanActivity.class)
					.putExtra("ONE", "3"));
		} else {
			
			startActivity(new Intent(Tabbar3Activity.this,
					CaptureActivity.class).putExtra("ONE", "3"));
		}
	}

	@OnClick(R.id.btn2_searchImg)
	public void searchImgClick(View v) {
		startActivity(new Intent(Tabbar3Activity.this,UserVoucher.class));
	}

	@OnClick(R.id.mainlay1)
	public void mainlay1Click(View v) {
		// Same target as mainlay3, but with "ONE"="n". mainlay3 sends no extra, so this value is
		// the only difference between the two.
		startActivity(new Intent(Tabbar3Activity.this, QuanAdministrationActivity.class).putExtra("ONE", "n"));
	}

	@OnClick(R.id.mainlay2)
	public void mainlay2Click(View v) {
		startActivity(new Intent(Tabbar3Activity.this, CouponTypeActivity.class));
	}

	@OnClick(R.id.mainlay3)
	public void mainlay3Click(View v) {
		 startActivity(new Intent(Tabbar3Activity.this,  QuanAdministrationActivity.class));
	}

	@OnClick(R.id.mainlay4)
	public void mainlay4Click(View v) {
		startActivity(new Intent(Tabbar3Activity.this, PayRecordActivity.class));
	}

	@OnClick(R.id.mainlay5)
	public void mainlay5Click(View v) {
		startActivity(new Intent(Tabbar3Activity.this, MemberManagementActivity.class));
	}
	
	/**
	 * Example: with scanGear "camera", this starts CaptureActivity with "ONE"="1".
	 */
	@OnClick(R.id.mainlay6)
	public void mainlay6Click(View v) {
		if (mBSUser.scanGear.equals("urovo")) {
			startActivity(new Intent(Tabbar3Activity.this, ScanActivity.class)
					.putExtra("ONE", "1"));
		} else {
			startActivity(new Intent(Tabbar3Activity.this,
					CaptureActivity.class).putExtra("ONE", "1"));
		}

	}
}
