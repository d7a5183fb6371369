/*
 * Bundles a sale's result strings and a list of strings so they can pass through a Parcel, with no
 * JSON mapping. writeToParcel and the private constructor handle the nine fields in the same
 * order.
 */
package com.lorreren.client.ibossfree.entity.pos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SellOK implements Parcelable {
	public String c1str;
	public String c2str;
	public String c3str;
	public String c4str;
	/**
	 * Starts as null. It is parceled as a Serializable, so a null list comes back as null and a
	 * non-null list comes back as a newly deserialized ArrayList.
	 */
	public ArrayList<String> p2list=null;
	public String p3str;
	public String moneys;
	public String payway;
	public String flagOK;

    public SellOK() {
	}

	private SellOK(Parcel in) {
		c1str = in.readString();
		c2str = in.readString();
		c3str = in.readString();
		c4str = in.readString();
		// The cast is unchecked: readSerializable returns a Serializable, and this slot holds
		// whatever writeSerializable wrote for p2list.
		p2list = (ArrayList<String>) in.readSerializable();
		p3str = in.readString();
		moneys=in.readString();
		payway=in.readString();
		flagOK=in.readString();
	}

	public static final Parcelable.Creator<SellOK> CREATOR=new Parcelable.Creator<SellOK>() {


		@Override
		public SellOK createFromParcel(Parcel source) {
			return new SellOK(source);
		}

		@Override
		public SellOK[] newArray(int size) {
			return new SellOK[size];
		}
	};




	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(c1str);
		parcel.writeString(c2str);
		parcel.writeString(c3str);
		parcel.writeString(c4str);
		parcel.writeSerializable(p2list);
		parcel.writeString(p3str);
		parcel.writeString(moneys);
		parcel.writeString(payway);
		parcel.writeString(flagOK);
	}
}
