/*
 * Response for the details of one card type: the code/message envelope with a single
 * CardType.Datas under "data", mapped by Jackson.
 */
package com.lorreren.client.ibossfree.entity.card;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

// 会员卡详情
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardDetails {
    /*代表自定义参数code0000000000*/
    @JsonProperty(value = "code")
    public String code;
    @JsonProperty(value = "data")
    public CardType.Datas datas;
    @JsonProperty(value = "message")
    public String message;
}
