/*
 * Result screen shown after a coupon is made. Each of its three buttons closes screens of the
 * creation flow through their static instance fields, then closes itself. The "SORT" extra picks
 * which form screen to close: "3" closes Discount_Activity, "1" Exerience_Activity and "2"
 * VoucherActivity.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 优惠劵制作成功页面
 */
public class MakeSuccessActivity extends BaseActivity {

	@ViewInject(R.id.back_btn)
	private Button breakHome;

	// 标题左侧返回按钮
	@ViewInject(R.id.app_left_corner)
	private View leftView;

	@ViewInject(R.id.submit_btn)
	private Button administration;

	String sort;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.coupon_create_result);
		ViewUtils.inject(this);
		// Must be set by the caller; every handler calls equals on it, so a missing extra makes
		// them throw NullPointerException.
		sort = getIntent().getStringExtra("SORT");
	}

	/**
	 * 完成
	 * 
	 * @param v
	 */
	@OnClick(R.id.submit_btn)
	public void administrationViewClick(View v) {
		// Finishes CouponTypeActivity as well as the form and DisplayCardActivity, so each screen
		// of the flow closes.
		CouponTypeActivity.couponTypeActivity.finish();
		if (sort.equals("3")) {
			Discount_Activity.discount_Activity.finish();
		}
		if (sort.equals("1")) {
			Exerience_Activity.exerience_Activity.finish();
		}
		if (sort.equals("2")) {
			VoucherActivity.voucherActivity.finish();
		}
		DisplayCardActivity.displayCardActivity.finish();
		finish();

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View v) {
		// Unlike the other two handlers, this one leaves CouponTypeActivity open.
		if (sort.equals("3")) {
			Discount_Activity.discount_Activity.finish();
		}
		if (sort.equals("1")) {
			Exerience_Activity.exerience_Activity.finish();
		}
		if (sort.equals("2")) {
			VoucherActivity.voucherActivity.finish();
		}
		DisplayCardActivity.displayCardActivity.finish();
		finish();
	}

	/**
	 * 返回优惠劵管理页面
	 * 
	 * @param v
	 */
	@OnClick(R.id.back_btn)
	public void breakViewClick(View v) {
		CouponTypeActivity.couponTypeActivity.finish();
		if (sort.equals("3")) {
			Discount_Activity.discount_Activity.finish();
		}
		if (sort.equals("1")) {
			Exerience_Activity.exerience_Activity.finish();
		}
		if (sort.equals("2")) {
			VoucherActivity.voucherActivity.finish();
		}
		DisplayCardActivity.displayCardActivity.finish();
		// Opens QuanAdministrationActivity before this screen finishes.
		Intent intent = new Intent(this, QuanAdministrationActivity.class);
		startActivity(intent);
		finish();

	}
}
