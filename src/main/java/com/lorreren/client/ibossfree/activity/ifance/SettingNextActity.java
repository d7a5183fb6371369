/*
 * Shows a fixed settings page whose only handled action is the back control, which finishes the
 * activity.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.os.Bundle;
import android.view.View;

import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingNextActity extends BasesActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_next_activity);
		// Injection runs after setContentView so the OnClick binding can find the back view in
		// this layout.
		ViewUtils.inject(this);
	}

	@OnClick(R.id.setting_next_break)
	public void breakViewClick(View v) {
		finish();
	}

}
