/*
 * Maps the fans count response: a result code, a message, and a data object holding three integer
 * counts filled from keys of the same names.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FansCount {
    @JsonProperty("code")
    public String code;
    @JsonProperty("data")
    public FansCounts fansCounts;

//    alipayCount 支付宝小程序开通量


    public static class FansCounts {
        public int wechatCount;
        public int allCount;
        public int alipayCount;
    }
    @JsonProperty("message")
    public String message;
}
