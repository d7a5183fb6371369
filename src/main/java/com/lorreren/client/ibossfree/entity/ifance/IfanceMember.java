/*
 * Maps the paged member list response: a data object holding the member count and a page result
 * whose paging numbers and member records come from matching JSON keys.
 */
package com.lorreren.client.ibossfree.entity.ifance;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 会员列表实体类
 */
public class IfanceMember {

    @JsonProperty("code")
    public String code;
    @JsonProperty("data")
    public Members members;
    @JsonProperty("message")
    public String message;


    public static class Members {
        @JsonProperty("pageResult")
        public DataPage pageResult;
        public static class DataPage {
            @JsonProperty("total")
            public int total;//页总
            @JsonProperty("count")
            public int count; //行总
            @JsonProperty("currentPage")
            public int currentPage;
            @JsonProperty("pageSize")
            public int pageSize; //每页显示
            @JsonProperty("pageTotal")
            public int pageTotal;//页总
            @JsonProperty("end")
            public boolean end;
            /**
             * Entries reuse the Fans.Fanss record, so unknown keys in each member are skipped
             * there.
             */
            @JsonProperty("data")
            public ArrayList<Fans.Fanss> fanss;
        }
        /**
         * Sits beside pageResult, not inside it.
         */
        @JsonProperty("memberCount")
        public int memberCount;
    }

}
