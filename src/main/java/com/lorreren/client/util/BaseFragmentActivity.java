/*
 * Gives FragmentActivity screens the same lifecycle behaviour as BaseActivity. onCreate sets the
 * toast context and plays the slide-in, every onResume refreshes the online flag, finish plays the
 * reverse slide, and a showing loading dialog is dismissed before the activity is destroyed.
 */
package com.lorreren.client.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorreren.client.util.dialog.LoadingProcessDialog;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;

/**
 * 带Fragment界面的基类，与BaseActivity相同：滑动动画、网络状态、加载框
 */
public class BaseFragmentActivity extends FragmentActivity {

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
		CoreUtil.IS_ONLINE = NetworkHttpUtils.isNetworkAvailable(this);
	}

	@Override
	public void finish() {
		super.finish();
		if (isSlideIn()) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog from outliving its window, which
		// would leak it.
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
