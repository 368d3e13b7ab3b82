/*
 * Keeps a beacon's identity and a temperature reading as plain strings, for nesting inside a
 * BeaconTrackingRequest.
 */
package com.lanvalia.shopter.dto;

/**
 * The beacon part of a tracking row; every value is text.
 */
public class BeaconTrackItem {

	/**
	 * uuid, major and minor together name one beacon; here major and minor are strings, while
	 * Beacon keeps them as Integer.
	 */
	private String uuid;
	private String major;
	private String minor;
	/**
	 * Kept as text like the rest, so it must be parsed before any numeric use.
	 */
	private String temperature;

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

}
