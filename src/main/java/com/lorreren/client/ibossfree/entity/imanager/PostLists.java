/*
 * Jackson binding for the post-list reply, whose data array maps to Posts. Each Posts can also
 * travel between Android components as a Parcelable, written and read field by field.
 */
package com.lorreren.client.ibossfree.entity.imanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 岗位列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostLists {

	@JsonProperty("data")
	public ArrayList<Posts> postList;
	@JsonProperty("message")
	public String message;
	@JsonProperty("code")
	public String code;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Posts implements Parcelable {
		/* 岗位ID*/
		public String positionId;
		/* 岗位名称*/
		public String positionName;
		/* 岗位人数*/
		public int count;

		/**
		 * No-argument constructor that Jackson needs to build Posts from JSON. The Parcel
		 * constructor is private and is reached only through CREATOR.
		 */
		public Posts() {
		}

		private Posts(Parcel in) {
			this.positionId = in.readString();
			this.positionName = in.readString();
			this.count = in.readInt();
		}

		public static final Creator<Posts> CREATOR = new Creator<Posts>() {
			@Override
			public Posts createFromParcel(Parcel in) {
				return new Posts(in);
			}

			@Override
			public Posts[] newArray(int size) {
				return new Posts[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order must match the read order in the Parcel constructor: positionId,
			// positionName, then count. Changing one side alone misreads the fields.
			dest.writeString(this.positionId);
			dest.writeString(this.positionName);
			dest.writeInt(this.count);
		}
	}
}
