/*
 * Maps a JSON reply for one chat whose data key holds the message list directly, with no paging
 * wrapper, unlike Message.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * SingleChat 的客户消息
 */

public class TalkMessage {

    /**
     * A missing data key leaves this null rather than an empty list.
     */
    @JsonProperty("data")
    public ArrayList<TalkMessages> messages;
    @JsonProperty("message")
    public String message;
    @JsonProperty("code")
    public String code;


    /**
     * Carries the same fields as Message.DataPage.Messages but is neither Parcelable nor annotated
     * to ignore unknown keys. Its public fields bind to JSON keys of the same name.
     */
    public static class TalkMessages {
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
        /**
         * Int counters stay 0 when their key is absent from the JSON.
         */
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
    }


}
