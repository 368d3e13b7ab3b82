/*
 * Shows a splash layout for a fixed delay, then opens the welcome screen and finishes itself, so
 * going back does not return to the splash. The delayed runnable is posted in onCreate and removed
 * in onDestroy, which ties the navigation to this activity still being alive.
 */
package com.lanvalia.shopter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {

    private Context mContext;
    /**
     * Delay in milliseconds, so 3000 means three seconds.
     */
    private int DELAY_TIME = 3000;
    private Handler h;

    private Runnable mSplashScreen = new Runnable() {
        @Override
        public void run() {
            Intent welcomeIntent = new Intent(mContext, WelcomeActivity.class);
            startActivity(welcomeIntent);
            // Finishing removes the splash from the back stack once the welcome screen starts.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = SplashScreenActivity.this;
        setContentView(R.layout.activity_splashscreen);

        h = new Handler();
        h.postDelayed(mSplashScreen, DELAY_TIME);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay opens nothing.
        h.removeCallbacks(mSplashScreen);
        super.onDestroy();
    }
}
