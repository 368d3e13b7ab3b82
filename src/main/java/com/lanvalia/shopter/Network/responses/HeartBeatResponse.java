/*
 * Holds one int badge value, which is 0 until set.
 */
package com.lanvalia.shopter.Network.responses;

public class HeartBeatResponse {
    public int badge;

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
