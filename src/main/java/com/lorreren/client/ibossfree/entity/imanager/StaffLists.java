/*
 * Maps a paged JSON reply of employee records. The outer data key holds a page object whose own
 * data key holds the staff list beside paging values. Only each Staff entry is Parcelable, so a
 * single employee can be handed on, while the page and the wrapper cannot.
 */
package com.lorreren.client.ibossfree.entity.imanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 员工列表信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StaffLists {

    @JsonProperty("data")
    public StaffPage staffPage;
    @JsonProperty("message")
    public String message;
    @JsonProperty("code")
    public String code;

    /**
     * Unlike the message page, every paging value here, including end, is a String. Jackson turns
     * a JSON number or boolean into its text, for example 20 becomes "20".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StaffPage {
        /**
         * The explicit key decides binding, so the capitalised field name does not matter to
         * Jackson.
         */
        @JsonProperty("data")
        public ArrayList<Staff> StaffList;
        /*查询的数目*/
        public String count;
        /*当前所在页数*/
        public String currentPage;
        /*是否最后了*/
        public String end;
        /*页数尺寸*/
        public String pageSize;
        /*页数总数*/
        public String pageTotal;
        /*查询总数*/
        public String total;

        /**
         * Unknown keys are skipped. The 14 public fields bind by name and are also the exact set
         * written to a Parcel.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Staff implements Parcelable {

            /* 时间*/
            public String createTime;
            /* 员工ID*/
            public String employeeId;
            /* 员工姓名*/
            public String employeeName;
            /* 合作商户号*/
            public String merchantId;
            /*员工手机号码*/
            public String phone;
            /*岗位ID*/
            public String positionId;
            /*岗位名称*/
            public String positionName;
            /*性别*/
            public String sex;
            /*员工编号*/
            public String workNumber;
            /*身份证号*/
            public String identityCard;
            /*家庭住址*/
            public String address;
            /*紧急联系人*/
            public String emergencyContact;
            /*紧急联系电话*/
            public String emergencyPhone;
            /*微信openid*/
            public String wechatOpenid;

            /**
             * Empty instance for Jackson to fill.
             */
            public Staff() {

            }

            /**
             * Reads 14 strings in the order writeToParcel wrote them; workNumber is the 9th, right
             * after sex.
             */
            private Staff(Parcel in) {
                this.createTime = in.readString();
                this.employeeId = in.readString();
                this.employeeName = in.readString();
                this.merchantId = in.readString();
                this.phone = in.readString();
                this.positionId = in.readString();
                this.positionName = in.readString();
                this.sex = in.readString();

                this.workNumber = in.readString();
                this.identityCard = in.readString();
                this.address = in.readString();
                this.emergencyContact = in.readString();
                this.emergencyPhone = in.readString();
                this.wechatOpenid = in.readString();
            }

            /**
             * Android looks this field up by its exact name to rebuild a Staff from a Parcel. Each
             * method returns Staff objects despite the raw Creator type.
             */
            public static final Creator CREATOR = new Creator() {
                public Staff createFromParcel(Parcel in) {
                    return new Staff(in);
                }

                public Staff[] newArray(int size) {
                    return new Staff[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Keep this order matched to the private constructor. Inserting a field in only one of
             * them makes every later field read the value meant for its neighbour.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.createTime);
                dest.writeString(this.employeeId);
                dest.writeString(this.employeeName);
                dest.writeString(this.merchantId);
                dest.writeString(this.phone);
                dest.writeString(this.positionId);
                dest.writeString(this.positionName);
                dest.writeString(this.sex);
                dest.writeString(this.workNumber);
                dest.writeString(this.identityCard);
                dest.writeString(this.address);
                dest.writeString(this.emergencyContact);
                dest.writeString(this.emergencyPhone);
                dest.writeString(this.wechatOpenid);
            }


        }
    }

}
