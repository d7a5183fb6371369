/*
 * Carries the reply for a single obtained coupon, filled from JSON by Jackson and made Parcelable.
 * The outer object parcels code, the nested Datas, then message. Datas writes all of its fields in
 * one fixed sequence, and its Parcel constructor reads them back in that same sequence. Boxed
 * numbers use writeValue to keep null, and the five Date fields travel as epoch milliseconds, with
 * -1 meaning null.
 */
package com.lorreren.client.ibossfree.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class IcouponObtain implements Parcelable{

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
		// Passes 0 instead of the caller's flags, so the nested write never receives
		// PARCELABLE_WRITE_RETURN_VALUE.
		dest.writeParcelable(this.datas, 0);
		dest.writeString(this.message);
	}

	public IcouponObtain() {
	}

	/**
	 * Reads code, datas and message in the order writeToParcel wrote them; readParcelable returns
	 * null where a null datas was written.
	 */
	public IcouponObtain(Parcel in) {
		this.code = in.readString();
		this.datas = in.readParcelable(Datas.class.getClassLoader());
		this.message = in.readString();
	}

	/**
	 * Android finds this CREATOR by name to rebuild IcouponObtain objects and arrays.
	 */
	public static final Parcelable.Creator<IcouponObtain> CREATOR = new Parcelable.Creator<IcouponObtain>() {
		public IcouponObtain createFromParcel(Parcel source) {
			return new IcouponObtain(source);
		}

		public IcouponObtain[] newArray(int size) {
			return new IcouponObtain[size];
		}
	};
	
	/**
	 * The obtained coupon's details. The field order declared here differs from Icoupon.Datas, but
	 * only the order in writeToParcel matters for parcelling.
	 */
	public static class Datas implements Parcelable{
		
		public String icouponId;
		public String typeId;
		public String name;
		public String merchantId;
		public String merchantName;
		public String sort;
		public String status;
		public Double initMoney;
		public Double saleMoney;
		public Integer consumeDiscount;
		public Double minConsumeMoney;
		public String isBack;
		public Date validityStartDay;
		public Date validityEndDay;
		public String remark;
		public Date sendTime;
		public Date usedTime;
		public String memberId;
		public String qrcodesUrl;
		public Date moneyBackTime;
		public String moneyBackType;
		public String phone;
		public String validityStr;
		public String validityStartDayStr;
		public String validityEndDayStr;
		public String sendTimeStr;
		public String usedTimeStr;
		public String moneyBackTimeStr;
		public String url;
		public String isCanBack;
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.icouponId);
			dest.writeString(this.typeId);
			dest.writeString(this.name);
			dest.writeString(this.merchantId);
			dest.writeString(this.merchantName);
			dest.writeString(this.sort);
			dest.writeString(this.status);
			// writeValue keeps a null Double or Integer as null across the parcel.
			dest.writeValue(this.initMoney);
			dest.writeValue(this.saleMoney);
			dest.writeValue(this.consumeDiscount);
			dest.writeValue(this.minConsumeMoney);
			dest.writeString(this.isBack);
			// Each Date is written as a long, and -1 marks null, so a Date whose getTime() is -1
			// reads back as null.
			dest.writeLong(validityStartDay != null ? validityStartDay.getTime() : -1);
			dest.writeLong(validityEndDay != null ? validityEndDay.getTime() : -1);
			dest.writeString(this.remark);
			dest.writeLong(sendTime != null ? sendTime.getTime() : -1);
			dest.writeLong(usedTime != null ? usedTime.getTime() : -1);
			dest.writeString(this.memberId);
			dest.writeString(this.qrcodesUrl);
			dest.writeLong(moneyBackTime != null ? moneyBackTime.getTime() : -1);
			dest.writeString(this.moneyBackType);
			dest.writeString(this.phone);
			dest.writeString(this.validityStr);
			dest.writeString(this.validityStartDayStr);
			dest.writeString(this.validityEndDayStr);
			dest.writeString(this.sendTimeStr);
			dest.writeString(this.usedTimeStr);
			dest.writeString(this.moneyBackTimeStr);
			dest.writeString(this.url);
			dest.writeString(this.isCanBack);
		}

		public Datas() {
		}

		/**
		 * Must match writeToParcel exactly. For example, remark is read between validityEndDay and
		 * sendTime because it is written there, and moving either side alone shifts every later
		 * field.
		 */
		public Datas(Parcel in) {
			this.icouponId = in.readString();
			this.typeId = in.readString();
			this.name = in.readString();
			this.merchantId = in.readString();
			this.merchantName = in.readString();
			this.sort = in.readString();
			this.status = in.readString();
			this.initMoney = (Double) in.readValue(Double.class.getClassLoader());
			this.saleMoney = (Double) in.readValue(Double.class.getClassLoader());
			this.consumeDiscount = (Integer) in.readValue(Integer.class.getClassLoader());
			this.minConsumeMoney = (Double) in.readValue(Double.class.getClassLoader());
			this.isBack = in.readString();
			// Turns the -1 marker back into null and any other long into a Date.
			long tmpValidityStartDay = in.readLong();
			this.validityStartDay = tmpValidityStartDay == -1 ? null : new Date(tmpValidityStartDay);
			long tmpValidityEndDay = in.readLong();
			this.validityEndDay = tmpValidityEndDay == -1 ? null : new Date(tmpValidityEndDay);
			this.remark = in.readString();
			long tmpSendTime = in.readLong();
			this.sendTime = tmpSendTime == -1 ? null : new Date(tmpSendTime);
			long tmpUsedTime = in.readLong();
			this.usedTime = tmpUsedTime == -1 ? null : new Date(tmpUsedTime);
			this.memberId = in.readString();
			this.qrcodesUrl = in.readString();
			long tmpMoneyBackTime = in.readLong();
			this.moneyBackTime = tmpMoneyBackTime == -1 ? null : new Date(tmpMoneyBackTime);
			this.moneyBackType = in.readString();
			this.phone = in.readString();
			this.validityStr = in.readString();
			this.validityStartDayStr = in.readString();
			this.validityEndDayStr = in.readString();
			this.sendTimeStr = in.readString();
			this.usedTimeStr = in.readString();
			this.moneyBackTimeStr = in.readString();
			this.url = in.readString();
			this.isCanBack = in.readString();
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
