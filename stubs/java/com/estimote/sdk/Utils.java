// Stand-in for the Estimote Android SDK Utils, for running under Robolectric.
package com.estimote.sdk;

public final class Utils {

    public enum Proximity { UNKNOWN, IMMEDIATE, NEAR, FAR }

    private Utils() {
    }

    /** Metres from the log-distance path loss model with exponent 2; -1 without a reading (RSSI 0). */
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.getRssi() == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
    }

    public static Proximity computeProximity(Beacon beacon) {
        double accuracy = computeAccuracy(beacon);
        if (accuracy < 0) {
            return Proximity.UNKNOWN;
        }
        if (accuracy < 0.5) {
            return Proximity.IMMEDIATE;
        }
        return accuracy < 3.0 ? Proximity.NEAR : Proximity.FAR;
    }
}
