/*
 * Entry screen of the coupon module. Its three click handlers open Exerience_Activity,
 * VoucherActivity or Discount_Activity, and its back view closes it.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 类说明：电子券模块主界面Active
 */
public class CouponTypeActivity extends BaseActivity {

    @ViewInject(R.id.app_left_corner) private View leftView;
    /**
     * Static reference set in onCreate so that other classes can reach this instance; it holds the
     * most recently created one.
     */
    public static CouponTypeActivity couponTypeActivity;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.coupon_type);
        ViewUtils.inject(this);
        couponTypeActivity = this;
    }

    @OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View view) {
        finish();
    }

    /**
     * Each of these handlers starts its screen on top of this one, which stays in the back stack
     * until the back view is clicked.
     */
    @OnClick(R.id.experience_come)
    public void experienceViewClick(View view) {
        startActivity(new Intent(this,Exerience_Activity.class));
    }

    @OnClick(R.id.voucher_come)
    public void voucherViewClick(View view) {
        startActivity(new Intent(this,VoucherActivity.class));
    }

    @OnClick(R.id.discount_come)
    public void discountViewClick(View view) {
        startActivity(new Intent(this,Discount_Activity.class));
    }
}
