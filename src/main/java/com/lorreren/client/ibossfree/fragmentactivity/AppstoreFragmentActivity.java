/*
 * Switches between two app-store pages, recommended and all, inside one container. Each page
 * fragment is created the first time it is selected and after that is only hidden or shown, so its
 * state survives tab switches. Both fragments get the same apks list and the package manager, and
 * onCreate opens the recommended page.
 */
package com.lorreren.client.ibossfree.fragmentactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.appstore.AppStoreApkInfo;
import com.lorreren.client.ibossfree.fragment.AppStoreFragmeAll;
import com.lorreren.client.ibossfree.fragment.AppStoreFragmeRecommended;
import com.lorreren.client.util.BaseFragmentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 应用商店：推荐 / 全部 两个页签
 */
public class AppstoreFragmentActivity extends BaseFragmentActivity {

	@ViewInject(R.id.appstore_tab_recommended)
	private TextView tabRecommended;
	@ViewInject(R.id.appstore_tab_all)
	private TextView tabAll;

	private AppStoreFragmeRecommended recommendedFragment;
	private AppStoreFragmeAll allFragment;
	/**
	 * The same list instance is passed to both fragment constructors.
	 */
	private ArrayList<AppStoreApkInfo> apks = new ArrayList<AppStoreApkInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.appstore_fragment_activity);
		// Must run after setContentView so the injected tab views and click bindings exist.
		// setTabSelection uses tabRecommended and tabAll and would throw if it ran first.
		ViewUtils.inject(this);
		setTabSelection(0);
	}

	@OnClick(R.id.appstore_back)
	public void backViewClick(View v) {
		finish();
	}

	@OnClick(R.id.appstore_tab_recommended)
	public void recommendedViewClick(View v) {
		setTabSelection(0);
	}

	@OnClick(R.id.appstore_tab_all)
	public void allViewClick(View v) {
		setTabSelection(1);
	}

	/**
	 * index 0 selects the recommended page and any other value selects the all page. Existing
	 * fragments are hidden first, then the chosen one is added on first use or shown, the tab
	 * colours swap, and one commit applies it all.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (recommendedFragment != null) {
			transaction.hide(recommendedFragment);
		}
		if (allFragment != null) {
			transaction.hide(allFragment);
		}
		if (index == 0) {
			tabRecommended.setTextColor(Color.parseColor("#2D9CDB"));
			tabAll.setTextColor(Color.parseColor("#666666"));
			if (recommendedFragment == null) {
				recommendedFragment = new AppStoreFragmeRecommended(apks, getPackageManager());
				transaction.add(R.id.appstore_content, recommendedFragment);
			} else {
				transaction.show(recommendedFragment);
			}
		} else {
			tabRecommended.setTextColor(Color.parseColor("#666666"));
			tabAll.setTextColor(Color.parseColor("#2D9CDB"));
			if (allFragment == null) {
				allFragment = new AppStoreFragmeAll(apks, getPackageManager());
				transaction.add(R.id.appstore_content, allFragment);
			} else {
				transaction.show(allFragment);
			}
		}
		transaction.commit();
	}
}
