/*
 * Maps a paged coupon-list reply. A top-level code and message wrap a page object holding counts,
 * page position, an end flag and the coupon rows. The row fields have no annotations and bind by
 * their public names. Their Date fields are read by the mapper's own date handling, and
 * preformatted string copies such as sendTimeStr sit alongside them.
 */
package com.lorreren.client.ibossfree.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

public class Icoupon {

	@JsonProperty("code")
	public String code;
	
	@JsonProperty("data")
	public Icoupons icoupons;
	
	@JsonProperty("message")
	public String message;
	
	/**
	 * Page details. The boxed Integer counts stay null when the reply leaves them out, while the
	 * primitive end flag defaults to false.
	 */
	public static class Icoupons{
		
		@JsonProperty("count")
		public Integer count;
		
		@JsonProperty("currentPage")
		public Integer currentPage;
		
		@JsonProperty("data")
		public ArrayList<Datas> datas;
		
		@JsonProperty("pageTotal")
		public Integer pageTotal;
		
		@JsonProperty("pageSize")
		public Integer pageSize;
		
		@JsonProperty("end")
		public boolean end;
		
		@JsonProperty("total")
		public Integer total;
		
		/**
		 * One coupon row, with money values as boxed Double and discount as boxed Integer, so
		 * absent values stay null rather than zero.
		 */
		public static class Datas{
			
			public String icouponId;
			public String typeId;
			public String name;
			public String memberId;
			public String merchantId;
			public String merchantName;
			public String isCanBack;
			public String moneyBackType;
			public String qrcodesUrl;
			public String url;
			public Double initMoney;
			public Double saleMoney;
			public Double minConsumeMoney;
			public String phone;
			public String isBack;
			public Integer consumeDiscount;
			public String sort;
			public String status;
			public String remark;
			public Date validityStartDay;
			public Date validityEndDay;
			public Date sendTime;
			public Date usedTime;
			public Date moneyBackTime;
			public String sendTimeStr;
			public String usedTimeStr;
			public String validityStartDayStr;
			public String validityEndDayStr;
			public String validityStr;
			public String moneyBackTimeStr;			
		}
	}
}
