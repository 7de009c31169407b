/*
 * Value object for one position fix. The coordinates and fix time are set at construction, while
 * the city name is filled in later and stays null unless reverse geocoding returns a non-empty
 * locality.
 */
package com.huawei.hiime.model.out.location;

public class ImeLocation {

    private double latitude;

    private double longitude;

    private long time;

    private String locality;

    public ImeLocation(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }
}
