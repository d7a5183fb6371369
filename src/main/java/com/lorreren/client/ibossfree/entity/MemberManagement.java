/*
 * Maps a paged member-list reply: a top-level code and message wrap a page object with counts,
 * page position, an end flag and the member rows.
 */
package com.lorreren.client.ibossfree.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

public class MemberManagement {

	@JsonProperty("code")
	public String code;
	
	@JsonProperty("data")
	public Datas datas;
	
	@JsonProperty("message")
	public String message;
	
	/**
	 * Page details, with boxed Integer fields that stay null if absent and a primitive end flag
	 * that defaults to false.
	 */
	public static class Datas{
		
		@JsonProperty("count")
		public Integer count;
		
		@JsonProperty("currentPage")
		public Integer currentPage;
		
		@JsonProperty("data")
		public ArrayList<Member> member;
		
		@JsonProperty("end")
		public boolean end;
		
		@JsonProperty("pageSize")
		public Integer pageSize;
		
		@JsonProperty("pageTotal")
		public Integer pageTotal;
		
		@JsonProperty("total")
		public Integer total;
		
		
		/**
		 * One member row, bound by its public field names; birthday and createTime go through the
		 * mapper's date handling, and icouponCount stays null when the reply omits it.
		 */
		public static class Member{
			
			public String qrcodesUrl;
			public String merchantId;
			public String memberId;
			public String identityName;
			public String sex;
			public String identityCard;
			public String wechatOpenid;
			public String city;
			public Date birthday;
			public Date createTime;
			public String phone;
			public Integer icouponCount;
		}
	}
}
