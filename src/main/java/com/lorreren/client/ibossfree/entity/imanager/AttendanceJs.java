/*
 * Maps a JSON reply listing attendance punch records, each with scheduled and actual start and end
 * times plus late, early-leave and absence flags.
 */
package com.lorreren.client.ibossfree.entity.imanager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;

/**
 * Both this wrapper and each record skip JSON keys that have no matching field.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AttendanceJs {
    @JsonProperty("data")
    public ArrayList<Attendance> attendance;
    @JsonProperty("message")
    public String message;
    @JsonProperty("code")
    public String code;

    /**
     * The four times are Date fields that Jackson converts while parsing, whereas attendanceDate
     * and the flag fields stay as the server's text.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attendance{
        /*合作商户号*/
        public String merchantId;
        /*打卡记录主键ID*/
        public String attendanceId;
        /*员工ID*/
        public String employeeId;
        /*打卡日期*/
        public String attendanceDate;
        /*实际打卡时间*/
        public Date realStartTime;
        /*考勤应上班时间*/
        public Date shouldStartTime;
        /*考勤应下班时间*/
        public Date shouldEndTime;
        /*实际下班打卡时间*/
        public Date realEndTime;
        /*周期（上次、下次） 保留字段*/
        public String isLast;
        /*是否迟到 0：否，1：是*/
        public String isComeLate;
        /*是否早退 0：否，1：是*/
        public String isLeaveEarly;
        /*是否缺勤 0：否，1：是 */
        public String isNotPunch;
        /*是否有效打卡 0：否，1：是*/
        public String isNeed;

    }

}
