package com.lanvalia.shopter.utils;

/**
 * First contact with a beacon, keyed "major:minor", and when it was last announced. Entity of
 * ContactBeaconDao (table CONTACTBEACON).
 */
public class ContactBeacon {

    private Long id;
    private String key;
    private String date;

    public ContactBeacon() {
    }

    public ContactBeacon(Long id, String key, String date) {
        this.id = id;
        this.key = key;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
