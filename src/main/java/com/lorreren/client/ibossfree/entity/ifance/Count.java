/*
 * Maps the member totals response: a result code, a message, and a data object whose four integer
 * counts are filled from the JSON keys of the same names.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 会员总数据返回实体类
 */
public class Count {
    @JsonProperty("code")
    public String code;
    @JsonProperty("data")
    public Counts counts;

    //{"code":"0","data":{"commonCount":3,"uuid":null,"couponCount":0,"fansCount":18,"cardCount":12},"message":null}

//    commonCount 微信公众号关注数
//    couponCount 小b下发卡券数
//    fansCount 微信公众号关注数
//    cardCount 小b下发会员卡总数


    public class Counts {
        /**
         * These are primitive ints, so a key missing from the JSON leaves its count at 0.
         */
        public int commonCount;
        public int couponCount;
        public int fansCount;
        public int cardCount;
    }
    @JsonProperty("message")
    public String message;

}
