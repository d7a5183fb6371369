/*
 * Maps a paged bill-list reply from JSON through Jackson: a top-level code and message wrap a data
 * object holding the page details and the bill rows.
 */
package com.lorreren.client.ibossfree.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Bill {
	
	@JsonProperty("code")
	public String code;
	
	@JsonProperty("message")
	public String message;
	
	@JsonProperty("data")
	public Billss billslists;
	
	/**
	 * Holds the page details: total count, current page number, an isEnd flag for the last page,
	 * and the rows under the nested "data" key.
	 */
	public  static class Billss{
		
		@JsonProperty("count")
		public int count;
			
		@JsonProperty("currentPage")
		public int currentPage;
		
		@JsonProperty("isEnd")
		public boolean isEnd;
		
		@JsonProperty("data")
		public ArrayList<Bills> billslist;
		
		/**
		 * One bill row; state and times stay as the strings the server sent, and only the total
		 * cost is numeric.
		 */
		public static class Bills{
			@JsonProperty("totalOrderSerialNbr")
			public String totalOrderSerialNbr;
			@JsonProperty("totalOrderState")
			public String totalOrderState;
			@JsonProperty("totalOrderFinishTime")
			public String totalOrderFinishTime;
			@JsonProperty("totalCreateTime")
			public String totalCreateTime;
			@JsonProperty("payTypesStr")
			public String payTypesStr;
			@JsonProperty("totalOrderCost")
			public double totalOrderCost;
		}
		
	}
	

}
