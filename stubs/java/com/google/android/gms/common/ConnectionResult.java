// Stand-in for Google Play services (common) ConnectionResult, for running under Robolectric.
package com.google.android.gms.common;

public class ConnectionResult {
}
