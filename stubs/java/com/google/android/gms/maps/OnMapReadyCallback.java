// Stand-in for Google Maps Android API OnMapReadyCallback, for running under Robolectric.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
