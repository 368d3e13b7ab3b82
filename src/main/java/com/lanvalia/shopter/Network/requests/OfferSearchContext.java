/*
 * Pairs a Location with an Integer radio value behind getters and setters; both start as null, and
 * nothing here checks the range or unit of radio.
 */
package com.lanvalia.shopter.Network.requests;

import com.lanvalia.shopter.dto.Location;

public class OfferSearchContext {
    private Location location;
    private Integer radio;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Integer getRadio() {
        return radio;
    }

    public void setRadio(Integer radio) {
        this.radio = radio;
    }
}
