package com.lanvalia.shopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTest {

    @Test
    public void j1_signedOutLaunchGoesThroughSplashToWelcome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashScreenActivity splash = (SplashScreenActivity) next(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(next(splash) instanceof WelcomeActivity);
    }

    @Test
    public void j1_signedInLaunchShowsTheOffers() throws Exception {
        MainActivity main = signedInMain();
        RecyclerView list = main.findViewById(R.id.offer_list);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
