/*
 * Card detail screen identical to its parent except for the title from getCardTitle.
 */
package com.lorreren.client.ibossfree.fragmentactivity;

/**
 * 折扣卡详情：与消费卡详情相同（基本信息、消费记录），只是标题不同。
 */
public class DiscountCardFragmentActivity extends ConsumerCardFragmentActivity {

	@Override
	protected String getCardTitle() {
		return "折扣卡详情";
	}

}
