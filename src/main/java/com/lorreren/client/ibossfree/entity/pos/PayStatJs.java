/*
 * Holds a decoded JSON reply with code, message and a PrecreateRes read from "data". All of
 * PrecreateRes's fields are Strings bound by name, so absent keys leave null. The one-argument
 * constructor presets only resultCode.
 */
package com.lorreren.client.ibossfree.entity.pos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayStatJs {
	@JsonProperty("code")
	public String code;

	@JsonProperty("message")
	public String message;

	/**
	 * The field shares its type's name. Jackson binds it from the "data" key, not from this name.
	 */
	@JsonProperty("data")
	public PrecreateRes PrecreateRes;
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PrecreateRes {
		public String resultCode;

		public String orderTime;

		public String outTradeNo;

		public String smallPicUrl;

		public String deviceId;

		public String alipayAcct;

		public String qrCode;

		public String buyerLogonId;

		public String detailErrorDes;

		public String tradeNo;

		public String totalFee;


		public PrecreateRes() { }
		public PrecreateRes(String resultCode) {
			this.resultCode = resultCode;
		}
	}
}
