/*
 * Hosts a four-tab screen whose content area swaps between fragments as the tab icons are pressed.
 * onCreate loads the layout, exposes the instance through the static field, starts the push
 * service, runs the update check, looks up the four tab icons and then opens tab 1. Each tab
 * change resets every icon to its off drawable and hides any fragment built earlier. It then
 * creates a new fragment for the chosen tab and puts it into the content container, all in one
 * transaction.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.util.update.UpdateUtils;
import com.igexin.sdk.PushManager;

public class MainWeixinI extends BasesActivity {
	private ActionBar actionBar;
	private ImageView mContactsBtn;
	private ImageView mMessageBtn;
	private ImageView mNewBtn;
	private ImageView mSettingBtn;

	private FunsActivity funsActivity;
	private IfansTalkActivity ifansTalkActivity;
	private CountActivity countActivity;
	private SetingActivity setingActivity;

	private FragmentManager fragmentManager;
	private BaseApplication myApplication;
	public ProgressDialog pd;
	
	/**
	 * Assigned in onCreate, so it holds the most recently created instance.
	 */
	public static MainWeixinI ints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_weixinss);
		ints = this;
		actionBar = getActionBar();
		fragmentManager = getFragmentManager();
		myApplication = (BaseApplication) getApplication();
		PushManager.getInstance().initialize(this.getApplicationContext());
		UpdateUtils.check(MainWeixinI.this);
		init();
		// init must run first because setTabSelection calls methods on the icon fields, which are
		// null until then.
		setTabSelection(1);
	}

	/**
	 * Maps the clicked view id to a tab index; any id other than the three listed falls through to
	 * tab 3, the settings tab.
	 */
	public void onAction(View view) {
		switch (view.getId()) {
		case R.id.message_layout:
			setTabSelection(1);
			break;
		case R.id.contacts_layout:
			setTabSelection(0);
			break;
		case R.id.news_layout:
			setTabSelection(2);
			break;
		default:
			setTabSelection(3);
		}
	}

	private void init() {
		mContactsBtn = (ImageView) findViewById(R.id.contacts_image);
		mMessageBtn = (ImageView) findViewById(R.id.message_image);
		mNewBtn = (ImageView) findViewById(R.id.news_image);
		mSettingBtn = (ImageView) findViewById(R.id.setting_image);
	}

	/**
	 * Indexes 0 to 2 choose a specific tab, and every other value, including negatives, selects
	 * settings.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			mContactsBtn.setImageDrawable(getResources().getDrawable(R.drawable.ifans_02_on));
			// A fresh fragment is built on every selection, so returning to a tab does not reuse
			// its earlier instance.
			ifansTalkActivity = new IfansTalkActivity(imageLoader, options, animateFirstListener);
			// replace removes whatever fragment currently sits in the content container before
			// adding this one.
			transaction.replace(R.id.content, ifansTalkActivity);
			break;
		case 1:
			mMessageBtn.setImageDrawable(getResources().getDrawable(R.drawable.ifans_01_on));
			funsActivity = new FunsActivity(imageLoader, options, animateFirstListener);
			transaction.replace(R.id.content, funsActivity);
			break;
		case 2:
			mNewBtn.setImageDrawable(getResources().getDrawable(R.drawable.ifans_03_on));
			countActivity = new CountActivity();
			transaction.replace(R.id.content, countActivity);
			break;
		default:
			mSettingBtn.setImageDrawable(getResources().getDrawable(R.drawable.ifans_04_on));
			setingActivity = new SetingActivity();
			transaction.replace(R.id.content, setingActivity);
			break;
		}
		// The hide and replace steps only take effect once this commit is executed.
		transaction.commit();
	}

	/**
	 * Resetting all four icons first leaves only the selected tab showing its on drawable.
	 */
	private void clearSelection() {
		mContactsBtn.setImageDrawable(getResources().getDrawable(R.drawable.ifans_02));
		mMessageBtn.setImageDrawable(getResources().getDrawable(R.drawable.ifans_01));
		mNewBtn.setImageDrawable(getResources().getDrawable(R.drawable.ifans_03));
		mSettingBtn.setImageDrawable(getResources().getDrawable(R.drawable.ifans_04));
	}

	/**
	 * Each field stays null until its tab is chosen once, hence the checks before hiding.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (ifansTalkActivity != null) {
			transaction.hide(ifansTalkActivity);
		}
		if (funsActivity != null) {
			transaction.hide(funsActivity);
		}

		if (countActivity != null) {
			transaction.hide(countActivity);
		}

		if (setingActivity != null) {
			transaction.hide(setingActivity);
		}
	}

	private long mBackTime = -1;
	private static final long DIFF_DEFAULT_BACK_TIME = 2000;


}
