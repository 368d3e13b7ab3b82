package com.lanvalia.shopter.dto;

/**
 * Opening hours for some weekdays; weekdays is a string of day digits, e.g. "12345".
 */
public class Schedule {

	private String weekdays;
	private String openAt;
	private String closedAt;

	public String getWeekdays() {
		return weekdays;
	}

	public void setWeekdays(String weekdays) {
		this.weekdays = weekdays;
	}

	public String getOpenAt() {
		return openAt;
	}

	public void setOpenAt(String openAt) {
		this.openAt = openAt;
	}

	public String getClosedAt() {
		return closedAt;
	}

	public void setClosedAt(String closedAt) {
		this.closedAt = closedAt;
	}

}
