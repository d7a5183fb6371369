/*
 * Holds the app store's app list reply: a code, a message and a list of AppLists entries under
 * "data", read from JSON by Jackson. It can be passed between Android components as a Parcel.
 * writeToParcel writes code, then the list, then message, and the private constructor reads them
 * in that order. Each AppLists entry writes its eleven fields in declared order and reads them
 * back the same way.
 */
package com.lorreren.client.ibossfree.entity.appstore;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 应用列表实体类
 */
public class AppList implements Parcelable {
	
	 @JsonProperty("code")
	 public String code;
	
	 @JsonProperty("data")
	 public ArrayList<AppLists> appLists;
   
	 @JsonProperty("message")
	 public String message;
	  
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(code);
         // Each entry is written by AppLists.writeToParcel and rebuilt through AppLists.CREATOR
         // when the list is read.
         dest.writeTypedList(appLists);
		 dest.writeString(message);
	}

	public AppList() {

    }

    private AppList(Parcel in) {
    	code = in.readString();
        // The list is created here because readTypedList only fills a list it is given.
        appLists= new ArrayList<AppLists>();
        in.readTypedList(appLists, AppLists.CREATOR);
		message = in.readString();
    }

    public static final Creator<AppList> CREATOR = new Creator<AppList>() {
        @Override
        public AppList createFromParcel(Parcel source) {
            return new AppList(source);
        }

        @Override
        public AppList[] newArray(int size) {
            return new AppList[size];
        }
    };
 
    /**
     * 应用列表实体类
     */
    public static class AppLists implements Parcelable{
    	
        @Override
   		public int describeContents() {
   			return 0;
   		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(icoNo);
			dest.writeString(name);
			dest.writeString(price);
			dest.writeString(typeName);
			dest.writeString(apkUrl);
			// downloadNum is a primitive int, so it can never be null; if the JSON leaves it out
			// it stays 0, and writeInt always writes a value.
			dest.writeInt(downloadNum);
			dest.writeString(isBuy);
			dest.writeString(isFree);
			dest.writeString(version);
			dest.writeString(packageName);
		}
	//App的id	
		  @JsonProperty("id")
		    public String id;
	//App的ico存放路径		  	 
		  @JsonProperty("icoNo")
		    public String icoNo;
	//App的名字		
		  @JsonProperty("name")
		    public String name;
	//App的价格
		  @JsonProperty("price")
		    public String price;
	//App的类型		  
		  @JsonProperty("typeName")
		    public String typeName;
	//App下载地址		  
		  @JsonProperty("apkUrl")
		    public String apkUrl;
	//App的下载次数		  
		  @JsonProperty("downloadNum")
		    public int downloadNum;
	//App是否购买		  
		  @JsonProperty("isBuy")
		    public String isBuy;
	//App是否免费	  
		  @JsonProperty("isFree")
		    public String isFree;
		  
		  @JsonProperty("version")
		    public String version;
		  
		  @JsonProperty("packageName")
		    public String packageName;
		   public AppLists() {
	        }
		   
	        /**
	         * The order must match writeToParcel field for field: id, icoNo, name, price,
	         * typeName, apkUrl, downloadNum, isBuy, isFree, version, packageName.
	         */
	        private AppLists(Parcel in) {
	        	id = in.readString();
		    	icoNo = in.readString();
		        name = in.readString();
		        price = in.readString();
		        typeName= in.readString();
		        apkUrl= in.readString();
		        // Reads the int written by writeInt, between the two strings apkUrl and isBuy.
		        downloadNum= in.readInt();
		        isBuy= in.readString();
		        isFree= in.readString();
		        version= in.readString();
		        packageName= in.readString();
		    }

		    public static final Creator<AppLists> CREATOR = new Creator<AppLists>() {
		        @Override
		        public AppLists createFromParcel(Parcel source) {
		            return new AppLists(source);
		        }

		        @Override
		        public AppLists[] newArray(int size) {
		            return new AppLists[size];
		        }
		    };
		  

    }
}
