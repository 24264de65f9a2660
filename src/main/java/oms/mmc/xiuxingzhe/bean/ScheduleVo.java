/*
 * Holds one reminder, set field by field with no checks. Because it is Serializable, it can travel
 * whole in an Intent or Bundle. The repeat mode is an int code, the date label and time are text,
 * and the alarm time is a long.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

/**
 * A reminder of the calendar: title (scheduleTypeID), repeat (remindID: 0 once, 1 daily,
 * 2 weekly), date label, time "H:m", content and the alarm time in milliseconds.
 */
public class ScheduleVo implements Serializable {

    /**
     * A fixed serial id keeps stored or passed copies readable after compatible field changes.
     */
    private static final long serialVersionUID = -2345710658253174810L;

    /**
     * The same number that ScheduleDateTag.getScheduleID refers to when marking a day.
     */
    private int scheduleID;
    private String scheduleTypeID;
    private int remindID;
    private String scheduleDate;
    private String time;
    private String scheduleContent;
    private long alartime;

    public int getScheduleID() {
        return scheduleID;
    }

    public void setScheduleID(int scheduleID) {
        this.scheduleID = scheduleID;
    }

    public String getScheduleTypeID() {
        return scheduleTypeID;
    }

    public void setScheduleTypeID(String scheduleTypeID) {
        this.scheduleTypeID = scheduleTypeID;
    }

    public int getRemindID() {
        return remindID;
    }

    public void setRemindID(int remindID) {
        this.remindID = remindID;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getScheduleContent() {
        return scheduleContent;
    }

    public void setScheduleContent(String scheduleContent) {
        this.scheduleContent = scheduleContent;
    }

    public long getAlartime() {
        return alartime;
    }

    public void setAlartime(long alartime) {
        this.alartime = alartime;
    }
}
