/*
 * When a broadcast reports a successful login, stores its MerchantId in
 * BaseApplication.merchantId, which both member screens send with every request.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorreren.client.ibossfree.BaseApplication;

public class NumReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String loginstate = intent.getStringExtra("LoginState");
        if ("success".equals(loginstate)) {
            BaseApplication.merchantId = intent.getStringExtra("MerchantId");
        }

    }
}
