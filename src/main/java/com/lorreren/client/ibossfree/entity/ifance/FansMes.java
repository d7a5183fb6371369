/*
 * Wraps the response for a single member record, reusing Fans.Fanss as its data, and makes the
 * whole response parcelable.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FansMes implements Parcelable {

    @JsonProperty("code")
    public String code;
    @JsonProperty("data")
    public Fans.Fanss fansmess;
    @JsonProperty("message")
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        // writeParcelable records the object's class name before its fields, so a null record is
        // also allowed; the flags value 0 is passed on to Fanss.
        dest.writeParcelable(this.fansmess, 0);
        dest.writeString(this.message);
    }

    public FansMes() {
    }

    private FansMes(Parcel in) {
        this.code = in.readString();
        // The class loader lets readParcelable find Fanss.CREATOR from the recorded class name.
        this.fansmess = in.readParcelable(Fans.Fanss.class.getClassLoader());
        this.message = in.readString();
    }

    public static final Parcelable.Creator<FansMes> CREATOR = new Parcelable.Creator<FansMes>() {
        @Override
        public FansMes createFromParcel(Parcel source) {
            return new FansMes(source);
        }

        @Override
        public FansMes[] newArray(int size) {
            return new FansMes[size];
        }
    };


}
