/*
 * Help screen that loads the bundled page questions.html into a ProgressWebView with JavaScript,
 * DOM storage and database storage enabled; the title's back view only finishes the activity.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.browser.ProgressWebView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 帮助页面
 */
public class HelpActivity extends BaseActivity {

	// 标题左侧返回按钮
	@ViewInject(R.id.app_left_corner)
	private View leftView;

	@ViewInject(R.id.webview)
	private ProgressWebView mWebView;

	/**
	 * Silences lint's warning about the setJavaScriptEnabled(true) call below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.help);
		ViewUtils.inject(this);

		mWebView.setVerticalScrollBarEnabled(true);
		WebSettings webSettings = mWebView.getSettings();
		// 设置WebView属性，能够执行JavaScript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// Pinch zoom stays supported while the on-screen zoom buttons are hidden.
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Together with setLoadWithOverviewMode below, the page is laid out at its viewport width
		// and scaled out to fit the screen.
		webSettings.setUseWideViewPort(true);
		// 缩放至屏幕的大小
		webSettings.setLoadWithOverviewMode(true);
		// 开启 DOM storage API 功能
		webSettings.setDomStorageEnabled(true);
		// 开启 database storage API 功能
		webSettings.setDatabaseEnabled(true);
		// 禁止默认弹出功能
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		// 让WebView能够响应触摸事件
		mWebView.requestFocus();
		// The android_asset path reads from the APK's assets, so the page loads without a network
		// connection.
		mWebView.loadUrl("file:///android_asset/questions.html");
	}

	/**
	 * 返回
	 */
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}

}
