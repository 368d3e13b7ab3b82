/*
 * Runs a Runnable that reschedules itself on a Handler. Each beat stores the current position and
 * time, uploads every stored heartbeat row in one call and, in a second call, every stored SHOW
 * row. After a successful answer it deletes exactly the rows it sent. Rows that fail stay in their
 * tables and go out again with the next beat. Starting the service again restarts the loop instead
 * of adding a second one.
 */
package com.lanvalia.shopter.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lanvalia.shopter.AppInit;
import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.Network.requests.HeartBeatRequest;
import com.lanvalia.shopter.Network.requests.OffersShowRequest;
import com.lanvalia.shopter.Network.responses.HeartBeatResponse;
import com.lanvalia.shopter.Utils;
import com.lanvalia.shopter.dao.DaoSession;
import com.lanvalia.shopter.dto.HeartBeat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * While signed in, stores a heartbeat (location and date) every minute and sends every stored one;
 * the answer's badge goes on the launcher icon. The offers shown in the lists (ShowDao rows) are
 * sent on the same beat. Rows are removed once the server has accepted them.
 */
public class HeartBeatServices extends Service {

    /**
     * One minute from the end of one beat to the start of the next, so the period grows by however
     * long a beat takes.
     */
    private static final long INTERVAL = 60000;

    /**
     * Created with the service, so it posts to the main looper; the beats and their DAO writes run
     * there.
     */
    private final Handler handler = new Handler();

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            // Any exception is logged and dropped so the reschedule below still runs; otherwise
            // one failed beat would end the loop for good.
            try {
                heartBeat();
            } catch (Exception ex) {
                Log.e("HeartBeat", "Error on heartbeat.", ex);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first leaves a single pending beat when the service is started again.
        // START_STICKY has the system recreate the service after a kill, which calls this method
        // again.
        handler.removeCallbacks(beat);
        handler.post(beat);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the loop; without this the Handler would keep posting beats after the service is
        // gone.
        handler.removeCallbacks(beat);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private void heartBeat() {
        String token = Utils.getInstance().getToken();
        // Signed out: nothing is stored or sent, but the Runnable still schedules the next beat.
        if (token == null || token.isEmpty()) {
            return;
        }
        final DaoSession daoSession = ((AppInit) getApplication()).getDaoSession();

        Location location = Utils.getInstance().getLocation();
        // Falls back to the network provider's last fix. Without location permission this throws
        // SecurityException, and location stays null.
        if (location == null) {
            try {
                location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException ex) {
                Log.d("HeartBeat", "No location permission");
            }
        }
        // Milliseconds plus a numeric zone offset with no colon, such as -0600.
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).format(new Date());
        // A null id lets the DAO assign one. With no fix both coordinates are stored as "0.0",
        // because the ternary promotes 0 to double.
        daoSession.getHeartBeatDao().insert(new HeartBeat(null,
                String.valueOf(location != null ? location.getLatitude() : 0),
                String.valueOf(location != null ? location.getLongitude() : 0), date));

        // Loads every row, including those left by earlier failed beats, so they are all resent
        // together.
        final List<HeartBeat> heartBeats = daoSession.getHeartBeatDao().loadAll();
        List<HeartBeatRequest> requests = new ArrayList<>();
        for (HeartBeat heartBeat : heartBeats) {
            HeartBeatRequest request = new HeartBeatRequest();
            request.setLatitude(heartBeat.getLatitude());
            request.setLongitude(heartBeat.getLongitude());
            request.setDate(heartBeat.getDate());
            requests.add(request);
        }
        RetrofitInvoker.lanvaliaApi.setHeartbeat(token, requests).enqueue(new Callback<HeartBeatResponse>() {
            @Override
            public void onResponse(Call<HeartBeatResponse> call, Response<HeartBeatResponse> response) {
                if (response.isSuccessful()) {
                    // Deletes only the rows loaded above; a row a later beat inserts while this
                    // call is pending survives for the next upload.
                    daoSession.getHeartBeatDao().deleteInTx(heartBeats);
                    if (response.body() != null) {
                        ShortcutBadger.applyCount(HeartBeatServices.this, response.body().getBadge());
                    }
                }
            }

            @Override
            public void onFailure(Call<HeartBeatResponse> call, Throwable t) {
                // The rows stay for the next beat; the only effect here is the offline toast.
                Connection.ValidateConnection();
            }
        });

        // The lists write SHOW through their own connections: clear() empties the SHOW identity
        // scope so the rows are read as stored now.
        daoSession.clear();
        final List<OffersShowRequest> shows = daoSession.getShowDao().loadAll();
        // Skipped when there is nothing to send, so no empty upload call is made.
        if (!shows.isEmpty()) {
            RetrofitInvoker.lanvaliaApi.setShow(token, shows).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // As with heartbeats, only the rows loaded before this call are removed.
                        daoSession.getShowDao().deleteInTx(shows);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Connection.ValidateConnection();
                }
            });
        }
    }
}
