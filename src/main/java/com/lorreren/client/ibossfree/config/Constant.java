/*
 * Groups string codes used across the app for paging, fan type, pay type, discount, group sending,
 * sender, read state, last and deleted flags, message type and sex. It also holds mutable static
 * fields for the current card, voucher, type and a counter.
 */
package com.lorreren.client.ibossfree.config;

import com.lorreren.client.ibossfree.entity.VoucherMessage;
import com.lorreren.client.ibossfree.entity.card.CardType;

/**
 * 
 * 自定义常量
 *
 */
public class Constant {
	
	
	/**
	 * Kept as a String, like every other code here.
	 */
	public static final String PAGESIZE = "10";// 分页每页显示数据数
	
	//店铺的粉丝类型
	public static final String FANS_TYPE_WECHAT = "0";
	public static final String FANS_TYPE_ALIPAY = "1";
	
	public static final String PAYTYPE0 = "0";// 优惠包现付
	public static final String PAYTYPE1 = "1";// 优惠包后付
	public static final String PAYTYPE3 = "3";// 包含微信开关-粉丝列表要用 
	
	public static final String CANUSE = "1";//可优惠
	public static final String CANTUSE = "0"; //不可优惠
	
	/**
	 * Here "0" means discount and "1" no discount, the reverse of CANUSE/CANTUSE. So the two pairs
	 * cannot be swapped for each other.
	 */
	public static final String ISOPEN0 = "0";// 优惠
	public static final String ISOPEN1 = "1";// 不可优惠
	
	public static final String TYPE1 = "1";//粉丝类型
	public static final String TYPE2 = "2";
	
	// 卡券群发：0仅自己可见，1向所有人发送
	public static final String IS_GROUP_ONLY = "0";
	public static final String IS_GROUP_MASS = "1";

	// 发送者类型（0：商家 1：粉丝）
	public static final String SENDER_TYPE_MERMANT = "0";
	public static final String SENDER_TYPE_FANS = "1";
	
	public static final String STATUS_UNREAD = "0"; //未读 
	public static final String STATUS_READ = "1";// 已读
	
	/**
	 * Here "0" means yes (last), while in the IS_DELETED pair "1" means yes.
	 */
	public static final String IS_LAST_Y = "0"; //最后一条 
	public static final String IS_LAST_N = "1";// 不是最后一条 
	
	public static final String IS_DELETED_Y = "1"; //已删除 
	public static final String IS_DELETED_N = "0";// 未删除 
	
	// 消息类型（0:普通消息，1:卡卷消息，2:积分卡消息）
	public static final String MESSAGE_TYPE_COMMON = "0"; //普通消息 
	public static final String MESSAGE_TYPE_COUPON = "1";// 卡卷消息
	public static final String MESSAGE_TYPE_CARD = "2";// 积分卡消息
	
	public static final String SEX_WOMAN = "2";
	public static final String SEX_MAN = "1";
	public static final String SEX_UNKNOWN = "0";
	
	
	/**
	 * These static fields are shared by every caller. They keep their values until overwritten or
	 * until the process ends.
	 */
	public static CardType.Datas cardMessages;
	public static VoucherMessage.Datas vouchMessages;
	public static String types;
	

	
	public static int num;
}
