/*
 * Base for plain activities. onCreate sets up ToastUtil with the application context and plays the
 * slide-in, onResume refreshes CoreUtil.IS_ONLINE, finish plays the reverse slide, and onDestroy
 * dismisses a loading dialog that is still showing. Subclasses turn both animations off by
 * overriding isSlideIn.
 */
package com.lorreren.client.util;

import android.app.Activity;
import android.os.Bundle;

import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;

/**
 * 所有界面的基类：进出界面的滑动动画、网络状态、加载框
 */
public class BaseActivity extends Activity {

	/** 加载框，由子类创建和显示 */
	protected LoadingProcessDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToastUtil.init(getApplicationContext());
		if (isSlideIn()) {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到界面时刷新网络状态（例如从网络设置返回）
		CoreUtil.IS_ONLINE = NetworkHttpUtils.isNetworkAvailable(this);
	}

	@Override
	public void finish() {
		// overridePendingTransition must follow super.finish so that the exit animation applies to
		// this closing transition.
		super.finish();
		if (isSlideIn()) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	protected void onDestroy() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 是否使用滑动进出动画，子类可返回false关闭
	 */
	protected boolean isSlideIn() {
		return true;
	}
}
