/*
 * Holds a server reply about coupon settings, read from JSON by Jackson: a code, a message and a
 * list of SetBills entries under "data". It can also travel between Android components as a
 * Parcel. writeToParcel writes code, then the list, then message, and the private Parcel
 * constructor reads them back in that same order, so both must change together. Each SetBills
 * entry encodes its own fields the same way, and a null createTime is stored as -1.
 */
package com.lorreren.client.ibossfree.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * 设置优惠券实体类
 */
public class SetBill implements Parcelable {
	
	 @JsonProperty("code")
	 public String code;
	 
	 @JsonProperty("data")
	 public ArrayList<SetBills> setBillslist;
   
	 @Override
	public int describeContents() {
		return 0;
	}
 
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		
		dest.writeString(code);
        // Each entry is written by its own SetBills.writeToParcel, and SetBills.CREATOR reads it
        // back in the constructor below.
        dest.writeTypedList(setBillslist);
		dest.writeString(message);
		

	}
	public SetBill() {
    }
	@JsonProperty("message")
	 public String message;
  
	private SetBill(Parcel in) {
		  
		code = in.readString();
        // readTypedList fills a list it is given, so a new list has to exist before the call.
        setBillslist= new ArrayList<SetBills>();
        in.readTypedList(setBillslist, SetBills.CREATOR);
		message = in.readString();
	 
    }

    /**
     * Android calls this when it rebuilds a SetBill from a Parcel, for example from an Intent
     * extra, by calling the private constructor.
     */
    public static final Creator<SetBill> CREATOR = new Creator<SetBill>() {
        @Override
        public SetBill createFromParcel(Parcel source) {
            return new SetBill(source);
        }

        @Override
        public SetBill[] newArray(int size) {
            return new SetBill[size];
        }
    };

    /**
     * 设置优惠券实体详情
     */
    public static class SetBills implements Parcelable{

    	
        @Override
   		public int describeContents() {
   			return 0;
   		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(merchantId);
			dest.writeString(type);
			dest.writeString(isOpen);
			dest.writeString(isLast);
			// The boxed numbers use writeValue rather than writeInt or writeDouble, so a null
			// discount or amount is read back as null instead of failing.
			dest.writeValue(discount);
			dest.writeValue(orderMoney);
			dest.writeValue(sendMoney);
			dest.writeString(payType);
	        // A null date is written as -1, so a real time of exactly -1 ms would also read back
	        // as null.
	        dest.writeLong(createTime != null ?createTime.getTime():-1);
		}

		public String id;
		public String merchantId;
		public String type;
		//表示是否打开
		public String isOpen;
		//表示是否最近一次设置的项
		public String isLast;
		//礼券折扣（折）
		public Integer discount;
		//订单金额(元)
		public Double orderMoney;
		//赠送金额(元)
		public Double sendMoney;
		//支付方式
		public String payType;
		public Date createTime;
		  public SetBills() {
	        }
		  /**
		   * Reads the fields in exactly the order writeToParcel writes them; a mismatch would
		   * shift every later field.
		   */
		  private SetBills(Parcel in) {
			  	id = in.readString();
			  	merchantId = in.readString();
			  	type = in.readString();
			  	isOpen = in.readString();
			  	isLast = in.readString();
			  	discount = (Integer) in.readValue(Integer.class.getClassLoader());
			  	orderMoney = (Double) in.readValue(Double.class.getClassLoader());
			  	sendMoney = (Double) in.readValue(Double.class.getClassLoader());
			  	payType = in.readString();
		        long tmpCreateTime = in.readLong();
		        // Turns the -1 marker back into a null createTime; any other value becomes a Date
		        // of that many milliseconds.
		        createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
			 
		    }

		    public static final Creator<SetBills> CREATOR = new Creator<SetBills>() {
		        @Override
		        public SetBills createFromParcel(Parcel source) {
		            return new SetBills(source);
		        }

		        @Override
		        public SetBills[] newArray(int size) {
		            return new SetBills[size];
		        }
		    };

    }
}
