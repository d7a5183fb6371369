/*
 * A fragment, despite its name, that inflates the settings layout, binds its click handler with
 * xUtils and opens SettingNextActity when the next button is tapped.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorreren.client.ibossfree.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @description 微信设置主界面
 */
public class SetingActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment is not placed in a layout, so it creates no view.
		if (container == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.ifance_seting_fragment, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@OnClick(R.id.seting_next)
	public void nextViewClick(View v) {
		startActivity(new Intent(getActivity(), SettingNextActity.class));
	}
}
