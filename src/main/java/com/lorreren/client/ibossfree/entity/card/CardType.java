/*
 * Holds the list of membership-card types (recharge templates) returned by the server, each with
 * its validity, discount, prices and recharge rules. CardType wraps the code/message envelope
 * around a list of Datas, and each Datas carries a list of RechargeRule; Card.DataPage.CardNew and
 * CardDetails reuse those nested types. All three levels are Parcelable: writeToParcel and the
 * private Parcel constructor handle fields in the same order, and nested lists go through
 * writeTypedList/readTypedList with the CREATOR of the element type.
 */
package com.lorreren.client.ibossfree.entity.card;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * 会员卡充值模版 实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class CardType implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes code, datas, message in turn; CardType(Parcel) reads the same sequence and
        // rebuilds the list with Datas.CREATOR.
        dest.writeString(this.code);
        dest.writeTypedList(this.datas);
        dest.writeString(this.message);
    }

    public CardType() {
    }

    private CardType(Parcel in) {
        this.code = in.readString();
        // A new list is created first, so datas is non-null after unparceling.
        this.datas = new ArrayList<CardType.Datas>();
        in.readTypedList(this.datas, CardType.Datas.CREATOR);
        this.message = in.readString();
    }

    public static final Creator<CardType> CREATOR = new Creator<CardType>() {
        public CardType createFromParcel(Parcel source) {
            return new CardType(source);
        }

        public CardType[] newArray(int size) {
            return new CardType[size];
        }
    };

    /*代表自定义参数code0000000000*/
    @JsonProperty(value = "code")
    public String code;
    /**
     * These fields are declared after CREATOR; their place in the source does not affect
     * parcelling, only the order of reads and writes does.
     */
    @JsonProperty(value = "data")
    public ArrayList<Datas> datas;
    @JsonProperty(value = "message")
    public String message;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @SuppressLint("ParcelCreator")
    public static class Datas implements Parcelable {
        // 会员卡类型id
        public String id;
        // 会员卡类型名称
        public String name;
        // 级别名称 0:初级会员，1:普通会员
        public String sort;
        // 创建时间
        public Date createTime;
        // 备注
        public String remark;
        // 是否实名0.1.2.3.4
        public String isRealName;
        // 有效期类型
        public String validityType;
        // 有效天数
        public int validityDay;
        // 有效期开始
        public Date validityStartDay;
        // 有效期结束
        public Date validityEndDay;
        // 消费折扣
        public int consumeDiscount;
        // 初始金额
        public Double initMoney;
        // 售卖金额
        public Double saleMoney;
        // 商户ID
        public String merchantId;
        // 商户名称
        public String merchantName;
        // 状态
        public String status;
        // 积分规则
        public int scoreRule;
        // 充值规则列表
        public ArrayList<RechargeRule> rechargeRuleList;
        // 计数器
        public int count;
        // 有效期 过滤
        public String validityStr;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.sort);
            // A null createTime is written as -1, and the constructor turns that back into null.
            dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
            dest.writeString(this.remark);
            dest.writeString(this.isRealName);
            dest.writeString(this.validityType);
            dest.writeInt(this.validityDay);
            dest.writeLong(this.validityStartDay != null ? this.validityStartDay.getTime() : -1);
            dest.writeLong(this.validityEndDay != null ? this.validityEndDay.getTime() : -1);
            // consumeDiscount is an int here but a boxed Integer in CardNew, so here it goes
            // through writeInt and cannot carry null.
            dest.writeInt(this.consumeDiscount);
            // initMoney and saleMoney go through writeValue, so a null amount survives the round
            // trip.
            dest.writeValue(this.initMoney);
            dest.writeValue(this.saleMoney);
            dest.writeString(this.merchantId);
            dest.writeString(this.merchantName);
            dest.writeString(this.status);
            dest.writeInt(this.scoreRule);
            // The rule list sits between scoreRule and count, and the constructor reads it at that
            // same point with RechargeRule.CREATOR.
            dest.writeTypedList(this.rechargeRuleList);
            dest.writeInt(this.count);
            dest.writeString(this.validityStr);
        }

        public Datas() {
        }

        private Datas(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.sort = in.readString();
            long tmpCreateTime = in.readLong();
            this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
            this.remark = in.readString();
            this.isRealName = in.readString();
            this.validityType = in.readString();
            this.validityDay = in.readInt();
            long tmpValidityStartDay = in.readLong();
            this.validityStartDay = tmpValidityStartDay == -1 ? null : new Date(tmpValidityStartDay);
            long tmpValidityEndDay = in.readLong();
            this.validityEndDay = tmpValidityEndDay == -1 ? null : new Date(tmpValidityEndDay);
            this.consumeDiscount = in.readInt();
            this.initMoney = (Double) in.readValue(Double.class.getClassLoader());
            this.saleMoney = (Double) in.readValue(Double.class.getClassLoader());
            this.merchantId = in.readString();
            this.merchantName = in.readString();
            this.status = in.readString();
            this.scoreRule = in.readInt();
            // Created fresh, so rechargeRuleList is non-null after unparceling.
            this.rechargeRuleList = new ArrayList<RechargeRule>();
            in.readTypedList(this.rechargeRuleList, RechargeRule.CREATOR);
            this.count = in.readInt();
            this.validityStr = in.readString();
        }

        /**
         * The framework uses this typed CREATOR, and CardType(Parcel) uses it to rebuild its list.
         */
        public static final Parcelable.Creator<CardType.Datas> CREATOR = new Parcelable.Creator<CardType.Datas>() {
            public CardType.Datas createFromParcel(Parcel source) {
                return new CardType.Datas(source);
            }

            public CardType.Datas[] newArray(int size) {
                return new CardType.Datas[size];
            }
        };

        // 充值规则
        @JsonIgnoreProperties(ignoreUnknown = true)
        @SuppressLint("ParcelCreator")
        public static class RechargeRule implements Parcelable {
            public String id;
            public String cardTypeId;
            /**
             * The amounts are boxed, so an absent JSON value stays null; totalMoney is taken as
             * delivered and is not computed from the other two here.
             */
            public Double rechargeMoney;
            public Double sendMoney;
            public Double totalMoney;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes id, cardTypeId, rechargeMoney, sendMoney, totalMoney; the constructor
                // reads the same five values in the same order.
                dest.writeString(this.id);
                dest.writeString(this.cardTypeId);
                dest.writeValue(this.rechargeMoney);
                dest.writeValue(this.sendMoney);
                dest.writeValue(this.totalMoney);
            }

            public RechargeRule() {
            }

            private RechargeRule(Parcel in) {
                this.id = in.readString();
                this.cardTypeId = in.readString();
                this.rechargeMoney = (Double) in.readValue(Double.class.getClassLoader());
                this.sendMoney = (Double) in.readValue(Double.class.getClassLoader());
                this.totalMoney = (Double) in.readValue(Double.class.getClassLoader());
            }

            public static final Parcelable.Creator<RechargeRule> CREATOR = new Parcelable.Creator<RechargeRule>() {
                public RechargeRule createFromParcel(Parcel source) {
                    return new RechargeRule(source);
                }

                public RechargeRule[] newArray(int size) {
                    return new RechargeRule[size];
                }
            };
        }
    }
}
