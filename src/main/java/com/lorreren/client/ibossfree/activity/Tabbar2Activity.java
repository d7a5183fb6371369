/*
 * Card management menu screen. onCreate inflates the layout and lets xUtils bind the views and
 * click handlers. It then reloads the stored BSUser and copies its merchant, store and admin
 * values into the application-wide fields on BaseApplication. Each click handler either closes the
 * screen or starts one of the card screens.
 */
package com.lorreren.client.ibossfree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.card.CardAdministrationActivity;
import com.lorreren.client.ibossfree.activity.card.CardCaptureActivity;
import com.lorreren.client.ibossfree.activity.card.CardMemberManagementActivity;
import com.lorreren.client.ibossfree.activity.card.CreateCardCenterActivity;
import com.lorreren.client.ibossfree.activity.card.GrantCardCenterActivity;
import com.lorreren.client.ibossfree.activity.card.SearchListActivity;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 卡管理
 */
public class Tabbar2Activity extends BaseActivity {

	@ViewInject(R.id.mainlay1)
	private View mainlay1;
	@ViewInject(R.id.mainlay2)
	private View mainlay2;
	@ViewInject(R.id.mainlay3)
	private View mainlay3;
	@ViewInject(R.id.mainlay4)
	private View mainlay4;
	@ViewInject(R.id.mainlay5)
	private View mainlay5;
	@ViewInject(R.id.mainlay6)
	private View mainlay6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.bs_tabbar_2_view);
		// Injection must come after setContentView, because it looks the ids up in the inflated
		// layout. Called earlier, the fields would stay null and no click handler would be bound.
		ViewUtils.inject(this);

		mBSUser = BSUser.getInstance(this);
		// Refreshes the shared BSUser from local storage before its values are copied. Other
		// screens that read BaseApplication.merchantId, storeId or adminName then see what is
		// stored now.
		mBSUser.readLocalProperties(this);
		BaseApplication.merchantId = mBSUser.MerchantId;
		BaseApplication.storeId = mBSUser.storeId;
		BaseApplication.adminName = mBSUser.adminName;
	}

	private BSUser mBSUser;

	@OnClick(R.id.cornertext)
	public void cornerTextClick(View v) {
		// Closes this screen and returns to whatever started it.
		this.finish();
	}
	@OnClick(R.id.btn2_scanImg)
	public void scanImgClick(View v) {
		startActivity(new Intent(Tabbar2Activity.this, CardCaptureActivity.class));
	}

	@OnClick(R.id.btn2_searchImg)
	public void searchImgClick(View v) {
		startActivity(new Intent(Tabbar2Activity.this,
				CardMemberManagementActivity.class));
	}
	@OnClick(R.id.mainlay1)
	public void mainlay1Click(View v) {
		startActivity(new Intent(Tabbar2Activity.this,
				CreateCardCenterActivity.class));
	}

	@OnClick(R.id.mainlay2)
	public void mainlay2Click(View v) {
		startActivity(new Intent(Tabbar2Activity.this,
				GrantCardCenterActivity.class));
	}

	@OnClick(R.id.mainlay3)
	public void mainlay3Click(View v) {
		// Opens the same capture screen as the scan button and as mainlay6.
		startActivity(new Intent(Tabbar2Activity.this,
				CardCaptureActivity.class));
	}
	@OnClick(R.id.mainlay4)
	public void mainlay4Click(View v) {
		startActivity(new Intent(Tabbar2Activity.this,
				CardAdministrationActivity.class));
	}

	/**
	 * Search list screen. The search button at the top opens CardMemberManagementActivity instead.
	 */
	@OnClick(R.id.mainlay5)
	public void mainlay5Click(View v) {
		startActivity(new Intent(Tabbar2Activity.this, SearchListActivity.class));
		
	}
	@OnClick(R.id.mainlay6)
	public void mainlay6Click(View v) {
		startActivity(new Intent(Tabbar2Activity.this,
				CardCaptureActivity.class));
	}
	
}
