package com.lanvalia.shopter.Network.requests;

/**
 * Point from which the distances of an offer's stores are measured.
 */
public class StoreRequest {

    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
