/*
 * Maps a JSON reply whose data field is a single Boolean, along with message and code.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SeccGroup {
    @JsonProperty("data")
    public Boolean datas;
    @JsonProperty("message")
    public String message;
    @JsonProperty("code")
    public String code;
}
