package com.lanvalia.shopter.dto;

/**
 * A heartbeat waiting to be sent: where the device was and when. It is the entity of HeartBeatDao
 * (table HEARTBEAT); the id is assigned by SQLite on insert.
 */
public class HeartBeat {

	private Long id;
	private String latitude;
	private String longitude;
	private String date;

	public HeartBeat() {
	}

	public HeartBeat(Long id, String latitude, String longitude, String date) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.date = date;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
