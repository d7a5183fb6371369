/*
 * Carries a member's coupon list response and its coupons across Parcels. Jackson fills code, data
 * and message, and each Icoupons entry is a flat coupon record that Fans.Fanss also embeds through
 * writeTypedList. Every parcel field is written by writeToParcel and read back by the private
 * Parcel constructor in the same fixed order, so the two methods must be edited together.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * 会员优惠卷
 */
public class IFanceIcoupon implements Parcelable {
    @JsonProperty("code")
    public String code;
    @JsonProperty("data")
    public ArrayList<Icoupons> icoupons;
    @JsonProperty("message")
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeTypedList(this.icoupons);
        dest.writeString(this.message);
    }

    public IFanceIcoupon() {
    }

    private IFanceIcoupon(Parcel in) {
        this.code = in.readString();
        // The list is created before readTypedList because that call fills a list the caller
        // supplies; a null list written out comes back empty.
        this.icoupons=new ArrayList<>();
        in.readTypedList(icoupons,Icoupons.CREATOR);
        this.message = in.readString();
    }

    /**
     * Android uses this field to rebuild the response from a Parcel.
     */
    public static final Parcelable.Creator<IFanceIcoupon> CREATOR = new Parcelable.Creator<IFanceIcoupon>() {
        @Override
        public IFanceIcoupon createFromParcel(Parcel source) {
            return new IFanceIcoupon(source);
        }

        @Override
        public IFanceIcoupon[] newArray(int size) {
            return new IFanceIcoupon[size];
        }
    };

    /**
     * Unknown JSON keys are skipped, so the server can send extra coupon fields without breaking
     * the mapping.
     */
    @SuppressLint("ParcelCreator")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Icoupons implements Parcelable {
        public String icouponId;
        public String typeId;
        public String name;
        public String merchantId;
        public String merchantName;
        public String sort;
        public String status;
        /**
         * Boxed numbers, so an absent JSON value stays null instead of 0.
         */
        public Double initMoney;
        public Double saleMoney;
        public Integer consumeDiscount;
        public Double minConsumeMoney;
        public String isBack;
        /**
         * The Date fields and the *Str fields below are separate values; nothing in this class
         * derives one from the other.
         */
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
            // writeValue tags each boxed number with its type, so null survives: a null initMoney
            // reads back as null, and 12.5 reads back as Double 12.5.
            dest.writeValue(this.initMoney);
            dest.writeValue(this.saleMoney);
            dest.writeValue(this.consumeDiscount);
            dest.writeValue(this.minConsumeMoney);
            dest.writeString(this.isBack);
            // Dates travel as epoch milliseconds with -1 for null, so a Date of exactly -1 ms
            // would also come back as null.
            dest.writeLong(this.validityStartDay != null ? this.validityStartDay.getTime() : -1);
            dest.writeLong(this.validityEndDay != null ? this.validityEndDay.getTime() : -1);
            dest.writeString(this.remark);
            dest.writeLong(this.sendTime != null ? this.sendTime.getTime() : -1);
            dest.writeLong(this.usedTime != null ? this.usedTime.getTime() : -1);
            dest.writeString(this.memberId);
            dest.writeString(this.qrcodesUrl);
            dest.writeLong(this.moneyBackTime != null ? this.moneyBackTime.getTime() : -1);
            dest.writeString(this.moneyBackType);
            dest.writeString(this.phone);
            dest.writeString(this.validityStr);
            dest.writeString(this.validityStartDayStr);
            dest.writeString(this.validityEndDayStr);
            dest.writeString(this.sendTimeStr);
            dest.writeString(this.usedTimeStr);
            dest.writeString(this.moneyBackTimeStr);
            dest.writeString(this.url);
            // The last field written must also be the last one read; new fields belong at the end
            // of both methods.
            dest.writeString(this.isCanBack);
        }

        public Icoupons() {
        }

        /**
         * Consumes values in writeToParcel's order; reading one field out of place would shift
         * every value after it and can break the casts below.
         */
        private Icoupons(Parcel in) {
            this.icouponId = in.readString();
            this.typeId = in.readString();
            this.name = in.readString();
            this.merchantId = in.readString();
            this.merchantName = in.readString();
            this.sort = in.readString();
            this.status = in.readString();
            // readValue returns the tagged object or null, and the cast matches the type written
            // for that slot.
            this.initMoney = (Double) in.readValue(Double.class.getClassLoader());
            this.saleMoney = (Double) in.readValue(Double.class.getClassLoader());
            this.consumeDiscount = (Integer) in.readValue(Integer.class.getClassLoader());
            this.minConsumeMoney = (Double) in.readValue(Double.class.getClassLoader());
            this.isBack = in.readString();
            // A stored -1 is turned back into null; any other value becomes a Date.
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
         * Fans.Fanss also uses this creator to read its embedded coupon list.
         */
        public static final Parcelable.Creator<Icoupons> CREATOR = new Parcelable.Creator<Icoupons>() {
            @Override
            public Icoupons createFromParcel(Parcel source) {
                return new Icoupons(source);
            }

            @Override
            public Icoupons[] newArray(int size) {
                return new Icoupons[size];
            }
        };
    }
}
