/*
 * Holds a coupon reply from the server: a code, a message and a list of Datas coupon records under
 * "data", read from JSON by Jackson. It can also be passed between Android components as a Parcel.
 * The outer class writes code, then the list, then message, and each Datas writes its 23 fields
 * one after another. Each private Parcel constructor reads back in exactly the write order, so a
 * field added to one side must be added at the same place on the other.
 */
package com.lorreren.client.ibossfree.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * 优惠券解析实体类
 */
public class VoucherMessage implements Parcelable {
	
	 @JsonProperty("code")
	 public String code;
	
	 @JsonProperty("data")
	 public ArrayList<Datas> datas;
   
	 @JsonProperty("message")
	 public String message;
	 
	 public VoucherMessage() {
	    }

	    private VoucherMessage(Parcel in) {
	    	code = in.readString();
	         datas= new ArrayList<Datas>();
	         // The list must exist before readTypedList, which fills the list passed to it using
	         // Datas.CREATOR for each element.
	         in.readTypedList(datas, Datas.CREATOR);
	    	message = in.readString();
	    }

	    public static final Creator<VoucherMessage> CREATOR = new Creator<VoucherMessage>() {
	        @Override
	        public VoucherMessage createFromParcel(Parcel source) {
	            return new VoucherMessage(source);
	        }

	        @Override
	        public VoucherMessage[] newArray(int size) {
	            return new VoucherMessage[size];
	        }
	    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
         // Delegates each coupon to Datas.writeToParcel, so the outer and inner formats nest in
         // one stream.
         dest.writeTypedList(datas);
		dest.writeString(message);
	}
	/**
     * 优惠券详情
     */
    public static class Datas implements Parcelable{

    	
        @Override
   		public int describeContents() {
   			return 0;
   		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The boxed Integer and Double fields go through writeValue, which records a type tag,
			// so nulls survive; readValue returns them with the matching cast.
			dest.writeValue(totalCount);
			dest.writeString(icouponTypeId);
			dest.writeString(name);
			dest.writeString(merchantId);
			dest.writeString(sort);
			dest.writeString(status);
			dest.writeValue(initMoney);
			dest.writeValue(saleMoney);
			dest.writeValue(consumeDiscount);
			dest.writeValue(minConsumeMoney);
			dest.writeString(isBack);
			dest.writeString(validityType);
			dest.writeValue(validityDay);
	         // The three Date fields use -1 as the marker for null, since writeLong cannot hold
	         // null; the constructor turns -1 back into null.
	         dest.writeLong(validityStartDay != null ?validityStartDay.getTime():-1);
	         dest.writeLong(validityEndDay != null ?validityEndDay.getTime():-1);
			dest.writeValue(initNum);
			dest.writeValue(stockNum);
			dest.writeString(remark);
	        dest.writeLong(createTime != null ?createTime.getTime():-1);
			dest.writeString(validityStr);
			dest.writeString(validityStartDayStr);
			dest.writeString(validityEndDayStr);
			dest.writeString(merchantName);
		}

		/**
		 * The fields here carry no JsonProperty annotations, so Jackson matches JSON keys to these
		 * public field names as they are spelled.
		 */
		public Integer totalCount;
		
		public String icouponTypeId;
		 
		public String name;
		
		public String merchantId;
		
		public String sort;
		
		public String status;
		
		public Double initMoney;
		
		public Double saleMoney;
		
		public Integer consumeDiscount;
		
		public Double minConsumeMoney;
		
		public String isBack;
		
		public String validityType;
		
		public Integer validityDay;
		
		public Date validityStartDay;
		
		public Date validityEndDay;
		
		public Integer initNum;
		
		public Integer stockNum;
		
		public String remark;
		
		public Date createTime;
		
		public String validityStr;
		
		public String validityStartDayStr;
		
		public String validityEndDayStr;
		
		public String merchantName;
		   public Datas() {
	        }
		   
		   /**
		    * Reads in the same order as writeToParcel: totalCount first and merchantName last,
		    * with the two validity dates between validityDay and initNum.
		    */
		   private Datas(Parcel in) {

		        totalCount = (Integer) in.readValue(Integer.class.getClassLoader());
		        icouponTypeId= in.readString();
		        name= in.readString();
		        merchantId= in.readString();
		        sort= in.readString();
		        status= in.readString();
		        initMoney= (Double)in.readValue(Double.class.getClassLoader());
		        saleMoney= (Double)in.readValue(Double.class.getClassLoader());
		        consumeDiscount= (Integer)in.readValue(Integer.class.getClassLoader());
		        minConsumeMoney= (Double)in.readValue(Double.class.getClassLoader());
		        isBack= in.readString();
		        validityType= in.readString();
		        validityDay= (Integer)in.readValue(Integer.class.getClassLoader());
		        long tmpValidityStartDay = in.readLong();
		        // Example: a stored value of 1000 gives new Date(1000), while -1 gives null.
		        validityStartDay = tmpValidityStartDay == -1 ? null : new Date(tmpValidityStartDay);
		        long tmpValidityEndDay = in.readLong();
		        validityEndDay = tmpValidityEndDay == -1 ? null : new Date(tmpValidityEndDay);
		        initNum= (Integer)in.readValue(Integer.class.getClassLoader());
		        stockNum= (Integer)in.readValue(Integer.class.getClassLoader());
		        remark= in.readString();
		        long tmpCreateTime = in.readLong();
		        // createTime is read after remark and before validityStr, the same place
		        // writeToParcel puts it.
		        createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
		        validityStr= in.readString();
		        validityStartDayStr= in.readString();
		        validityEndDayStr= in.readString();
		        merchantName= in.readString();
		    }

		    public static final Creator<Datas> CREATOR = new Creator<Datas>() {
		        @Override
		        public Datas createFromParcel(Parcel source) {
		            return new Datas(source);
		        }

		        @Override
		        public Datas[] newArray(int size) {
		            return new Datas[size];
		        }
		    };
 

    }
}
