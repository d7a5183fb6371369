/*
 * Shows the registration-success screen, where both the title-bar back action and the login button
 * end the registration flow. Each one finishes SetPasswordActivity, VerifyActivity and
 * RegisterActivity through their static references, each null-checked, and then finishes itself.
 */
package com.lorreren.client.ibossfree.activity;

import android.os.Bundle;
import android.view.View;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册成功页面
 *
 */
public class RegisterSuccessActivity extends BaseActivity {
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.register_success);
		ViewUtils.inject(this);
		
	}
	//标题左栏点击
	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v){
		// Each static reference is checked so an unset one is skipped instead of throwing.
		if (SetPasswordActivity.setPasswordActivity != null) SetPasswordActivity.setPasswordActivity.finish();
		if (VerifyActivity.verifyActivity != null) VerifyActivity.verifyActivity.finish();
		if (RegisterActivity.instance != null) RegisterActivity.instance.finish();
		finish();
	}
	//登录按钮
	@OnClick(R.id.anguo_login)
	public void loginViewClick(View v){
		// Same closing sequence as the back action, leaving whatever activity sits below
		// RegisterActivity in the task.
		if (SetPasswordActivity.setPasswordActivity != null) SetPasswordActivity.setPasswordActivity.finish();
		if (VerifyActivity.verifyActivity != null) VerifyActivity.verifyActivity.finish();
		if (RegisterActivity.instance != null) RegisterActivity.instance.finish();
		finish();
	}

}
