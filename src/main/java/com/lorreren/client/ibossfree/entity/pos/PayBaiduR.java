/*
 * Holds a decoded JSON reply with code, message and a BaiduR read from "data". BaiduR's fields
 * bind by their names, unknown keys are skipped, and the one-argument constructor presets only
 * goods_name.
 */
package com.lorreren.client.ibossfree.entity.pos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayBaiduR {
	@JsonProperty("code")
	public String code;

	@JsonProperty("message")
	public String message;

	@JsonProperty("data")
	public BaiduR baiduR;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class BaiduR {
		public String order_no;
		
		public String pay_type;
		
		public String pay_time;

		public String total_amount;

		public String pay_result;

		public String sp_no;

		public String goods_name;
		/**
		 * The empty constructor is the one Jackson uses before setting the fields.
		 */
		public BaiduR() { }
		public BaiduR(String goods_name) {
			this.goods_name = goods_name;
		}
	}
}
