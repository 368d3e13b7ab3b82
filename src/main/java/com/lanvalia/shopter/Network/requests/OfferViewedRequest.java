package com.lanvalia.shopter.Network.requests;

import java.util.Date;

/**
 * When an offer was viewed; the coordinates stay null when no location is known.
 */
public class OfferViewedRequest {

    private Double latitude;
    private Double longitude;
    private Date date;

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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
