/*
 * Holds a decoded JSON reply made of a code, a message and a ScanData object read from "data".
 * ScanData's fields bind by name. It offers an empty constructor for Jackson and a constructor
 * that sets every field at once. Unknown keys are skipped at both levels.
 */
package com.lorreren.client.ibossfree.entity.pos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScanCode {
    @JsonProperty("code")
    public String code;

    @JsonProperty("message")
    public String message;

    @JsonProperty("data")
    public ScanData scanData;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanData {

        /**
         * Boxed fields such as Long and Double stay null when their key is missing. The primitive
         * int fields consumeDiscount and scoreRule fall back to 0 instead, so only the boxed ones
         * need null checks.
         */
        public Long id;

        public String icouponId;

        public String cardId;

        public String cardTypeId;
        public String name;

        public String merchantId;

        public String merchantName;

        public String sort;

        public String status;

        public Double initMoney;

        public Double saleMoney;

        public Double minConsumeMoney;

        public int consumeDiscount;

        /**
         * Jackson has to turn the JSON value into a java.util.Date, and how it parses that value
         * depends on the ObjectMapper's date configuration.
         */
        public Date validityStartDay;

        public Date validityEndDay;

        public String remark;

        public String isRealName;

        public int scoreRule;

        public Double balance;

        public String identityName;

        public String identityCard;

        public Date sendTime;

        public Date logoutTime;

        public String phone;

        public String validityStr;

        public String validityStartDayStr;

        public String validityEndDayStr;

        public String sendTimeStr;

        public String logoutTimeStr;

        public String memberId;

        public String qrcodesUrl;
        public String url;

        /**
         * No-argument constructor that Jackson uses before it sets the fields.
         */
        public ScanData() {
        }

        /**
         * Takes consumeDiscount and scoreRule as Integer but stores them in int fields, so passing
         * null for either throws NullPointerException on unboxing. The arguments are positional
         * and many share the String type, so a swapped pair still compiles.
         */
        public ScanData(Long id, String icouponId, String cardId, String cardTypeId, String name, String merchantId,
                        String merchantName, String sort, String status,
                        Double initMoney, Double saleMoney, Double minConsumeMoney,
                        Integer consumeDiscount, Date validityStartDay, Date validityEndDay,
                        String remark, String isRealName, Integer scoreRule, Double balance,
                        String identityName, String identityCard, Date sendTime,
                        Date logoutTime, String phone, String validityStr, String validityStartDayStr,
                        String validityEndDayStr, String sendTimeStr, String logoutTimeStr,
                        String memberId, String qrcodesUrl, String url
                        ) {
            this.id = id;
            this.icouponId = icouponId;
            this.cardId = cardId;
            this.cardTypeId=cardTypeId;
            this.name = name;
            this.merchantId = merchantId;
            this.merchantName = merchantName;
            this.sort = sort;
            this.status = status;
            this.initMoney = initMoney;
            this.saleMoney = saleMoney;
            this.minConsumeMoney = minConsumeMoney;
            this.consumeDiscount = consumeDiscount;
            this.validityStartDay = validityStartDay;
            this.validityEndDay = validityEndDay;
            this.remark = remark;
            this.isRealName = isRealName;
            this.scoreRule = scoreRule;
            this.balance = balance;
            this.identityName = identityName;
            this.identityCard = identityCard;
            this.sendTime = sendTime;
            this.logoutTime = logoutTime;
            this.phone = phone;
            this.validityStr=validityStr;
            this.validityStartDayStr=validityStartDayStr;
            this.validityEndDayStr=validityEndDayStr;
            this.sendTimeStr=sendTimeStr;
            this.logoutTimeStr=logoutTimeStr;
            this.memberId=memberId;
            this.qrcodesUrl=qrcodesUrl;
            this.url=url;
        }
    }
}
