/*
 * Holds one app's detail reply, read from JSON by Jackson: a code, a message and a single Detailss
 * object under "data". Unlike the list classes, it is not Parcelable, so it is only built from
 * JSON.
 */
package com.lorreren.client.ibossfree.entity.appstore;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Details{
	
	 @JsonProperty("code")
	 public String code;
	
	 /**
	  * Here "data" is a single object rather than an array.
	  */
	 @JsonProperty("data")
	 public Detailss detailss;
   
	 @JsonProperty("message")
	 public String message;
	 
	    /**
	     * 应用详情
	     */
	    public static class Detailss{
	    	
//	    	App表中id
	    	 @JsonProperty("id")
		     public String id;
//	    	App的ico存放路径
		     @JsonProperty("icoNo")
			 public String icoNo;
//	    	App图片存放
		     @JsonProperty("pics")
			 public ArrayList<String> pics=new ArrayList<String>();
		     
//		     App的名字
		     @JsonProperty("name")
			 public String name;
//	    	App的描述
		     @JsonProperty("desc")
			 public String desc;
//	    	App的价格
		     @JsonProperty("price")
			 public String price;
//	    	App的下载次数
		     @JsonProperty("downloadNum")	
			 public String downloadNum;
//	    	App类型		     
		     @JsonProperty("typeName")
			 public String typeName;
		     @JsonProperty("supple")	
			 public String supple;		     
			 
//	    	App更新时间
		     @JsonProperty("updateTime")
			 public String updateTime;
//	    	App版本
		     @JsonProperty("version")
			 public String version;;
//	    	开发者
		     @JsonProperty("developers")
			 public String developers;
//	    	App是否已经购买
		     @JsonProperty("isBuy")
			 public String isBuy;
//	    	App下载地址
		     @JsonProperty("apkUrl")
		     public String apkUrl;
		     
		     /**
		      * starLevel is a primitive int, so it reads as 0 when the JSON has no such key;
		      * downloadNum here is a String, unlike the int in AppLists.
		      */
		     @JsonProperty("starLevel")
		     public int starLevel;
		  
	  	}

}
