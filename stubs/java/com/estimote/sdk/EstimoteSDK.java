// Stand-in for the Estimote Android SDK EstimoteSDK, for running under Robolectric.
package com.estimote.sdk;

/** No analytics are ever sent here, so switching them off changes nothing. */
public final class EstimoteSDK {
    private EstimoteSDK() {
    }

    public static void enableMonitoringAnalytics(boolean enabled) {
    }

    public static void enableRangingAnalytics(boolean enabled) {
    }
}
