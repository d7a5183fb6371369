/*
 * Models a JSON reply listing transactions and moves it between Android components through a
 * Parcel. Jackson fills AcquirRecord from the top-level keys, and "data" becomes a Datas that
 * holds amount strings and a list of IposBargain entries. For parceling, each class writes its
 * fields in a fixed sequence, and its private Parcel constructor reads them back in that same
 * sequence. Each nested object is written by its own writeToParcel and rebuilt by its own CREATOR.
 * A field added to any of the three classes must be added at the same position in both its writer
 * and its reader.
 */
package com.lorreren.client.ibossfree.entity.pos;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * Unknown JSON keys are skipped, so extra fields in the reply don't make the decode fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class AcquirRecord implements Parcelable{

	@JsonProperty("code")
	public String code;

	@JsonProperty("data")
	public Datas datas;

	@JsonProperty("message")
	public String message;

	public AcquirRecord() {
	}

	/**
	 * Reads in the order writeToParcel writes: code, then the nested Datas, then message. Passing
	 * Datas' class loader lets readParcelable find that class's CREATOR. A datas that was null
	 * when written comes back as null.
	 */
	private AcquirRecord(Parcel in) {
		code = in.readString();
		datas=in.readParcelable(Datas.class.getClassLoader());
		message = in.readString();
	}

	/**
	 * The platform calls this to rebuild instances from a Parcel, and it calls newArray when it
	 * unparcels an array of them.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public AcquirRecord createFromParcel(Parcel in) {
			return new AcquirRecord(in);
		}

		@Override
		public AcquirRecord[] newArray(int size) {
			return new AcquirRecord[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(code);
		// Writes the nested object's class name followed by its own fields, which readParcelable
		// in the private constructor depends on.
		parcel.writeParcelable(datas, i);
		parcel.writeString(message);

	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	@SuppressLint("ParcelCreator")
	public static class Datas implements Parcelable{
		@JsonProperty("alipayAmt")
		public String alipayAmt;
		@JsonProperty("iposBargains")
		public ArrayList<Datas.IposBargain> iposBargains;
		@JsonProperty("strAlipayAmt")
		public String strAlipayAmt;
		@JsonProperty("strTotalAmt")
		public String strTotalAmt;
		@JsonProperty("strWechatAmt")
		public String strWechatAmt;
		@JsonProperty("strkqAmt")
		public String strkqAmt;
		@JsonProperty("totalAmt")
		public String totalAmt;
		@JsonProperty("wechatAmt")
		public String wechatAmt;
		@JsonProperty("strxjAmt")
		public String strxjAmt;

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			// same order as Datas(Parcel) reads
			parcel.writeString(alipayAmt);
			// Each element is flattened by IposBargain.writeToParcel, so the order of the list's
			// items is kept.
			parcel.writeTypedList(iposBargains);
			parcel.writeString(strAlipayAmt);
			parcel.writeString(strTotalAmt);
			parcel.writeString(strWechatAmt);
			parcel.writeString(totalAmt);
			parcel.writeString(wechatAmt);
			parcel.writeString(strkqAmt);
			parcel.writeString(strxjAmt);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public Datas() {
		}

		private Datas(Parcel in) {
			alipayAmt=in.readString();
			// A fresh list is created before readTypedList fills it through IposBargain.CREATOR,
			// so iposBargains is not null after unparceling.
			iposBargains=new ArrayList<>();
			in.readTypedList(iposBargains,IposBargain.CREATOR);
			strAlipayAmt=in.readString();
			strTotalAmt=in.readString();
			strWechatAmt=in.readString();
			totalAmt=in.readString();
			wechatAmt=in.readString();
			strkqAmt=in.readString();
			strxjAmt=in.readString();
		}

		public static final Creator CREATOR = new Creator() {
			@Override
			public Datas createFromParcel(Parcel in) {
				return new Datas(in);
			}

			@Override
			public Datas[] newArray(int size) {
				return new Datas[size];
			}
		};


		@JsonIgnoreProperties(ignoreUnknown = true)
		@SuppressLint("ParcelCreator")
		public static class IposBargain implements Parcelable{
			public String bargainSerialNbr;

			public String platform;

			public String businessKey;

			public String businessOrderNbr;

			public String lifecycleState;

			public String bargainTime;

			public double bargainCost;

			public String strBargainCost;

			public String payAcct;

			public String payAcctName;

			public String incomeAcct;

			public String incomeAcctName;

			public String otherpayType;

			public String otherpaySerialId;

			public String bargainRemarks;

			public String deviceId;

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel parcel, int i) {
				parcel.writeString(bargainSerialNbr);
				parcel.writeString(platform);
				parcel.writeString(businessKey);
				parcel.writeString(businessOrderNbr);
				parcel.writeString(lifecycleState);
				parcel.writeString(bargainTime);
				// bargainCost is the only primitive double here. It is written with writeDouble
				// and read with readDouble at the same slot. If it were moved in only one of the
				// two methods, every later field would be read from the wrong bytes.
				parcel.writeDouble(bargainCost);
				parcel.writeString(strBargainCost);
				parcel.writeString(payAcct);
				parcel.writeString(payAcctName);
				parcel.writeString(incomeAcct);
				parcel.writeString(incomeAcctName);
				parcel.writeString(otherpayType);
				parcel.writeString(otherpaySerialId);
				parcel.writeString(bargainRemarks);
				parcel.writeString(deviceId);

			}

			public IposBargain() {
			}

			private IposBargain(Parcel in) {
				bargainSerialNbr=in.readString();
				platform=in.readString();
				businessKey=in.readString();
				businessOrderNbr=in.readString();
				lifecycleState=in.readString();
				bargainTime=in.readString();
				bargainCost=in.readDouble();
				strBargainCost=in.readString();
				payAcct=in.readString();
				payAcctName=in.readString();
				incomeAcct=in.readString();
				incomeAcctName=in.readString();
				otherpayType=in.readString();
				otherpaySerialId=in.readString();
				bargainRemarks=in.readString();
				deviceId=in.readString();
			}

			public static final Creator CREATOR = new Creator() {
				@Override
				public IposBargain createFromParcel(Parcel in) {
					return new IposBargain(in);
				}

				@Override
				public IposBargain[] newArray(int size) {
					return new IposBargain[size];
				}
			};


		}

	}
}
