package com.lanvalia.shopter.dto;

/**
 * A beacon seen nearby, as sent to ask for its store's announcements.
 */
public class Beacon {

	private Integer major;
	private Integer minor;
	private String uuid;

	public Integer getMajor() {
		return major;
	}

	public void setMajor(Integer major) {
		this.major = major;
	}

	public Integer getMinor() {
		return minor;
	}

	public void setMinor(Integer minor) {
		this.minor = minor;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
