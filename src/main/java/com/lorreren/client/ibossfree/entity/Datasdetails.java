/*
 * Carries one coupon-type detail reply, filled from JSON by Jackson and made Parcelable so it can
 * pass between Android components. The outer object writes code, the nested Datas, then message.
 * Datas writes every field in a fixed order, and its private constructor reads them back in that
 * same order. Boxed numbers go through writeValue so null survives, and dates go as epoch
 * milliseconds, with -1 standing for null.
 */
package com.lorreren.client.ibossfree.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Datasdetails implements Parcelable{

	@JsonProperty("code")
	public String code;
	
	@JsonProperty("data")
	public Datas datas;
	
	@JsonProperty("message")
	public String message;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.code);
		// writeParcelable records the class name, so readParcelable with the Datas class loader
		// can rebuild the object; a null datas round-trips as null.
		dest.writeParcelable(this.datas, flags);
		dest.writeString(this.message);
	}

	public Datasdetails() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes, or every later field picks up the wrong
	 * bytes.
	 */
	private Datasdetails(Parcel in) {
		this.code = in.readString();
		this.datas = in.readParcelable(Datas.class.getClassLoader());
		this.message = in.readString();
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild instances and typed arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Datasdetails> CREATOR = new Parcelable.Creator<Datasdetails>() {
		public Datasdetails createFromParcel(Parcel source) {
			return new Datasdetails(source);
		}

		public Datasdetails[] newArray(int size) {
			return new Datasdetails[size];
		}
	};
	
	/**
	 * The coupon-type record; its fields have no annotations, so Jackson binds them by their
	 * public names.
	 */
	public static class Datas implements Parcelable{
		
		public String icouponTypeId;
		
		public Integer totalCount;
		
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

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.icouponTypeId);
			// writeValue tags the value's type, so a null Integer or Double reads back as null
			// instead of failing as writeInt or writeDouble would.
			dest.writeValue(this.totalCount);
			dest.writeString(this.name);
			dest.writeString(this.merchantId);
			dest.writeString(this.sort);
			dest.writeString(this.status);
			dest.writeValue(this.initMoney);
			dest.writeValue(this.saleMoney);
			dest.writeValue(this.consumeDiscount);
			dest.writeValue(this.minConsumeMoney);
			dest.writeString(this.isBack);
			dest.writeString(this.validityType);
			dest.writeValue(this.validityDay);
			// A missing date is written as -1, so on reading, any Date whose getTime() is -1 also
			// comes back as null.
			dest.writeLong(validityStartDay != null ? validityStartDay.getTime() : -1);
			dest.writeLong(validityEndDay != null ? validityEndDay.getTime() : -1);
			dest.writeValue(this.initNum);
			dest.writeValue(this.stockNum);
			dest.writeString(this.remark);
			dest.writeLong(createTime != null ? createTime.getTime() : -1);
			dest.writeString(this.validityStr);
			dest.writeString(this.validityStartDayStr);
			dest.writeString(this.validityEndDayStr);
			dest.writeString(this.merchantName);
		}

		public Datas() {
		}

		/**
		 * Used only by CREATOR. It mirrors writeToParcel field by field, including the three date
		 * longs in their slots after validityDay and after remark.
		 */
		private Datas(Parcel in) {
			this.icouponTypeId = in.readString();
			this.totalCount = (Integer) in.readValue(Integer.class.getClassLoader());
			this.name = in.readString();
			this.merchantId = in.readString();
			this.sort = in.readString();
			this.status = in.readString();
			this.initMoney = (Double) in.readValue(Double.class.getClassLoader());
			this.saleMoney = (Double) in.readValue(Double.class.getClassLoader());
			this.consumeDiscount = (Integer) in.readValue(Integer.class.getClassLoader());
			this.minConsumeMoney = (Double) in.readValue(Double.class.getClassLoader());
			this.isBack = in.readString();
			this.validityType = in.readString();
			this.validityDay = (Integer) in.readValue(Integer.class.getClassLoader());
			// Turns the -1 marker back into null and any other value into a Date at those
			// milliseconds.
			long tmpValidityStartDay = in.readLong();
			this.validityStartDay = tmpValidityStartDay == -1 ? null : new Date(tmpValidityStartDay);
			long tmpValidityEndDay = in.readLong();
			this.validityEndDay = tmpValidityEndDay == -1 ? null : new Date(tmpValidityEndDay);
			this.initNum = (Integer) in.readValue(Integer.class.getClassLoader());
			this.stockNum = (Integer) in.readValue(Integer.class.getClassLoader());
			this.remark = in.readString();
			long tmpCreateTime = in.readLong();
			this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
			this.validityStr = in.readString();
			this.validityStartDayStr = in.readString();
			this.validityEndDayStr = in.readString();
			this.merchantName = in.readString();
		}

		/**
		 * Rebuilds a nested Datas when the outer readParcelable meets its recorded class name.
		 */
		public static final Parcelable.Creator<Datas> CREATOR = new Parcelable.Creator<Datas>() {
			public Datas createFromParcel(Parcel source) {
				return new Datas(source);
			}

			public Datas[] newArray(int size) {
				return new Datas[size];
			}
		};
	}
}
