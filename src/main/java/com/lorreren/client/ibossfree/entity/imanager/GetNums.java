/*
 * Jackson binding for the reply that carries the next free staff work number, read as a String
 * from the JSON key data.
 */
package com.lorreren.client.ibossfree.entity.imanager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 下一个可用员工工号
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetNums {
	@JsonProperty("data")
	public String workNumber;
	@JsonProperty("message")
	public String message;
	@JsonProperty("code")
	public String code;
}
