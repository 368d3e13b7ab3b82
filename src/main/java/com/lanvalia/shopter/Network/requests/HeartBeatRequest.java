package com.lanvalia.shopter.Network.requests;

/**
 * One heartbeat sent to the server: where the device was and when, as the stored HeartBeat holds them.
 */
public class HeartBeatRequest {

    private String latitude;
    private String longitude;
    private String date;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
