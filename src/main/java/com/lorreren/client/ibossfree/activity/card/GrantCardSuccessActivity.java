/*
 * Shows the plain issued-card result: the card number, the type name and, when the card requires
 * real-name, the holder's phone, name and ID number. These values are taken from the CARDDATA
 * Parcelable extra and from string extras. No amount or price is shown. The back button only
 * finishes the activity.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 发卡成功界面
 */
public class GrantCardSuccessActivity extends BaseActivity {

	@ViewInject(R.id.app_left_corner)
	// 返回按钮
	private View leftView;

	@ViewInject(R.id.txt_cardid)
	// 卡号
	private TextView txt_cardid;

	@ViewInject(R.id.txt_cardname)
	// 卡类型
	private TextView txt_cardname;

	@ViewInject(R.id.real_lay)
	// 实名信息
	private LinearLayout real_lay;

	@ViewInject(R.id.txt_phone)
	// 手机
	private TextView txt_phone;

	@ViewInject(R.id.txt_username)
	// 持卡人
	private TextView txt_username;

	@ViewInject(R.id.txt_identitycard)
	// 身份证
	private TextView txt_identitycard;

	// 发卡信息详细数据
	private CardType.Datas ds = null;

	// 手机信息
	private String phone = null;

	// 持卡人
	private String identityName = null;

	// 身份证
	private String identityCard = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_grant_success);
		// Must follow setContentView, since injection looks the views up in the layout set there.
		ViewUtils.inject(this);
		// 将全局开卡点信息恢复
		BaseApplication.ok = false;
		// 接受发卡信息
		ds = getIntent().getParcelableExtra("CARDDATA");
		// The card extra is dereferenced without a check, so every caller has to supply CARDDATA.
		txt_cardid.setText(ds.id);
		txt_cardname.setText(ds.name);
		// Only the values "0" and "1" change visibility; any other value keeps the layout's
		// default.
		if (ds.isRealName.equals("0")) {
			real_lay.setVisibility(View.GONE);
		} // 不要求实名制
		if (ds.isRealName.equals("1")) {
			real_lay.setVisibility(View.VISIBLE);
			// A missing extra yields null, which the TextView displays as empty text.
			phone = getIntent().getStringExtra("phone");
			identityName = getIntent().getStringExtra("identityName");
			identityCard = getIntent().getStringExtra("identityCard");
			txt_phone.setText(phone);
			txt_username.setText(identityName);
			txt_identitycard.setText(identityCard);
		} // 要求实名制，初始化手机，持卡人，身份证
	}

	@OnClick(R.id.app_left_corner)
	// 返回按钮点击事件
	public void titleLeftViewClick(View v) {
		finish();
	}

}
