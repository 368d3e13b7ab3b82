package com.lanvalia.shopter.Network.requests;

import java.util.Date;

/**
 * A star score (1 to 5) given to an offer, with where and when. It is also the row that
 * OfferRateDbHelper keeps locally, which stores only the offer id and the score.
 */
public class OfferRatingRequest {

    private Long idOffer;
    private Integer score;
    private Double latitude;
    private Double longitude;
    private Date date;

    public OfferRatingRequest() {
    }

    public OfferRatingRequest(Long idOffer, Integer score, Double latitude, Double longitude) {
        this.idOffer = idOffer;
        this.score = score;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Long getIdOffer() {
        return idOffer;
    }

    public void setIdOffer(Long idOffer) {
        this.idOffer = idOffer;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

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
