/*
 * Holds a decoded JSON reply of code, message and a PInfo bound from the "data" key. PInfo's
 * unannotated fields bind by their own names, and its double fields stay 0.0 when a key is absent.
 * No ignoreUnknown setting is declared here, so whether extra keys are tolerated depends on the
 * mapper's configuration.
 */
package com.lorreren.client.ibossfree.entity.pos;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 记录详情
 */
public class AcquiRecord2{
    @JsonProperty("code")
    public String code;

    @JsonProperty("data")
    public PInfo pinfo;

    @JsonProperty("message")
    public String message;
    public static class PInfo{
        public String adminName;

        public double bargainCost;

        public String incomeAcct;

        public double orderMoney;

        public String payAcct;

        public String payType;

        public double realMoney;

        public double sendMoney;

        public String totalCreateTime;

        public String totalOrderCost;

        public String totalOrderSerialNbr;

        public String totalOrderState;
    }
}
