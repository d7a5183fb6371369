/*
 * Jackson binding for the software-update reply. Its data is a JSON array whose elements map to
 * Datas, each with a version and a package URL, and unknown fields are ignored.
 */
package com.lorreren.client.ibossfree.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 软件更新信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateJs {

	@JsonProperty("code")
	public String code;

	@JsonProperty("message")
	public String message;

	@JsonProperty("data")
	public ArrayList<Datas> datas;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Datas {
		/* 最新版本号*/
		public String version;
		/* 安装包下载地址*/
		public String pkgUrl;
	}
}
