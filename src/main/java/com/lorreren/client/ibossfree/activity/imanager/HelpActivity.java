/*
 * Shows a web help page inside a progress web view, with JavaScript, DOM storage, database storage
 * and pinch zoom enabled and the page fitted to the screen width; tapping the top-left corner view
 * closes the activity.
 */
package com.lorreren.client.ibossfree.activity.imanager;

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

public class HelpActivity extends BaseActivity {

	@ViewInject(R.id.app_left_corner)
	private View leftView;
	
	@ViewInject(R.id.webview)
	private ProgressWebView mWebView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.help);
		// Injection must follow setContentView so the annotated views exist in the inflated
		// layout; otherwise mWebView would still be null below.
		ViewUtils.inject(this);
		
		mWebView.setVerticalScrollBarEnabled(true);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		// Zoom stays supported, but without on-screen buttons, so only gestures can zoom.
		webSettings.setBuiltInZoomControls(false);
		
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Together with overview mode, a wide viewport makes a desktop-width page start zoomed out
		// to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		
		mWebView.requestFocus();
		mWebView.loadUrl("http://www.vendor.example/");
		
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}
}
