/*
 * Jackson binding for the fan tag-group reply. Its data is an array of Groups, each with an id, a
 * name, a member count and this month's broadcast count, and unknown fields are ignored.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 粉丝标签组
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group {
	@JsonProperty("data")
	public ArrayList<Groups> groups;
	@JsonProperty("message")
	public String message;
	@JsonProperty("code")
	public String code;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Groups {
		/* 组ID，"-1"为全部粉丝*/
		public String groupId;
		/* 组名*/
		public String groupName;
		/* 组内粉丝数*/
		public int count;
		/* 本月已群发次数*/
		public int messageCount;
	}
}
