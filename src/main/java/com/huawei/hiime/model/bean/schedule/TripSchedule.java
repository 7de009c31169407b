/*
 * Holds a trip's start and end times as longs, plus destination, departure and remark strings.
 * Only startTime and departure can be read back; endTime, destination and remark have setters
 * alone. The no-argument constructor leaves both times at 0 and the strings null.
 */
package com.huawei.hiime.model.bean.schedule;

public class TripSchedule {
    private long startTime;

    private long endTime;

    private String destination;

    private String departure;

    private String remark;

    public TripSchedule() {

    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
