/*
 * Jackson binding for the server-time reply. The time arrives as a String under data and is not
 * parsed in this class.
 */
package com.lorreren.client.ibossfree.entity.imanager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 服务器当前时间，由 DateUtils.parse_yyyyMMdd_HHmmss 解析
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTime {
	@JsonProperty("data")
	public String times;
	@JsonProperty("message")
	public String message;
	@JsonProperty("code")
	public String code;
}
