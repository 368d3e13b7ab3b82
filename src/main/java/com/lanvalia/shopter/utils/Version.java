package com.lanvalia.shopter.utils;

/**
 * A dotted version such as "1.2.10", compared part by part as numbers ("1.2" equals "1.2.0").
 */
public class Version implements Comparable<Version> {

    private String version;

    public Version(String version) {
        this.version = version;
    }

    @Override
    public int compareTo(Version that) {
        String[] thisParts = this.version.split("\\.");
        String[] thatParts = that.version.split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? part(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? part(thatParts[i]) : 0;
            if (thisPart != thatPart) {
                return thisPart < thatPart ? -1 : 1;
            }
        }
        return 0;
    }

    // Only the leading digits count, so "3-beta" is 3 and an empty part is 0.
    private static int part(String text) {
        String digits = text.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
