/*
 * Shows how one group message was sent and claimed, using the Message.DataPage.Messages passed as
 * the "DATA" parcelable extra. A messageType of "2" is shown as a membership card: the two
 * "already used" lines are hidden and claims come from wechatCardCount. Any other type is shown as
 * a coupon, using wechatCouponCount and wechatUseCouponCount. The total sent combines wechatCount
 * and alipayCount, while the Alipay claim and used figures are fixed at 0.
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

public class CardMessageActivity extends BasesActivity{
	@ViewInject(R.id.group_card_name)
	private TextView group_card_name;
	@ViewInject(R.id.card_send_num)
	private TextView card_send_num;
	@ViewInject(R.id.card_send_w_num)
	private TextView card_send_w_num;
	@ViewInject(R.id.card_send_z_num)
	private TextView card_send_z_num;
	@ViewInject(R.id.card_smting)
	private TextView card_smting;
	@ViewInject(R.id.card_purchasing_num)
	private TextView card_purchasing_num;
	@ViewInject(R.id.card_purchasing_w_num)
	private TextView card_purchasing_w_num;
	@ViewInject(R.id.card_purchasing_z_num)
	private TextView card_purchasing_z_num;
	@ViewInject(R.id.card_purchasing_w_num_alreadys)
	private TextView card_purchasing_w_num_already;
	@ViewInject(R.id.card_purchasing_z_num_already)
	private TextView card_purchasing_z_num_already;
	@ViewInject(R.id.ddadm_ivTitleName)
	private TextView ddadm_ivTitleName;
	Message.DataPage.Messages datas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ifance_message_activity);
		ViewUtils.inject(this);
		// The starting intent must carry a DATA extra, since its fields are read below without a
		// null check.
		datas = getIntent().getParcelableExtra("DATA");
		// messageType is compared with "2" twice in onCreate; the first test sets the title and
		// usage lines, the second picks the claim counts.
		if(datas.messageType.equals("2")){	
			card_purchasing_w_num_already.setVisibility(View.GONE);
			card_purchasing_z_num_already.setVisibility(View.GONE);
			card_smting.setText("会员卡领购情况");
			ddadm_ivTitleName.setText("会员卡详情");
		}else{
			card_purchasing_w_num_already.setText("已有"+datas.wechatUseCouponCount+"张使用");
			card_purchasing_z_num_already.setText("已有0张使用");
			card_smting.setText("优惠券领购情况");
			ddadm_ivTitleName.setText("优惠券详情");
		}
		
		group_card_name.setText(datas.title);
		card_send_num.setText("发送粉丝数量:"+(datas.wechatCount+datas.alipayCount));
		card_send_w_num.setText("发送微信粉丝数量:"+datas.wechatCount);
		card_send_z_num.setText("发送支付宝粉丝数量:"+datas.alipayCount);
		if(datas.messageType.equals("2")){		
			card_purchasing_num.setText(datas.wechatCardCount+"粉丝领购该会员卡");
			card_purchasing_w_num.setText("微信粉丝领购"+datas.wechatCardCount);
		}else{
			card_purchasing_num.setText(datas.wechatCouponCount+"粉丝领购该优惠券");
			card_purchasing_w_num.setText("微信粉丝领购"+datas.wechatCouponCount);
		}
		// The Alipay claim line is the same for both message types and never reads from datas.
		card_purchasing_z_num.setText("支付宝粉丝领购0");
	}
	
	/**
	 * The back button on the left of the navigation bar closes the screen.
	 */
	@OnClick(R.id.left_nav_btn)
	public  void backbtnViewClick(View view){
		finish();
	}
}
