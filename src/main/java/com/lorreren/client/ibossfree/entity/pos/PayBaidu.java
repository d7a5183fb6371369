/*
 * Holds a decoded JSON reply whose "data" object binds to PBj, which in turn nests a Contents
 * object under "content". Unknown keys are skipped at all three levels. Each nested class keeps an
 * empty constructor for Jackson beside a one-argument constructor that presets a single field.
 */
package com.lorreren.client.ibossfree.entity.pos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayBaidu {
    @JsonProperty("code")
	public String code;

	@JsonProperty("message")
	public String message;

	@JsonProperty("data")
	public PBj pbj;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PBj {
		@JsonProperty("bargainCost")
		public String bargainCost;
	
		@JsonProperty("content")
		public Contents content;
	
		/**
		 * Here the Java names match the snake_case JSON keys, so the annotations only restate
		 * them.
		 */
		@JsonProperty("order_no")
		public String order_no;

		@JsonProperty("token")
		public String token;

		@JsonProperty("ret")
		public String ret;

		@JsonProperty("msg")
		public String msg;

		@JsonProperty("order_time")
		public String order_time;


		public PBj() { }

		public PBj(String msg) {
			this.msg = msg;
		}

		/**
		 * The fields carry no annotations, so each JSON key must match its field name exactly,
		 * snake_case included, or that value is dropped.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Contents {

			public String goods_name;

			public String order_no;

			public String tno;

			public String bfb_order_no;

			public String cash_amount;

			public String mno;

			public String pay_result;

			public String sp_no;

			public String mname;

			public String version;

			public String create_time;

			public String modify_time;

			public String mkt_amount;

			public String pay_time;

			public String total_amount;


			public Contents() { }
			public Contents(String mname) {
				this.mname = mname;
			}
		}


	}

}
