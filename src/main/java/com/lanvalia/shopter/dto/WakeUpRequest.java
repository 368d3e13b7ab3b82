package com.lanvalia.shopter.dto;

/**
 * Carries the device's push token to the wake-up call.
 */
public class WakeUpRequest {

	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
