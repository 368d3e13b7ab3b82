package com.lanvalia.shopter.Network.requests;

import java.util.Date;

/**
 * Saves (favorite 1) or un-saves (favorite 0) an offer, with where and when.
 * The coordinates are primitives, so they are 0 until set.
 */
public class OfferFavoritesRequest {

    private Integer favorite;
    private double latitude;
    private double longitude;
    private Date date;

    public Integer getFavorite() {
        return favorite;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
