/*
 * Shows the layout fans_z_message_activity and binds its views through xUtils injection. No data
 * is loaded in the shown code, so each view keeps the text from its layout.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FansZMessageActivity extends BasesActivity {

	@ViewInject(R.id.fans_message_hote)
	private ImageView fans_message_hote;
	@ViewInject(R.id.fans_z_message_name)
	private TextView fans_z_message_name;//	模板化认证用户备注信息
	@ViewInject(R.id.fans_z_message_user)
	private TextView fans_z_message_user;//	模板化认证用户昵称信息
	@ViewInject(R.id.fans_z_message_realname)
	private TextView fans_z_message_realname;//	模板化认证用户真实名称
	/**
	 * These fields bind the fans_w_message_* IDs, so this layout must define them.
	 */
	@ViewInject(R.id.fans_w_message_language)
	private TextView fans_w_message_language;//	模板化认证用户语言信息
	@ViewInject(R.id.fans_w_message_group)
	private TextView fans_w_message_group;//	模板化认证用户分组信息
	@ViewInject(R.id.fans_w_message_city)
	private TextView fans_w_message_city;//	模板化认证用户城市信息
	@ViewInject(R.id.fans_w_message_time)
	private TextView fans_w_message_time;//	模板化认证用户关注时间
	@ViewInject(R.id.fans_w_message_phone)
	private TextView fans_w_message_phone;//	模板化认证用户手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_z_message_activity);
		// Injection has to come after setContentView so the annotated IDs resolve in the inflated
		// layout.
		ViewUtils.inject(this);
	}


}
