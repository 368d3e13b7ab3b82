// Stand-in for the Estimote Android SDK BeaconManager, for running under Robolectric.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The radio is played by the test or run: enter, range and exit hand this manager what the
 * phone hears. Each is delivered on the main looper to the listeners set, for regions that are
 * monitored (entry, exit) or ranged (ranging), with only the beacons inside the region.
 */
public class BeaconManager {

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private static BeaconManager latest;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Region> monitored = new HashSet<>();
    private final Set<Region> inside = new HashSet<>();
    private final Set<Region> ranged = new HashSet<>();
    private MonitoringListener monitoringListener;
    private RangingListener rangingListener;

    /**
     * The context is ignored and no Bluetooth scan is ever started, unlike the Estimote SDK's
     * manager, which listens to the radio. Here beacons are heard only through enter, range and
     * exit.
     */
    public BeaconManager(Context context) {
        latest = this;
    }

    /** The manager made last (test access). */
    public static BeaconManager latest() {
        return latest;
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    /**
     * No service is bound: the callback is simply posted to the main looper. The SDK instead calls
     * back once its beacon service has connected.
     */
    public void connect(final ServiceReadyCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void startMonitoring(Region region) {
        monitored.add(region);
    }

    public void startRanging(Region region) {
        ranged.add(region);
    }

    public void stopRanging(Region region) {
        ranged.remove(region);
    }

    public void enter(final Region region, final List<Beacon> beacons) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (monitored.contains(region) && inside.add(region) && monitoringListener != null) {
                    monitoringListener.onEnteredRegion(region, heardIn(region, beacons));
                }
            }
        });
    }

    public void range(final Region region, final List<Beacon> beacons) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ranged.contains(region) && rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(region, heardIn(region, beacons));
                }
            }
        });
    }

    public void exit(final Region region) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (monitored.contains(region) && inside.remove(region) && monitoringListener != null) {
                    monitoringListener.onExitedRegion(region);
                }
            }
        });
    }

    private static List<Beacon> heardIn(Region region, List<Beacon> beacons) {
        List<Beacon> result = new ArrayList<>();
        for (Beacon beacon : beacons) {
            if (region.contains(beacon)) {
                result.add(beacon);
            }
        }
        return result;
    }
}
