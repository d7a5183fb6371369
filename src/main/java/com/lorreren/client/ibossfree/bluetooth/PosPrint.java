package com.lorreren.client.ibossfree.bluetooth;

/**
 * Plain holder for the values of one printed receipt; every field is a String, so amounts and
 * times arrive already formatted.
 */
public class PosPrint {
	public String adminName;//经办人姓名
	public String organizeName;//门店名称
	public String payAcct;//付款账户   对现金付款方式要特殊处理 没有-0
	public String incomeAcct;//收款账户
	public String MerchantId;//商家验货码
	public String phone;//手机号
	public String bargainSerialNbr;//交易流水号
	public String bargainCost;//交易总金额
	public String bargainTime;//订单交易时间
	
	public String totalOrderCost;//订单总金额
	public String orderMoney;//代收金额
	public String otherpayType; //已付方式  货到付款付款方式 支付宝  微信  银行卡 + 现金
	public String sendMoney;//应收
}
