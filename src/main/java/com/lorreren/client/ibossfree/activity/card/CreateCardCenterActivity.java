/*
 * Shows four card images and, on a tap, opens a matching submit screen, passing the chosen card
 * type as the string extra "CARDTYPE". xUtils binds the annotated fields and click handlers once
 * the layout is set.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 制卡中心，选择要创建的卡类型
 */
public class CreateCardCenterActivity extends BaseActivity{
	
	@ViewInject(R.id.app_left_corner)
	private View leftView;
	
	@ViewInject(R.id.card1_img)
	private ImageView card1_img;
	
	@ViewInject(R.id.card2_img)
	private ImageView card2_img;
	
	@ViewInject(R.id.card3_img)
	private ImageView card3_img;
	@ViewInject(R.id.card4_img)
	private ImageView card4_img;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_create_center);
		// Must run after setContentView so the annotated ids can be found in the layout; without
		// it the fields stay null and no click handler is bound.
		ViewUtils.inject(this);
	
	}
	
	/**
	 * The back view at the top corner just closes this screen.
	 */
	@OnClick(R.id.app_left_corner)
	public void titleLeftViewClick(View view){
		finish();
	}
	@OnClick(R.id.card1_img)
	public void card1ImgClick(View view){
		startActivity(new Intent(this,CreateCardSubmitActivity.class).putExtra("CARDTYPE", "0"));
	}
	
	@OnClick(R.id.card2_img)
	public void card2ImgClick(View view){
		startActivity(new Intent(this,CreateCardSubmit1Activity.class).putExtra("CARDTYPE", "1"));
	}
	@OnClick(R.id.card3_img)
	public void card3ImgClick(View view){
		// The third image sends "3" and the fourth sends "2", so the extra values do not follow
		// the image order.
		startActivity(new Intent(this,CreateCardSubmit2Activity.class).putExtra("CARDTYPE", "3"));
	}
	@OnClick(R.id.card4_img)
	public void card4ImgClick(View view){
		startActivity(new Intent(this,CreateCardSubmit3Activity.class).putExtra("CARDTYPE", "2"));
	}
}
