/*
 * Jackson binding for the merchant reply to login and registration: code, message and the data
 * object mapped to Organize, with unknown JSON fields skipped at both levels.
 */
package com.lorreren.client.ibossfree.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 登录、注册返回的商户信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MerchantJs {

	@JsonProperty("code")
	public String code;

	@JsonProperty("message")
	public String message;

	@JsonProperty("data")
	public Organize organize;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Organize {
		/* 商户号*/
		public String merchantId;
		/* 门店号*/
		public String storeId;
		/* 商户名称*/
		public String organizeName;
		/* 管理员名称*/
		public String adminName;
		/* 审核状态*/
		public String auditStatus;
	}
}
