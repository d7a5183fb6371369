/*
 * Picks the first screen at launch from the stored user. With no merchant id it opens login at
 * once and closes. Otherwise it shows the splash layout, copies the merchant and store ids into
 * BaseApplication's static fields, and one second later opens the main screen and closes.
 */
package com.lorreren.client.ibossfree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorreren.client.ibossfree.activity.LoginActivity;
import com.lorreren.client.ibossfree.activity.MainActivity;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.multithread.ThreadUtils;
import com.lorreren.client.util.tools.StringUtils;

public class StartupScreenActivity extends BaseActivity {

	private BSUser mBSUser;
	protected final Handler mHandler = ThreadUtils.getMainThreadHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBSUser = BSUser.getInstance(this);
		mBSUser.readLocalProperties(this);
		// An empty or missing merchant id skips the splash layout entirely, so the login screen
		// appears with no delay.
		if (StringUtils.isEmpty(mBSUser.MerchantId) ) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			setContentView(R.layout.startup_screen);
			// Copied here before the delayed jump, so both ids are set in BaseApplication before
			// MainActivity starts.
			BaseApplication.merchantId = mBSUser.MerchantId;
			BaseApplication.storeId = mBSUser.storeId;
			// Posted on the main-thread handler with a 1000 ms delay. The splash stays visible for
			// about one second before the runnable fires.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(StartupScreenActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			}, 1000);
		}

	}

	@Override
	protected boolean isSlideIn() {
		return false;
	}
}
