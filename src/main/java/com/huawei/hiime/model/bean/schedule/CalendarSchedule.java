package com.huawei.hiime.model.bean.schedule;

/**
 * Only setters exist, so title, location and note cannot be read back through this class.
 */
public class CalendarSchedule {
    private String title;

    private String location;

    private String note;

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
}
