/*
 * Maps a JSON reply carrying one merchant's weekly punch schedule: a usage flag plus, for each of
 * seven days, an on/off flag and start and end times. Only the inner schedule is Parcelable, so it
 * can be passed on by itself after the reply is parsed. Its writeToParcel and private constructor
 * both walk merchantId, isUse and then the seven day triplets in the same order.
 */
package com.lorreren.client.ibossfree.entity.imanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys without a matching field are skipped at this level and inside the schedule.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttendanceSet {
    /**
     * Holds a single schedule object, not a list. A missing data key leaves it null.
     */
    @JsonProperty("data")
    public AtSet atSet;
    @JsonProperty("message")
    public String message;
    @JsonProperty("code")
    public String code;


    /**
     * Days are stored as 21 separate fields numbered 1 to 7 rather than as an array, so code that
     * picks a day must choose the field by its number.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AtSet implements Parcelable {
        /**合作商户号*/
        public String merchantId;

        /*是否使用：0：否，1：是*/
        public String isUse;
        /*周一是否打卡，0：否，1是*/
        public String isOpenInDay1;
        /*周一打卡上班时间（时:分）*/
        public String startTimeInDay1;
        /*周一打卡下班时间（时:分）*/
        public String endTimeInDay1;
        /*周二是否打卡，0：否，1是*/
        public String isOpenInDay2;
        /*周二打卡上班时间（时:分）*/
        public String startTimeInDay2;
        /*周二打卡下班时间（时:分）*/
        public String endTimeInDay2;
        /*周三是否打卡，0：否，1是*/
        public String isOpenInDay3;
        /*周三打卡上班时间（时:分）*/
        public String startTimeInDay3;
        /*周三打卡下班时间（时:分）*/
        public String endTimeInDay3;
        /*周四是否打卡，0：否，1是*/
        public String isOpenInDay4;
        /*周四打卡上班时间（时:分）*/
        public String startTimeInDay4;
        /*周四打卡下班时间（时:分）*/
        public String endTimeInDay4;
        /*周五是否打卡，0：否，1是*/
        public String isOpenInDay5;
        /*周五打卡上班时间（时:分）*/
        public String startTimeInDay5;
        /*周五打卡下班时间（时:分）*/
        public String endTimeInDay5;
        /*周六是否打卡，0：否，1是*/
        public String isOpenInDay6;
        /*周六打卡上班时间（时:分）*/
        public String startTimeInDay6;
        /*周六打卡下班时间（时:分）*/
        public String endTimeInDay6;
        /*周日是否打卡，0：否，1是*/
        public String isOpenInDay7;
        /*周日打卡上班时间（时:分）*/
        public String startTimeInDay7;
        /*周日打卡下班时间（时:分）*/
        public String endTimeInDay7;

        /**
         * Empty instance for Jackson to fill through the public fields.
         */
        public AtSet() {
        }

        /**
         * Reads 23 strings in write order: merchantId, isUse, then isOpen, start and end for each
         * day. Day n's flag is therefore value 3n; for day 3 that is the 9th value, after 2 header
         * values and 6 for days 1 and 2.
         */
        private AtSet(Parcel in) {
            this.merchantId = in.readString();
            this.isUse = in.readString();
            this.isOpenInDay1 = in.readString();
            this.startTimeInDay1 = in.readString();
            this.endTimeInDay1 = in.readString();
            this.isOpenInDay2 = in.readString();
            this.startTimeInDay2 = in.readString();
            this.endTimeInDay2 = in.readString();
            this.isOpenInDay3 = in.readString();
            this.startTimeInDay3 = in.readString();
            this.endTimeInDay3 = in.readString();
            this.isOpenInDay4 = in.readString();
            this.startTimeInDay4 = in.readString();
            this.endTimeInDay4 = in.readString();
            this.isOpenInDay5 = in.readString();
            this.startTimeInDay5 = in.readString();
            this.endTimeInDay5 = in.readString();
            this.isOpenInDay6 = in.readString();
            this.startTimeInDay6 = in.readString();
            this.endTimeInDay6 = in.readString();
            this.isOpenInDay7 = in.readString();
            this.startTimeInDay7 = in.readString();
            this.endTimeInDay7 = in.readString();
        }

        /**
         * Android finds this field by its exact name when unparcelling. It uses the raw Creator
         * type, and each method still returns AtSet objects.
         */
        public static final Creator CREATOR = new Creator() {
            public AtSet createFromParcel(Parcel in) {
                return new AtSet(in);
            }

            public AtSet[] newArray(int size) {
                return new AtSet[size];
            }
        };

        /**
         * No file descriptors are written, so no special contents are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Must list the same 23 fields in the same order as the private constructor. Changing one
         * without the other shifts every later day's values.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.merchantId);
            dest.writeString(this.isUse);
            dest.writeString(this.isOpenInDay1);
            dest.writeString(this.startTimeInDay1);
            dest.writeString(this.endTimeInDay1);
            dest.writeString(this.isOpenInDay2);
            dest.writeString(this.startTimeInDay2);
            dest.writeString(this.endTimeInDay2);
            dest.writeString(this.isOpenInDay3);
            dest.writeString(this.startTimeInDay3);
            dest.writeString(this.endTimeInDay3);
            dest.writeString(this.isOpenInDay4);
            dest.writeString(this.startTimeInDay4);
            dest.writeString(this.endTimeInDay4);
            dest.writeString(this.isOpenInDay5);
            dest.writeString(this.startTimeInDay5);
            dest.writeString(this.endTimeInDay5);
            dest.writeString(this.isOpenInDay6);
            dest.writeString(this.startTimeInDay6);
            dest.writeString(this.endTimeInDay6);
            dest.writeString(this.isOpenInDay7);
            dest.writeString(this.startTimeInDay7);
            dest.writeString(this.endTimeInDay7);
        }
    }


}
