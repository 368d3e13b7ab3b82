package com.lanvalia.shopter.Network.responses;

/**
 * Answer of the wake-up call: the current Android version of the app, e.g. "1.2.0".
 */
public class WakeUpResponse {

    private String androidVersion;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }
}
