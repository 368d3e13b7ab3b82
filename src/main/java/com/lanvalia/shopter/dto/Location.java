package com.lanvalia.shopter.dto;

/**
 * A point sent with searches. The coordinates are primitives, so they are 0 until set.
 */
public class Location {

	private double latitude;
	private double longitude;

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

}
