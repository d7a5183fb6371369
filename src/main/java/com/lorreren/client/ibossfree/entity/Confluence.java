/*
 * Maps a reply totalling money by payment type: data carries an overall count and total plus one
 * entry for each pay type, and the unannotated fields bind by their public names.
 */
package com.lorreren.client.ibossfree.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Confluence {

	@JsonProperty("code")
	public String code;
	
	@JsonProperty("data")
	public Confluences confluences;
	
	@JsonProperty("message")
	public String message;
	
	public static class Confluences{
	
		public int count;
		
		public double totalMoney;	
		
		public ArrayList<IposStorePayTypeTotalMoney> list;
		
	}
	
	public static class IposStorePayTypeTotalMoney{
		
		public String payType;
		
		public int count;
		
		public double totalMoney;
	}
}
