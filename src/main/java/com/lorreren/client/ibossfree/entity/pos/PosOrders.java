/*
 * Models a JSON reply about one order and lets it travel in a Parcel. Jackson binds "data" to
 * IposTotalOrder, whose unannotated public fields match keys by name. PosOrders writes code,
 * message and then the nested order. Its Parcel constructor reads them back in that order, and
 * IposTotalOrder does the same for its own nine fields.
 */
package com.lorreren.client.ibossfree.entity.pos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PosOrders implements Parcelable {
	
	@JsonProperty("code")
	public String code;

	@JsonProperty("message")
	public String message;

	@JsonProperty("data")
	public IposTotalOrder iposTotalOrder;

    public PosOrders() {
	}

	/**
	 * The nested order is read last because writeToParcel writes it after the two strings.
	 * IposTotalOrder's class loader lets readParcelable locate its CREATOR.
	 */
	private PosOrders(Parcel in) {
		code = in.readString();
		message = in.readString();
		iposTotalOrder = in.readParcelable(IposTotalOrder.class.getClassLoader());
	}

	public static final Creator CREATOR = new Creator() {
		@Override
		public PosOrders createFromParcel(Parcel in) {
			return new PosOrders(in);
		}

		@Override
		public PosOrders[] newArray(int size) {
			return new PosOrders[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(code);
		parcel.writeString(message);
		parcel.writeParcelable(iposTotalOrder, i);
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class IposTotalOrder implements Parcelable {

		public String totalOrderSerialNbr;
		
		public String totalCreateTime;
		
		public String totalOrderFinishTime;
		
		public String totalOrderState;
		
		public String totalOrderRemarks;
		
		/**
		 * As a primitive, this field becomes 0.0 when the key is missing. It is parceled with
		 * writeDouble and readDouble rather than as a string.
		 */
		public double totalOrderCost;
		
		public String deviceId;
		
		public String merchantId;
		
		public String deviceType;

		public IposTotalOrder() {

		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			parcel.writeString(totalOrderSerialNbr);
			parcel.writeString(totalCreateTime);
			parcel.writeString(totalOrderFinishTime);
			parcel.writeString(totalOrderState);
			parcel.writeString(totalOrderRemarks);
			parcel.writeDouble(totalOrderCost);
			parcel.writeString(deviceId);
			parcel.writeString(merchantId);
			parcel.writeString(deviceType);
		}

		/**
		 * This CREATOR is generic, so createFromParcel is type-checked to return IposTotalOrder.
		 */
		public static final Creator<IposTotalOrder> CREATOR = new Creator<IposTotalOrder>() {
			@Override
			public IposTotalOrder createFromParcel(Parcel source) {
				return new IposTotalOrder(source);
			}

			@Override
			public IposTotalOrder[] newArray(int size) {
				return new IposTotalOrder[size];
			}
		};

		/**
		 * Mirrors writeToParcel field for field. A new field needs the same position in both
		 * methods.
		 */
		private IposTotalOrder(Parcel in){
			totalOrderSerialNbr=in.readString();
			totalCreateTime=in.readString();
			totalOrderFinishTime=in.readString();
			totalOrderState=in.readString();
			totalOrderRemarks=in.readString();
			totalOrderCost=in.readDouble();
			deviceId=in.readString();
			merchantId=in.readString();
			deviceType=in.readString();
		}
	}
}
