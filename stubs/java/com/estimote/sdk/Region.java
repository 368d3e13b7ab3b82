// Stand-in for the Estimote Android SDK Region, for running under Robolectric.
package com.estimote.sdk;

import java.util.Objects;
import java.util.UUID;

/** Beacons with this UUID, major and minor; a null part matches any value. */
public class Region {
    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    boolean contains(Beacon beacon) {
        return (proximityUUID == null || proximityUUID.equals(beacon.getProximityUUID()))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Region)) {
            return false;
        }
        Region r = (Region) o;
        return Objects.equals(identifier, r.identifier) && Objects.equals(proximityUUID, r.proximityUUID)
                && Objects.equals(major, r.major) && Objects.equals(minor, r.minor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, proximityUUID, major, minor);
    }
}
