/*
 * Paged recharge-record response for Jackson: code and message around Datas, which holds paging
 * counters and a list of Datass entries giving card id, amount, details, type and creation time.
 * The counters are boxed Integer, so a missing key leaves them null, while end is a primitive
 * boolean that defaults to false. None of these classes is Parcelable.
 */
package com.lorreren.client.ibossfree.entity.card;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

// 记录
public class Record {
    /*代表自定义参数code0000000000*/
    @JsonProperty(value = "code")
    public String code;
    @JsonProperty(value = "data")
    public Datas datas;
    @JsonProperty(value = "message")
    public String message;

    public static class Datas {
        /*代表自定义参数总记录数0total"*/
        @JsonProperty(value = "total")
        public Integer total;
        /*代表每页条数pageSize"*/
        @JsonProperty(value = "pageSize")
        public Integer pageSize;
        /*代表当前页currentPage"*/
        @JsonProperty(value = "currentPage")
        public Integer currentPage;
        /*代表总页数pageTotal"*/
        @JsonProperty(value = "pageTotal")
        public Integer pageTotal;
        /*代表第几页count"*/
        @JsonProperty(value = "count")
        public Integer count;
        /*代表是否结尾end"*/
        @JsonProperty(value = "end")
        public boolean end;
        /*代表data数组data*/
        @JsonProperty(value = "data")
        public ArrayList<Datass> datass;
        public static class Datass {
            // 会员卡ID
            public String cardId;
            // 充值金额
            public Double money;
            // 详情
            public String details;
            // 类型
            public String rechargeType;
            // 创建时间
            public Date createTime;

        }
    }
}
