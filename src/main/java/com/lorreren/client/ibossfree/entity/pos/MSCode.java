/*
 * Holds only the code and message of a JSON reply, and every other key is skipped when decoding.
 */
package com.lorreren.client.ibossfree.entity.pos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MSCode {
    @JsonProperty("code")
	public String code;

    @JsonProperty("message")
   	public String message;
}
