/*
 * Checks how the app starts. A signed-out launch goes through the splash screen to the welcome
 * screen after about three seconds. A signed-in launch fills the offer list. The main screen
 * registers location updates only once the permission is granted, and removes them when it is
 * destroyed.
 */
package com.lanvalia.shopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

    @Test
    public void signedOutLaunchGoesThroughSplashToWelcome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashScreenActivity splash = (SplashScreenActivity) next(main);
        // Nothing has started after 2900 ms, but something has by 3100 ms, so the splash delay
        // lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(next(splash) instanceof WelcomeActivity);
    }

    @Test
    public void signedInLaunchShowsTheOffers() throws Exception {
        MainActivity main = signedInMain();
        RecyclerView list = main.findViewById(R.id.offer_list);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void locationUpdatesStartOnTheGrantAndEndWithTheScreen() throws Exception {
        signIn("ana.lopez@example.com", "Secreta2016");
        // Denied before the screen starts, so it has to prompt instead of registering a listener.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = startMain(controller);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // the user grants the prompt's permission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The request code comes from the screen's own last prompt, so the result matches what it
        // asked for.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        // Exactly one listener, so the grant added a single registration and not a duplicate.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

        // Tearing the screen down must unregister the listener it added.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
