/*
 * Response for a successful recharge; the JSON "data" key holds a single string, which is bound to
 * the id field.
 */
package com.lorreren.client.ibossfree.entity.card;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 *  会员卡充值成功  实体类
 */
public class Success {
    /*代表自定义参数code0000000000*/
    @JsonProperty(value = "code")
    public String code;
    @JsonProperty(value = "data")
    public String id;
    @JsonProperty(value = "message")
    public String message;

}
