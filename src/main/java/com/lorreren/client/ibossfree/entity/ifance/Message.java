/*
 * Maps a paged JSON reply of customer-service messages and lets the whole tree be passed between
 * Android components as a Parcel. Jackson fills the outer object's code and message fields and its
 * data object, whose own data key holds the message list beside paging counters. For parceling,
 * each level writes its own fields and then the level below it: the outer writeToParcel calls
 * writeParcelable on the page, and the page writes its list with writeTypedList. Each reader
 * rebuilds its level through the matching CREATOR. Every private Parcel constructor must read
 * values in exactly the order its writeToParcel wrote them, or later fields receive shifted
 * values.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 客服列表的客服实体,解析客服
 */

public class Message implements Parcelable {

    /**
     * Outer data key. Its value is itself an object with another data key, so the message list
     * sits two levels down at data.data.
     */
    @JsonProperty("data")
    public DataPage datas;
    @JsonProperty("message")
    public String message;
    @JsonProperty("code")
    public String code;

    /**
     * One page of the result: the list plus counters as sent by the server. Nothing here computes
     * them, and end is taken as given rather than derived from currentPage and pageTotal.
     */
    public static class DataPage implements Parcelable {
        /**客户信息*/
        @JsonProperty("data")
        public ArrayList<Messages> messages;
        /**查询的数目*/
        @JsonProperty("count")
        public int count;
        /**当前所在页数*/
        @JsonProperty("currentPage")
        public int currentPage;
        /**是否最后了*/
        @JsonProperty("end")
        public boolean end;
        /**页数尺寸*/
        @JsonProperty("pageSize")
        public int pageSize;
        /**页数总数*/
        @JsonProperty("pageTotal")
        public int pageTotal;
        /**查询总数*/
        @JsonProperty("total")
        public int total;


        @JsonIgnoreProperties(ignoreUnknown = true)
        @SuppressLint("ParcelCreator")
        public static class Messages implements Parcelable {
            /**
             * DataPage's private constructor passes this to readTypedList to turn each parcelled
             * entry back into a Messages object.
             */
            public static final Parcelable.Creator<Messages> CREATOR = new Parcelable.Creator<Messages>() {
                @Override
                public Messages createFromParcel(Parcel source) {
                    return new Messages(source);
                }

                @Override
                public Messages[] newArray(int size) {
                    return new Messages[size];
                }
            };
            /**信息时间*/
            public String messageTimeStr;
            public String openId;
            public String headImgUrl;
            public String fansType;
            public String messageId;
            public String merchantId;
            public String fansId;
            public String senderType;
            public String content;
            public String messageTime;
            /**微信信息状态*/
            public String status;
            /**是否是群发消息*/
            public String isGroup;
            public String messageType;
            /**图片发送之后加入标题*/
            public String title;
            /**图片消息连接*/
            public String imgUrl;
            /**图片连接点击之后跳转地址*/
            public String chainedUrl;
            /**CardTypeId*/
            public String cardTypeId;
            /**微信消息数量*/
            public int wechatCount;
            /**支付宝消息数量*/
            public int alipayCount;
            public String wechatMessageId;
            /**微信状态*/
            public String wechatStatus;
            public int wechatSuccessCount;
            public int wechatFailCount;
            /**是否被删除*/
            public String isDeleted;
            /**是否最后的消息*/
            public String isLast;
            /**客户的昵称名字*/
            public String nickName;
            public String remark;
            public int wechatCouponCount;
            public int wechatUseCouponCount;
            public int wechatCardCount;

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes 30 values, 23 strings and 7 ints, in a fixed order that the private
             * constructor mirrors. For example, wechatCount is the 18th value, right after the 17
             * strings from messageTimeStr to cardTypeId. Adding a field means adding it at the
             * same place in both methods.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.messageTimeStr);
                dest.writeString(this.openId);
                dest.writeString(this.headImgUrl);
                dest.writeString(this.fansType);
                dest.writeString(this.messageId);
                dest.writeString(this.merchantId);
                dest.writeString(this.fansId);
                dest.writeString(this.senderType);
                dest.writeString(this.content);
                dest.writeString(this.messageTime);
                dest.writeString(this.status);
                dest.writeString(this.isGroup);
                dest.writeString(this.messageType);
                dest.writeString(this.title);
                dest.writeString(this.imgUrl);
                dest.writeString(this.chainedUrl);
                dest.writeString(this.cardTypeId);
                dest.writeInt(this.wechatCount);
                dest.writeInt(this.alipayCount);
                dest.writeString(this.wechatMessageId);
                dest.writeString(this.wechatStatus);
                dest.writeInt(this.wechatSuccessCount);
                dest.writeInt(this.wechatFailCount);
                dest.writeString(this.isDeleted);
                dest.writeString(this.isLast);
                dest.writeString(this.nickName);
                dest.writeString(this.remark);
                dest.writeInt(this.wechatCouponCount);
                dest.writeInt(this.wechatUseCouponCount);
                dest.writeInt(this.wechatCardCount);
            }

