package com.huawei.hiime.model.bean.schedule;

/**
 * Only setters exist, so title, location, note and the times cannot be read back through this class.
 */
public class CalendarSchedule {
    private String title;

    private String location;

    private String note;

    private String startTime;

    private String endTime;

    public CalendarSchedule() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
