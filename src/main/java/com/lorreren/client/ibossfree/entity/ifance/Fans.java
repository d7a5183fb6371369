/*
 * Holds a member list response and lets it pass between Android components as a Parcel. Jackson
 * fills code, data and message from JSON, and each data entry is a Fanss record that nests its own
 * cards (IfanceCard.Cards) and coupons (IFanceIcoupon.Icoupons). Writing and reading are paired:
 * writeToParcel emits fields in a fixed order, and the private Parcel constructor, reached through
 * CREATOR, must consume them in that same order all the way down through the nested types.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会员列表全信息
 */
public class Fans implements Parcelable {

    @JsonProperty("code")
    public String code;
    @JsonProperty("data")
    public ArrayList<Fanss> fanss;
    @JsonProperty("message")
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        // writeTypedList stores the element count and then each element through
        // Fanss.writeToParcel.
        dest.writeTypedList(this.fanss);
        dest.writeString(this.message);
    }

    public Fans() {
    }

    private Fans(Parcel in) {
        this.code = in.readString();
        // readTypedList fills a list it is given, so one is created first; a null list written
        // earlier therefore comes back empty rather than null.
        this.fanss=new ArrayList<>();
        in.readTypedList(fanss,Fanss.CREATOR);
        this.message = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild a Fans from a Parcel.
     */
    public static final Parcelable.Creator<Fans> CREATOR = new Parcelable.Creator<Fans>() {
        @Override
        public Fans createFromParcel(Parcel source) {
            return new Fans(source);
        }

        @Override
        public Fans[] newArray(int size) {
            return new Fans[size];
        }
    };

    /**
     * One member record; unknown JSON keys are skipped instead of failing the mapping.
     */
    @SuppressLint("ParcelCreator")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Fanss implements Parcelable {
        public String subscribeTimeStr;
        public String phone;
        public String fansId;
        public String memberId;
        public String openId;
        public String merchantId;
        public String groupId;
        public String groupName;
        public String fansType;
        public String nickName;
        public String sex;
        public String language;
        public String headImgUrl;
        public String remark;
        public String country;
        public String province;
        public String city;
        public String isAttention;

        //关注时间
        public String subscribeTime;
        //创建时间
        public Date createTime;
        //更新时间
        public Date updateTime;

        /**
         * Filled from JSON and carried through the parcel as a typed list, along with the coupon
         * list below.
         */
        public List<IfanceCard.Cards> cardList;


        public List<IFanceIcoupon.Icoupons> icouponList;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.subscribeTimeStr);
            dest.writeString(this.phone);
            dest.writeString(this.fansId);
            dest.writeString(this.memberId);
            dest.writeString(this.openId);
            dest.writeString(this.merchantId);
            dest.writeString(this.groupId);
            dest.writeString(this.groupName);
            dest.writeString(this.fansType);
            dest.writeString(this.nickName);
            dest.writeString(this.sex);
            dest.writeString(this.language);
            dest.writeString(this.headImgUrl);
            dest.writeString(this.remark);
            dest.writeString(this.country);
            dest.writeString(this.province);
            dest.writeString(this.city);
            dest.writeString(this.isAttention);
            dest.writeString(this.subscribeTime);
            // Dates go out as epoch milliseconds, with -1 standing for null: a null createTime
            // writes -1 and reads back as null, while a Date of 0 round-trips as Date(0).
            dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
            dest.writeLong(this.updateTime != null ? this.updateTime.getTime() : -1);

            // The nested lists go last, and their elements use the Cards and Icoupons parcel
            // layouts, so changing those classes changes this record's layout too.
            dest.writeTypedList(cardList);
            dest.writeTypedList(icouponList);
        }

        public Fanss() {
        }

        /**
         * Reads in exactly the order writeToParcel writes; a mismatch shifts every later field.
         */
        private Fanss(Parcel in) {
            this.subscribeTimeStr = in.readString();
            this.phone = in.readString();
            this.fansId = in.readString();
            this.memberId = in.readString();
            this.openId = in.readString();
            this.merchantId = in.readString();
            this.groupId = in.readString();
            this.groupName = in.readString();
            this.fansType = in.readString();
            this.nickName = in.readString();
            this.sex = in.readString();
            this.language = in.readString();
            this.headImgUrl = in.readString();
            this.remark = in.readString();
            this.country = in.readString();
            this.province = in.readString();
            this.city = in.readString();
            this.isAttention = in.readString();
            this.subscribeTime = in.readString();
            // Turns the -1 null marker written for each date back into null.
            long tmpCreateTime = in.readLong();
            this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
            long tmpUpdateTime = in.readLong();
            this.updateTime = tmpUpdateTime == -1 ? null : new Date(tmpUpdateTime);
            // Fresh lists are needed because readTypedList writes into the list it is given.
            cardList=new ArrayList<>();
            in.readTypedList(cardList,IfanceCard.Cards.CREATOR);
          icouponList=new ArrayList<>();
           in.readTypedList(icouponList,IFanceIcoupon.Icoupons.CREATOR);
        }

        public static final Parcelable.Creator<Fanss> CREATOR = new Parcelable.Creator<Fanss>() {
            @Override
            public Fanss createFromParcel(Parcel source) {
                return new Fanss(source);
            }

            @Override
            public Fanss[] newArray(int size) {
                return new Fanss[size];
            }
        };
    }
}
