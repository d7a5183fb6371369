/*
 * Holds a decoded JSON reply with code, message and a Bj read from "data". Bj's fields bind by
 * name, unknown keys are skipped, and its one-argument constructor presets only order_no.
 */
package com.lorreren.client.ibossfree.entity.pos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PayBaidu2 {
	@JsonProperty("code")
	public String code;

	@JsonProperty("message")
	public String message;

	@JsonProperty("data")
	public Bj bj;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Bj {
		public String bargainCost;
		
		public String create_order_time;
		
		public String order_no;

		public String ul;

		public Bj() { }

		public Bj(String order_no) {
			this.order_no = order_no;
		}
	}
}