            /**
             * Jackson uses this to create an empty instance and then sets the public fields.
             */
            public Messages() {
            }

            /**
             * Reads back in the write order. A string read where an int was written would misalign
             * every field after it.
             */
            private Messages(Parcel in) {
                this.messageTimeStr = in.readString();
                this.openId = in.readString();
                this.headImgUrl = in.readString();
                this.fansType = in.readString();
                this.messageId = in.readString();
                this.merchantId = in.readString();
                this.fansId = in.readString();
                this.senderType = in.readString();
                this.content = in.readString();
                this.messageTime = in.readString();
                this.status = in.readString();
                this.isGroup = in.readString();
                this.messageType = in.readString();
                this.title = in.readString();
                this.imgUrl = in.readString();
                this.chainedUrl = in.readString();
                this.cardTypeId = in.readString();
                this.wechatCount = in.readInt();
                this.alipayCount = in.readInt();
                this.wechatMessageId = in.readString();
                this.wechatStatus = in.readString();
                this.wechatSuccessCount = in.readInt();
                this.wechatFailCount = in.readInt();
                this.isDeleted = in.readString();
                this.isLast = in.readString();
                this.nickName = in.readString();
                this.remark = in.readString();
                this.wechatCouponCount = in.readInt();
                this.wechatUseCouponCount = in.readInt();
                this.wechatCardCount = in.readInt();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The list goes first, so the private constructor must read it before the six counters.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.messages);
            dest.writeInt(this.count);
            dest.writeInt(this.currentPage);
            // The boolean travels as one byte, 1 for true and 0 for false, and the reader treats
            // any nonzero byte as true.
            dest.writeByte(this.end ? (byte) 1 : (byte) 0);
            dest.writeInt(this.pageSize);
            dest.writeInt(this.pageTotal);
            dest.writeInt(this.total);
        }

        public DataPage() {
        }

        private DataPage(Parcel in) {
            // readTypedList fills an existing list instead of returning one, so a fresh list is
            // created first.
            this.messages = new ArrayList<Messages>();
            in.readTypedList(this.messages, Messages.CREATOR);
            this.count = in.readInt();
            this.currentPage = in.readInt();
            this.end = in.readByte() != 0;
            this.pageSize = in.readInt();
            this.pageTotal = in.readInt();
            this.total = in.readInt();
        }

        /**
         * readParcelable in Message's private constructor locates this field by reflection to
         * rebuild the page.
         */
        public static final Parcelable.Creator<DataPage> CREATOR = new Parcelable.Creator<DataPage>() {
            @Override
            public DataPage createFromParcel(Parcel source) {
                return new DataPage(source);
            }

            @Override
            public DataPage[] newArray(int size) {
                return new DataPage[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes code, then the page, then message, which is not the field declaration order. The
     * private constructor reads in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeParcelable(this.datas, flags);
        dest.writeString(this.message);
    }

    /**
     * Empty instance for Jackson to fill.
     */
    public Message() {
    }

    private Message(Parcel in) {
        this.code = in.readString();
        // The DataPage class loader lets readParcelable find the page class and its CREATOR.
        this.datas = in.readParcelable(DataPage.class.getClassLoader());
        this.message = in.readString();
    }

    /**
     * Android requires this public static field named CREATOR to unparcel a Message.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

}
