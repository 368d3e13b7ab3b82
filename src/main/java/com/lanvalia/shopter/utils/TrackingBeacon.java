/*
 * Plain holder for one beacon reading kept in the local database: the beacon's uuid, major and
 * minor, several date strings, a temperature, a proximity and two distances. Getters and setters
 * only; no field is checked or derived.
 */
package com.lanvalia.shopter.utils;

import com.estimote.sdk.Utils;

/**
 * One beacon's stay in the region: the closest and farthest distance seen (metres), the proximity
 * of the closest reading, and the enter time. Entity of TrackingBeaconDao (table TRACKINGBEACON).
 */
public class TrackingBeacon {

    /**
     * Boxed so a new object can carry a null id.
     */
    private Long id;
    private String uuid;
    private String major;
    private String minor;
    private String temperature;
    private String enterDate;
    private String exitDate;
    /**
     * Utils here is the Estimote SDK class imported above, not the app's own Utils; the two must
     * not be mixed up when editing imports.
     */
    private Utils.Proximity proximity;
    /**
     * Boxed Doubles, so null stands for a distance not yet measured rather than zero.
     */
    private Double minDistance;
    private Double maxDistance;
    private String date;

    public TrackingBeacon() {
    }

    /**
     * Arguments follow the field order. Most of them are Strings, so swapping two compiles
     * silently and stores values under the wrong field.
     */
    public TrackingBeacon(Long id, String uuid, String major, String minor, String temperature, String enterDate, String exitDate, Utils.Proximity proximity, Double minDistance, Double maxDistance, String date) {
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.temperature = temperature;
        this.enterDate = enterDate;
        this.exitDate = exitDate;
        this.proximity = proximity;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getEnterDate() {
        return enterDate;
    }

    public void setEnterDate(String enterDate) {
        this.enterDate = enterDate;
    }

    public String getExitDate() {
        return exitDate;
    }

    public void setExitDate(String exitDate) {
        this.exitDate = exitDate;
    }

    public Utils.Proximity getProximity() {
        return proximity;
    }

    public void setProximity(Utils.Proximity proximity) {
        this.proximity = proximity;
    }

    public Double getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(Double minDistance) {
        this.minDistance = minDistance;
    }

    public Double getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(Double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
