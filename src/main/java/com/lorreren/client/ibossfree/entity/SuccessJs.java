/*
 * Reads a submit reply's code and message from JSON, skipping any other fields instead of failing
 * on them.
 */
package com.lorreren.client.ibossfree.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 提交成功返回实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SuccessJs {
	@JsonProperty("code")
	public String code;
	
	@JsonProperty("message")
	public String message;
}
