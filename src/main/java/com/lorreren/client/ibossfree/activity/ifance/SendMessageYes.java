/*
 * Shows the outcome of a group message. It reads a Messages parcel from the launching intent and
 * fills in four text views with the fan counts and the message title. The back control closes the
 * screen.
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.Message;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SendMessageYes extends BasesActivity {
	@ViewInject(R.id.card_send_num)
	private TextView card_send_num;
	@ViewInject(R.id.card_send_w_num)
	private TextView card_send_w_num;
	@ViewInject(R.id.card_send_z_num)
	private TextView card_send_z_num;
	@ViewInject(R.id.group_card_name)
	private TextView group_card_name;
	Message.DataPage.Messages datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message_yes);
		// Injection must follow setContentView so the annotated fields can be bound to views in
		// the loaded layout.
		ViewUtils.inject(this);
		
		// The intent must carry this parcel under the key "DATA"; the lines below read it without
		// a null check.
		datas=(Message.DataPage.Messages) getIntent().getParcelableExtra("DATA");
		// The selected total adds both counts, e.g. 3 WeChat plus 2 Alipay fans gives 5. The
		// success and failure lines use only the WeChat counts.
		card_send_num.setText("选择"+(datas.wechatCount+datas.alipayCount)+"粉丝群发");
		group_card_name.setText(datas.title);
		card_send_w_num.setText("成功发送:"+datas.wechatSuccessCount+"粉丝");
		card_send_z_num.setText("发送失败:"+datas.wechatFailCount+"粉丝");
	}

	@OnClick(R.id.fan_Message_back)
	public void backbtnViewClick(View v) {
		finish();
	}
}
