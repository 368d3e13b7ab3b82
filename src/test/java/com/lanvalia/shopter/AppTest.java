package com.lanvalia.shopter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.Network.requests.LoginRequest;
import com.lanvalia.shopter.Network.responses.LoginResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: a fresh backend stand-in (on the port of the app's api_url setting)
 * per test, the app's Utils bound to this test's application, a location fix at the Zócalo and
 * the location permissions granted, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;
    protected Application app;
    private Dispatcher calls;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start(Integer.parseInt(app.getString(R.string.api_url).replaceAll(".*:(\\d+).*", "$1")),
                "stubs/backend/data.json");
        Field utils = Utils.class.getDeclaredField("mUtils");
        utils.setAccessible(true);
        utils.set(null, null);
        Utils.getInstance(app);
        Field retrofit = Proxy.getInvocationHandler(RetrofitInvoker.lanvaliaApi).getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        calls = ((OkHttpClient) ((Retrofit) retrofit.get(Proxy.getInvocationHandler(RetrofitInvoker.lanvaliaApi))).callFactory()).dispatcher();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(19.4326);
        here.setLongitude(-99.1332);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Utils.getInstance().setLocation(here);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the main looper, giving the backend real time to answer, until the app has no call in
     * flight and no more requests come.
     */
    protected void settle() {
        int seen = -1;
        for (int quiet = 0; quiet < 4; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            int now = backend.requests.size();
            quiet = now == seen && calls.runningCallsCount() == 0 ? quiet + 1 : 0;
            seen = now;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the app's own login call and stores what LoginActivity stores. */
    protected void signIn(String email, String password) throws Exception {
        LoginRequest request = new LoginRequest();
        request.setEmail(email);
        request.setPassword(password);
        LoginResponse response = RetrofitInvoker.lanvaliaApi.login(request).execute().body();
        Utils.getInstance().setToken(response.getToken());
        Utils.getInstance().setEmail(email);
        Utils.getInstance().setPassword(password);
    }

    protected MainActivity signedInMain() throws Exception {
        signIn("ana.lopez@example.com", "Secreta2016");
        return startMain(Robolectric.buildActivity(MainActivity.class));
    }

    /** Creates the main screen, lets the phone report its fix (as it does at once), then shows it. */
    protected MainActivity startMain(ActivityController<MainActivity> controller) {
        controller.create();
        LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        settle();
        return main;
    }

    /** The activity the given one started last, built and shown as the system would. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
