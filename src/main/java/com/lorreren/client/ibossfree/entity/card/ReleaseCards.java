/*
 * Card-issuing response: the code/message envelope with the issued card as a CardNew under "data",
 * mapped by Jackson with unknown keys ignored.
 */
package com.lorreren.client.ibossfree.entity.card;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

// 会员卡发行
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReleaseCards {
    /*代表自定义参数code0000000000*/
    @JsonProperty(value = "code")
    public String code;
    @JsonProperty(value = "data")
    public Card.DataPage.CardNew cardNew;
    @JsonProperty(value = "message")
    public String message;
}
