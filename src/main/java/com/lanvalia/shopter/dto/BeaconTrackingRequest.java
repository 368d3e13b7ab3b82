/*
 * Holds data only: each field is set and read through its own getter and setter with no checks,
 * and the beacon it describes is nested as a BeaconTrackItem.
 */
package com.lanvalia.shopter.dto;

/**
 * One beacon's stay in the region: closest and farthest distance (whole metres as text), the
 * proximity word, and the enter, exit and sending times.
 */
public class BeaconTrackingRequest {

	private BeaconTrackItem beacon;
	/**
	 * Both distances are strings, not numbers, so a consumer must parse them; null means the value
	 * was never set.
	 */
	private String minDistance;
	private String maxDistance;
	private String proximity;
	private String enterDate;
	private String exitDate;
	/**
	 * Kept apart from enterDate and exitDate, so a request carries three independent timestamps,
	 * none of them checked against the others.
	 */
	private String date;

	public BeaconTrackItem getBeacon() {
		return beacon;
	}

	public void setBeacon(BeaconTrackItem beacon) {
		this.beacon = beacon;
	}

	public String getMinDistance() {
		return minDistance;
	}

	public void setMinDistance(String minDistance) {
		this.minDistance = minDistance;
	}

	public String getMaxDistance() {
		return maxDistance;
	}

	public void setMaxDistance(String maxDistance) {
		this.maxDistance = maxDistance;
	}

	public String getProximity() {
		return proximity;
	}

	public void setProximity(String proximity) {
		this.proximity = proximity;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
