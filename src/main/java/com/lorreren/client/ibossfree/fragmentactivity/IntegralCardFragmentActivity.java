/*
 * Card detail screen identical to its parent except for the title from getCardTitle.
 */
package com.lorreren.client.ibossfree.fragmentactivity;

/**
 * 积分卡详情：与消费卡详情相同（基本信息、消费记录），只是标题不同。
 */
public class IntegralCardFragmentActivity extends ConsumerCardFragmentActivity {

	@Override
	protected String getCardTitle() {
		return "积分卡详情";
	}

}
