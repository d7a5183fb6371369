/*
 * Shows a confirmation screen after staff is added. The corner button and both close buttons end
 * it, and the second close button also closes the staff-add screen.
 */
package com.lorreren.client.ibossfree.activity.imanager;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class StaffAddSuccessActivity extends BaseActivity{
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.save_btn)
	private Button save_btn;
	@ViewInject(R.id.close_btn)
	private Button close_btn;
	
    /** ------------------按钮点击事件管理---------------------- **/
    @OnClick(R.id.app_left_corner)
    public void leftViewClick(View v){
    	finish();
    }
    
    @OnClick(R.id.close_btn)
    public void closeBtnClick(View v) {
    	finish();
    }
    
    @OnClick(R.id.close2_btn)
    public void close2BtnClick(View v) {
    	finish();
    	// Also closes the staff-add screen through its static instance, so the user returns past
    	// both screens.
    	StaffAddActivity.instance.finish();
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.staff_add_success);
		// Binds the annotated fields and click handlers. It must run after setContentView, because
		// the views are looked up in the inflated layout.
		ViewUtils.inject(this);
	}	

}
