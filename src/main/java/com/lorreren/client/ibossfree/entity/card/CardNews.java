/*
 * Response carrying one CardNew under the JSON "data" key, together with code and message, which
 * can also travel in a Parcel. Fields are written in the order code, cardNew, message, and
 * CardNews(Parcel) reads them in that order.
 */
package com.lorreren.client.ibossfree.entity.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

// 会员卡详情
public class CardNews implements Parcelable {
    /*代表自定义参数code0000000000*/
    @JsonProperty(value = "code")
    public String code;
    @JsonProperty(value = "data")
    public Card.DataPage.CardNew cardNew;
    @JsonProperty(value = "message")
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        // writeParcelable records the class of cardNew, so readParcelable can locate
        // CardNew.CREATOR when the object is read back.
        dest.writeParcelable(this.cardNew, flags);
        dest.writeString(this.message);
    }

    public CardNews() {
    }

    private CardNews(Parcel in) {
        this.code = in.readString();
        this.cardNew = in.readParcelable(CardNews.class.getClassLoader());
        this.message = in.readString();
    }

    public static final Parcelable.Creator<CardNews> CREATOR = new Parcelable.Creator<CardNews>() {
        public CardNews createFromParcel(Parcel source) {
            return new CardNews(source);
        }

        public CardNews[] newArray(int size) {
            return new CardNews[size];
        }
    };
}
