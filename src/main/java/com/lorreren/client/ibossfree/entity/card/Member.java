/*
 * Paged member-list response read by Jackson: Member holds the code/message envelope and a
 * DataPage with paging counters and a list of Members. Only Members is Parcelable, so a single
 * member can be handed between Android components while the page and the envelope cannot. Members
 * writes its fields to a Parcel and reads them back in the same order, with null Dates encoded as
 * -1.
 */
package com.lorreren.client.ibossfree.entity.card;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

// 会员列表
@JsonIgnoreProperties(ignoreUnknown = true)
public class Member {
    /*代表自定义参数code0000000000*/
    @JsonProperty(value = "code")
    public String code;
    @JsonProperty(value = "data")
    public DataPage dataPage;
    @JsonProperty(value = "message")
    public String message;

    /**
     * Has the same paging fields as Card.DataPage but no Parcel support; counters default to 0,
     * and end to false, when their keys are absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataPage {
        /*代表自定义参数总记录数0total"*/
        @JsonProperty(value = "total")
        public int total;
        /*代表每页条数pageSize"*/
        @JsonProperty(value = "pageSize")
        public int pageSize;
        /*代表当前页currentPage"*/
        @JsonProperty(value = "currentPage")
        public int currentPage;
        /*代表总页数pageTotal"*/
        @JsonProperty(value = "pageTotal")
        public int pageTotal;
        /*代表第几页count"*/
        @JsonProperty(value = "count")
        public int count;
        /*代表是否结尾end"*/
        @JsonProperty(value = "end")
        public boolean end;
        /*代表data数组data*/
        @JsonProperty(value = "data")
        public ArrayList<Members> members;

        @JsonIgnoreProperties(ignoreUnknown = true)
        @SuppressLint("ParcelCreator")
        public static class Members implements Parcelable {
            // 会员主键
            public String memberId;
            // 微信号
            public String wechatOpenid;
            // 手机号
            public String phone;
            // 真实姓名
            public String identityName;
            // 身份证号
            public String identityCard;
            // 性别
            public String sex;
            // 生日
            public Date birthday;
            // 城市
            public String city;
            // 创建日期
            public Date createTime;
            // 商户ID
            public String merchantId;
            // 优惠券数量
            public int icouponCount;
            // 会员卡数量
            public int cardCount;
            // 充值码
            public String qrcodesUrl;
            // 连接
            public String url;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes memberId through url in turn; Members(Parcel) must read exactly the same
                // types in the same order.
                dest.writeString(this.memberId);
                dest.writeString(this.wechatOpenid);
                dest.writeString(this.phone);
                dest.writeString(this.identityName);
                dest.writeString(this.identityCard);
                dest.writeString(this.sex);
                // birthday and createTime are sent as epoch milliseconds, or as -1 when null.
                dest.writeLong(this.birthday != null ? this.birthday.getTime() : -1);
                dest.writeString(this.city);
                dest.writeLong(this.createTime != null ? this.createTime.getTime() : -1);
                dest.writeString(this.merchantId);
                // The counts are primitive ints written with writeInt, so any that were never set
                // come back as 0.
                dest.writeInt(this.icouponCount);
                dest.writeInt(this.cardCount);
                dest.writeString(this.qrcodesUrl);
                dest.writeString(this.url);
            }

            public Members() {
            }

            private Members(Parcel in) {
                this.memberId = in.readString();
                this.wechatOpenid = in.readString();
                this.phone = in.readString();
                this.identityName = in.readString();
                this.identityCard = in.readString();
                this.sex = in.readString();
                long tmpBirthday = in.readLong();
                // A -1 read here becomes null, restoring a birthday that was unset.
                this.birthday = tmpBirthday == -1 ? null : new Date(tmpBirthday);
                this.city = in.readString();
                long tmpCreateTime = in.readLong();
                this.createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
                this.merchantId = in.readString();
                this.icouponCount = in.readInt();
                this.cardCount = in.readInt();
                this.qrcodesUrl = in.readString();
                this.url = in.readString();
            }

            /**
             * The framework uses this to rebuild Members, or arrays of them, from a Parcel.
             */
            public static final Parcelable.Creator<Members> CREATOR = new Parcelable.Creator<Members>() {
                public Members createFromParcel(Parcel source) {
                    return new Members(source);
                }

                public Members[] newArray(int size) {
                    return new Members[size];
                }
            };
        }
    }
}
