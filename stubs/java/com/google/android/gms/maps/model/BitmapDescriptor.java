// Stand-in for Google Maps Android API (maps.model) BitmapDescriptor, for running under Robolectric.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image this icon draws (read by tests). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
