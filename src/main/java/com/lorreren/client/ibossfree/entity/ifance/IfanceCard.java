/*
 * Carries a member's card list response and its cards across Parcels. Jackson fills code, data and
 * message, and each Cards entry is a flat card record that Fans.Fanss also embeds in its parcel.
 * writeToParcel and the Parcel constructor must handle fields in the same order, and because Fanss
 * reads cards through Cards.CREATOR, any layout change here reaches member records too.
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
 * 带了对应的卡卷信息
 */
public class IfanceCard implements Parcelable {

    @JsonProperty("code")
    public String code;
    @JsonProperty("data")
    public ArrayList<Cards> cards;
    @JsonProperty("message")
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeTypedList(this.cards);
        dest.writeString(this.message);
    }

    public IfanceCard() {
    }

    /**
     * Public, unlike the other response types here; it reads the code, then the list, then the
     * message, matching writeToParcel.
     */
    public IfanceCard(Parcel in) {
        this.code = in.readString();
        // readTypedList needs an existing list to fill, so a null list written earlier reads back
        // as empty.
        cards=new ArrayList<>();
        in.readTypedList(cards,Cards.CREATOR);
        this.message = in.readString();
    }

    /**
     * Android rebuilds IfanceCard objects through this field.
     */
    public static final Parcelable.Creator<IfanceCard> CREATOR = new Parcelable.Creator<IfanceCard>() {
        @Override
        public IfanceCard createFromParcel(Parcel source) {
            return new IfanceCard(source);
        }

        @Override
        public IfanceCard[] newArray(int size) {
            return new IfanceCard[size];
        }
    };

//    initMoney 充值金额
//    scoreRule  积分规则 0无积分 1消费1元积1积分

    @SuppressLint("ParcelCreator")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Cards implements Parcelable {
       /**
        * Cards skips unknown JSON keys, so extra card fields from the server don't stop the
        * mapping.
        */
       public String cardId;
       public String cardTypeId;
       public String name;
       public String merchantId;
       public String merchantName;
       public String sort;
       public String status;
       public String statusStr;
       /**
        * The money amounts, discount, score rule and balance are boxed so they can stay null when
        * absent.
        */
       public Double initMoney;
       public Double saleMoney;
       public Integer consumeDiscount;
       public Date validityStartDay;
       public Date validityEndDay;
       public String remark;
       public String isRealName;
       public Integer scoreRule;
       public Double balance;
       public String identityName;
       public String identityCard;
       public Date sendTime;
       public Date logoutTime;
       public String phone;
       public String validityStr;
       public String validityStartDayStr;
       public String validityEndDayStr;
       public String sendTimeStr;
       public String logoutTimeStr;

       public String memberId;
       public String qrcodesUrl;
       public String url;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            // The order here is the parcel layout, and the Cards(Parcel) constructor reads the
            // same sequence.
            dest.writeString(this.cardId);
            dest.writeString(this.cardTypeId);
            dest.writeString(this.name);
            dest.writeString(this.merchantId);
            dest.writeString(this.merchantName);
            dest.writeString(this.sort);
            dest.writeString(this.status);
            dest.writeString(this.statusStr);
            // writeValue adds a type tag so null is kept for each boxed number.
            dest.writeValue(this.initMoney);
            dest.writeValue(this.saleMoney);
            dest.writeValue(this.consumeDiscount);
            // Epoch milliseconds, with -1 marking a null date.
            dest.writeLong(this.validityStartDay != null ? this.validityStartDay.getTime() : -1);
            dest.writeLong(this.validityEndDay != null ? this.validityEndDay.getTime() : -1);
            dest.writeString(this.remark);
            dest.writeString(this.isRealName);
            dest.writeValue(this.scoreRule);
            // For example, a null balance reads back as null, and 88.0 reads back as Double 88.0.
            dest.writeValue(this.balance);
            dest.writeString(this.identityName);
            dest.writeString(this.identityCard);
            // sendTime and logoutTime follow the same -1 null rule.
            dest.writeLong(this.sendTime != null ? this.sendTime.getTime() : -1);
            dest.writeLong(this.logoutTime != null ? this.logoutTime.getTime() : -1);
            dest.writeString(this.phone);
            dest.writeString(this.validityStr);
            dest.writeString(this.validityStartDayStr);
            dest.writeString(this.validityEndDayStr);
            dest.writeString(this.sendTimeStr);
            dest.writeString(this.logoutTimeStr);
            // These three come last in both methods; keeping additions at the end keeps the two
            // sides aligned.
            dest.writeString(this.memberId);
            dest.writeString(this.qrcodesUrl);
            dest.writeString(this.url);
        }

        public Cards() {
        }

        /**
         * Reads every field in writeToParcel's sequence; a skipped or swapped read misaligns all
         * later values.
         */
        public Cards(Parcel in) {
            this.cardId = in.readString();
            this.cardTypeId = in.readString();
            this.name = in.readString();
            this.merchantId = in.readString();
            this.merchantName = in.readString();
            this.sort = in.readString();
            this.status = in.readString();
            this.statusStr = in.readString();
            this.initMoney = (Double) in.readValue(Double.class.getClassLoader());
            this.saleMoney = (Double) in.readValue(Double.class.getClassLoader());
            this.consumeDiscount = (Integer) in.readValue(Integer.class.getClassLoader());
            long tmpValidityStartDay = in.readLong();
            // A stored -1 turns back into null and any other value into a Date; for example, 0
            // becomes the epoch.
            this.validityStartDay = tmpValidityStartDay == -1 ? null : new Date(tmpValidityStartDay);
            long tmpValidityEndDay = in.readLong();
            this.validityEndDay = tmpValidityEndDay == -1 ? null : new Date(tmpValidityEndDay);
            this.remark = in.readString();
            this.isRealName = in.readString();
            // The Integer cast matches the Integer written by writeValue for scoreRule.
            this.scoreRule = (Integer) in.readValue(Integer.class.getClassLoader());
            this.balance = (Double) in.readValue(Double.class.getClassLoader());
            this.identityName = in.readString();
            this.identityCard = in.readString();
            long tmpSendTime = in.readLong();
            this.sendTime = tmpSendTime == -1 ? null : new Date(tmpSendTime);
            long tmpLogoutTime = in.readLong();
            this.logoutTime = tmpLogoutTime == -1 ? null : new Date(tmpLogoutTime);
            this.phone = in.readString();
            this.validityStr = in.readString();
            this.validityStartDayStr = in.readString();
            this.validityEndDayStr = in.readString();
            this.sendTimeStr = in.readString();
            this.logoutTimeStr = in.readString();
            this.memberId=in.readString();
            this.qrcodesUrl=in.readString();
            this.url=in.readString();
        }

        /**
         * Fans.Fanss also uses this creator when reading its card list.
         */
        public static final Parcelable.Creator<Cards> CREATOR = new Parcelable.Creator<Cards>() {
            @Override
            public Cards createFromParcel(Parcel source) {
                return new Cards(source);
            }

            @Override
            public Cards[] newArray(int size) {
                return new Cards[size];
            }
        };
    }
}
