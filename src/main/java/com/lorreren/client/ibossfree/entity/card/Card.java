/*
 * Holds a paged membership-card list response, read from JSON by Jackson and passed between
 * Android components as a Parcelable. Card wraps the code/message envelope around a DataPage,
 * which carries the paging counters and the list of CardNew entries; each CardNew in turn carries
 * a list of CardType.Datas.RechargeRule. At every level, writeToParcel writes the fields in a
 * fixed order and the private Parcel constructor reads them back in exactly that order, so adding,
 * removing or reordering a field means changing both methods together. Null Date fields travel as
 * -1, and boxed numbers go through writeValue so that a null survives the round trip.
 */
package com.lorreren.client.ibossfree.entity.card;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会员卡列表  实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class Card implements Parcelable {
    /*代表自定义参数code0000000000*/
    @JsonProperty(value = "code")
    public String code;
    /**
     * Page object taken from the JSON "data" key and parcelled as a nested Parcelable.
     */
    @JsonProperty(value = "data")
    public DataPage dataPage;
    @JsonProperty(value = "message")
    public String message;

    /**
     * The object holds no file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order code, dataPage, message must match the read order in Card(Parcel).
        dest.writeString(this.code);
        dest.writeParcelable(this.dataPage, flags);
        dest.writeString(this.message);
    }

    public Card() {
    }

    /**
     * Private so that only CREATOR builds a Card from a Parcel; reads happen in the order
     * writeToParcel wrote them.
     */
    private Card(Parcel in) {
        this.code = in.readString();
        // The DataPage class loader is passed so the nested Parcelable class can be resolved while
        // unparceling.
        this.dataPage = in.readParcelable(DataPage.class.getClassLoader());
        this.message = in.readString();
    }

    /**
     * The Android framework uses this to rebuild a Card, or an array of them, from a Parcel; the
     * field must be named CREATOR.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        public Card createFromParcel(Parcel source) {
            return new Card(source);
        }

        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    /**
     * Page metadata plus the card entries for one page; all counters are primitives, so keys
     * missing from the JSON leave them at 0 and end at false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressLint("ParcelCreator")
    public static class DataPage implements Parcelable {
        /*代表自定义参数总记录数0total"*/
        @JsonProperty(value = "total")
        public int total;
        /*代表每页条数pageSize"*/
        @JsonProperty(value = "pageSize")
        public int pageSize;
        /*代表当前页currentPage"*/
        @JsonProperty(value = "currentPage")
        public int currentPage;
        /*代表总页数pageTotal"*/
        @JsonProperty(value = "pageTotal")
        public int pageTotal;
        /*代表第几页count"*/
        @JsonProperty(value = "count")
        public int count;
        /*代表是否结尾end"*/
        @JsonProperty(value = "end")
        public boolean end;
        /*代表data数组data*/
        @JsonProperty(value = "data")
        public ArrayList<CardNew> datas;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The list goes first, then the counters in an order that differs from the field
            // declarations; DataPage(Parcel) reads in this same order.
            dest.writeTypedList(this.datas);
            dest.writeInt(this.count);
            dest.writeInt(this.currentPage);
            // The boolean is written as a one-element array, and the reader allocates an array of
            // length 1 to match it.
            dest.writeBooleanArray(new boolean[]{this.end});
            dest.writeInt(this.pageSize);
            dest.writeInt(this.pageTotal);
            dest.writeInt(this.total);
        }

        public DataPage() {
        }

        private DataPage(Parcel in) {
            // A new list is created before reading, so datas is non-null after unparceling.
            this.datas = new ArrayList<CardNew>();
            in.readTypedList(this.datas, CardNew.CREATOR);
            this.count = in.readInt();
            this.currentPage = in.readInt();
            boolean[] boolArray = new boolean[1];
            in.readBooleanArray(boolArray);
            this.end = boolArray[0];
            this.pageSize = in.readInt();
            this.pageTotal = in.readInt();
            this.total = in.readInt();
        }

        /**
         * Rebuilds a DataPage from a Parcel through the private constructor.
         */
        public static final Creator<DataPage> CREATOR = new Creator<DataPage>() {
            public DataPage createFromParcel(Parcel source) {
                return new DataPage(source);
            }

            public DataPage[] newArray(int size) {
                return new DataPage[size];
            }
        };

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class CardNew implements Parcelable {
            public String cardId;//代表主键cardId
            public String cardTypeId;//代表会员卡类型cardTypeId
            public String name;//代表会员卡名称name
            public String merchantId;//代表商户merchantId
            public String merchantName;//代表商户名称merchantName
            public String sort;//代表级别sort
            public String status;//代表状态0:启用,1:停用status
            public Double initMoney;//代表送金额initMoney
            public Double saleMoney;//代表优惠金额saleMoney
            public Integer consumeDiscount;//代表消费折扣consumeDiscount
            public Date validityStartDay;//代表有效开始日期validityStartDay
            public Date validityEndDay;//代表有效结束日期validityEndDay
            public String remark;//代表备注remark
            public String isRealName;//代表是否实名0,1,2,3,4)是否实名（0表示不提供验证，1代表手机号，2代表身份证3代表姓名4,代表姓名+身份证）isRealName
            public Integer scoreRule;//代表积分规则scoreRule
            public List<CardType.Datas.RechargeRule> ruleList;//代表充值规则列表ruleList

            public String identityName;
            public String identityCard;
            /**
             * Boxed, so a balance missing from the JSON stays null rather than becoming 0.0.
             */
            public Double balance;
            public Date sendTime;
            public Date logoutTime;
            public String phone;
            /**
             * These string fields sit beside the Date fields and are copied as they are; nothing
             * in this class derives them from the Dates.
             */
            public String validityStr;
            public String validityStartDayStr;
            public String validityEndDayStr;
            public String sendTimeStr;
            public String logoutTimeStr;

            public String memberId;
            public String qrcodesUrl;
            public String url;

            /**
             * Reports no special contents, as the other Parcelables in this file do.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // CardNew(Parcel) mirrors this exact sequence; balance is written right after
                // scoreRule, not in declaration order.
                dest.writeString(this.cardId);
                dest.writeString(this.cardTypeId);
                dest.writeString(this.name);
                dest.writeString(this.merchantId);
                dest.writeString(this.merchantName);
                dest.writeString(this.sort);
                dest.writeString(this.status);
                // writeValue tags each value with its type, so a null Double or Integer comes back
                // as null.
                dest.writeValue(this.initMoney);
                dest.writeValue(this.saleMoney);
                dest.writeValue(this.consumeDiscount);
                // A null Date is encoded as -1; any other Date is encoded as its epoch
                // milliseconds, so a Date at 1000 ms is written as 1000.
                dest.writeLong(this.validityStartDay != null ? this.validityStartDay.getTime() : -1);
                dest.writeLong(this.validityEndDay != null ? this.validityEndDay.getTime() : -1);
                dest.writeString(this.remark);
                dest.writeString(this.isRealName);
                dest.writeValue(this.scoreRule);
                dest.writeValue(this.balance);
                dest.writeString(this.identityName);
                dest.writeString(this.identityCard);
                dest.writeLong(this.sendTime != null ? this.sendTime.getTime() : -1);
                dest.writeLong(this.logoutTime != null ? this.logoutTime.getTime() : -1);
                dest.writeString(this.phone);
                dest.writeString(this.validityStr);
                dest.writeString(this.validityStartDayStr);
                dest.writeString(this.validityEndDayStr);
                dest.writeString(this.sendTimeStr);
                dest.writeString(this.logoutTimeStr);
                dest.writeString(this.memberId);
                dest.writeString(this.qrcodesUrl);
                dest.writeString(this.url);
                // ruleList is written last, after every string, and the constructor reads it last.
                dest.writeTypedList(this.ruleList);
            }

            public CardNew() {
            }

            private CardNew(Parcel in) {
                this.cardId = in.readString();
                this.cardTypeId = in.readString();
                this.name = in.readString();
                this.merchantId = in.readString();
                this.merchantName = in.readString();
                this.sort = in.readString();
                this.status = in.readString();
                // The cast depends on writeValue having stored a Double here; a stored null reads
                // back as null.
                this.initMoney = (Double) in.readValue(Double.class.getClassLoader());
                this.saleMoney = (Double) in.readValue(Double.class.getClassLoader());
                this.consumeDiscount = (Integer) in.readValue(Integer.class.getClassLoader());
                long tmpValidityStartDay = in.readLong();
                // Turns -1 back into null, reversing the encoding used in writeToParcel.
                this.validityStartDay = tmpValidityStartDay == -1 ? null : new Date(tmpValidityStartDay);
                long tmpValidityEndDay = in.readLong();
                this.validityEndDay = tmpValidityEndDay == -1 ? null : new Date(tmpValidityEndDay);
                this.remark = in.readString();
                this.isRealName = in.readString();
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
                this.memberId = in.readString();
                this.qrcodesUrl = in.readString();
                this.url = in.readString();
                // The list is always a new ArrayList, so ruleList is non-null after unparceling;
                // RechargeRule.CREATOR builds each element.
                this.ruleList = new ArrayList<CardType.Datas.RechargeRule>();
                in.readTypedList(this.ruleList, CardType.Datas.RechargeRule.CREATOR);
            }

            /**
             * The framework uses this to rebuild a CardNew, and DataPage(Parcel) uses it to fill
             * its list.
             */
            public static final Creator<CardNew> CREATOR = new Creator<CardNew>() {
                public CardNew createFromParcel(Parcel source) {
                    return new CardNew(source);
                }

                public CardNew[] newArray(int size) {
                    return new CardNew[size];
                }
            };
        }
    }
}
