package com.lanvalia.shopter.Network.requests;

/**
 * One offer shown in the list: where the device was, the offer's position in the list, the page
 * and the time. It is also the entity of ShowDao (table SHOW), keyed by the offer id.
 */
public class OffersShowRequest {

    private Long idOffer;
    private String latitude;
    private String longitude;
    private Integer position;
    private Integer page;
    private String date;

    public OffersShowRequest() {
    }

    public OffersShowRequest(Long idOffer, String latitude, String longitude, Integer position, Integer page, String date) {
        this.idOffer = idOffer;
        this.latitude = latitude;
        this.longitude = longitude;
        this.position = position;
        this.page = page;
        this.date = date;
    }

    public Long getIdOffer() {
        return idOffer;
    }

    public void setIdOffer(Long idOffer) {
        this.idOffer = idOffer;
    }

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

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
