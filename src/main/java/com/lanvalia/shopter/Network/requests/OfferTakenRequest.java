/*
 * Bean of three boxed fields set one by one. A coordinate or date left unset stays null rather
 * than 0, unlike the primitive coordinates of OfferFavoritesRequest.
 */
package com.lanvalia.shopter.Network.requests;

import java.util.Date;

/**
 * Where and when an offer was taken.
 */
public class OfferTakenRequest {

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
