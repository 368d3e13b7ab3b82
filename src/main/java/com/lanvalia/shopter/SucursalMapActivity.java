/*
 * Shows one map marker at a position and title taken from the launching intent. onCreate reads the
 * extras and then asks the map fragment for its map asynchronously. onMapReady runs once the map
 * exists, then centers, zooms and adds the marker, so latLng and title must be set before
 * getMapAsync is called.
 */
package com.lanvalia.shopter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class SucursalMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private LatLng latLng;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sucursal_map);

        // The coordinates are read as float extras; a missing extra, or one stored under another
        // type, yields the 0.0 default, which places the marker at 0,0.
        double latitude = getIntent().getFloatExtra("latitude", (float) 0.0);
        double longitude = getIntent().getFloatExtra("longitude", (float) 0.0);

        latLng = new LatLng(latitude, longitude);
        // A missing title extra gives null, and the marker then has no title text.
        title = getIntent().getStringExtra("title");

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        // The camera moves instantly to the point first, then animates the zoom to level 15 around
        // it.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(title));
    }

}//end class
