/*
 * Watches one beacon region and, while the phone is inside it, ranges the beacons it sees to
 * decide when to fetch and show store offers and to record how close each beacon came. Contact
 * rows, keyed "major:minor" with the date of their last announcement, limit offer lookups to one
 * per beacon per week. Tracking rows, keyed by major and minor, hold the visit's entry date,
 * smallest and largest distance, and the proximity at the closest reading. Leaving the region
 * sends every tracking row to the server in one request and deletes the rows once that succeeds.
 * Each database helper opens its own session and closes it before returning.
 */
package com.lanvalia.shopter.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.EstimoteSDK;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;
import com.lanvalia.shopter.MainActivity;
import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.R;
import com.lanvalia.shopter.dao.DaoMaster;
import com.lanvalia.shopter.dao.DaoSession;
import com.lanvalia.shopter.dto.BeaconTrackItem;
import com.lanvalia.shopter.dto.BeaconTrackingRequest;
import com.lanvalia.shopter.dto.StoreOfferAnnouncement;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Created with a Context, it starts monitoring by itself; the callbacks and the notification code
 * then use the fields set in that constructor.
 */
public class Locator {

    private BeaconManager beaconManager;
    private Context context;

    /**
     * Shared by the ranging, exit and notification paths, so stored dates and sent dates use the
     * same UTC text form.
     */
    private DateFormat dateFormat;

    /**
     * Set only by openDataBase and cleared by closeDataBase, so they are null except while one DAO
     * helper call is running.
     */
    DaoMaster.DevOpenHelper helper = null;
    SQLiteDatabase db = null;
    DaoMaster daoMaster = null;
    DaoSession daoSession = null;

    /**
     * Leaves every field null and starts no monitoring.
     */
    public Locator(){}

    /**
     * Listeners are registered before connect; monitoring only begins in the service-ready
     * callback, so the first region entry already finds its listener in place.
     */
    public Locator(Context context) {

        // Turned off before the BeaconManager is built, so no SDK analytics are reported for
        // monitoring or ranging.
        EstimoteSDK.enableMonitoringAnalytics(false);
        EstimoteSDK.enableRangingAnalytics(false);

        // Used for every stored and sent date; 'T' and 'Z' are literal characters in this pattern,
        // so the time is written in UTC.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.context = context;
        beaconManager = new BeaconManager(this.context);
        beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
            @Override
            public void onEnteredRegion(Region region, List<Beacon> list) {
                // Ranging runs only between entering and leaving the region, and its listener is
                // set again on each entry.
                beaconManager.startRanging(region);
                beaconManager.setRangingListener(new BeaconManager.RangingListener() {
                    @Override
                    public void onBeaconsDiscovered(Region region, List<Beacon> list) {

                        if (!list.isEmpty()) {

                            for (Beacon item : list) {

                                ContactBeacon contactBeacon = new ContactBeacon();
                                // The key joins major and minor, e.g. major 100 and minor 7 give
                                // "100:7"; the UUID is left out because the region fixes it.
                                contactBeacon.setKey(String.format("%d:%d",item.getMajor(),item.getMinor()));
                                contactBeacon.setDate(dateFormat.format(new Date()));

                                // Returns null both for an unseen beacon and when the stored rows
                                // could not be loaded, so either case is treated as a first
                                // sighting.
                                ContactBeacon oldContactBeacon = existsContactBeacon(contactBeacon);

                                // First sighting: the contact row is stored with the current date
                                // and offers are requested at once.
                                if (oldContactBeacon == null) {
                                    Log.d("Beacon Storage -->","Guardar nuevo beacon");
                                    intContactBeacon(contactBeacon);
                                    findAnnouncement(item);
                                } else {
                                    try {

                                        // Announce again only once a week per beacon
                                        if (daysBetween(dateFormat.parse(oldContactBeacon.getDate())) >= 7) {
                                            Log.d("","Actualizar");
                                            // Reusing the stored id makes update overwrite the
                                            // existing row, which moves the weekly window to start
                                            // from this announcement; below 7 days the row keeps
                                            // its old date.
                                            contactBeacon.setId(oldContactBeacon.getId());
                                            updContactBeacon(contactBeacon);
                                            findAnnouncement(item);
                                        }

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Estimated distance from the SDK, taken again on every scan and
                                // used below for both the smallest and the largest distance.
                                Double distanceToBeacon = Utils.computeAccuracy(item);

                                TrackingBeacon trackingBeacon = new TrackingBeacon();
                                trackingBeacon.setUuid(item.getProximityUUID().toString().toUpperCase());
                                trackingBeacon.setMajor(String.valueOf(item.getMajor()));
                                trackingBeacon.setMinor(String.valueOf(item.getMinor()));
                                // The temperature stored and later sent is this fixed string, not
                                // a reading from the beacon.
                                trackingBeacon.setTemperature("25");
                                trackingBeacon.setEnterDate(dateFormat.format(new Date()));
                                // The deprecated Date(year, month, day) constructor counts years
                                // from 1900 and lets day 0 roll back, so this is 31 December 1899
                                // local time; exit date and date are only placeholders, and real
                                // values are set when the region is left.
                                trackingBeacon.setExitDate(dateFormat.format(new Date(0, 0, 0)));
                                trackingBeacon.setDate(dateFormat.format(new Date(0, 0, 0)));

                                // Matches on major and minor only, so at most one row per pair
                                // exists during a visit.
                                TrackingBeacon oldTrackingBeacon = existsTrackingBeacon(trackingBeacon);

                                // A new visit starts with smallest and largest distance both equal
                                // to the current reading.
                                if (oldTrackingBeacon == null) {

                                    trackingBeacon.setMaxDistance(distanceToBeacon);
                                    trackingBeacon.setMinDistance(distanceToBeacon);
                                    trackingBeacon.setProximity(Utils.computeProximity(item));
                                    intTrackingBeacon(trackingBeacon);

                                } else {

                                    // Rows stored without distances are filled here first, so the
                                    // comparisons below never unbox a null Double.
                                    if (oldTrackingBeacon.getMinDistance() == null) {

                                        oldTrackingBeacon.setMinDistance(distanceToBeacon);
                                        oldTrackingBeacon.setProximity(Utils.computeProximity(item));

                                    }
                                    if (oldTrackingBeacon.getMaxDistance() == null) {
                                        oldTrackingBeacon.setMaxDistance(distanceToBeacon);
                                    }
                                    // Proximity follows the closest reading: readings of 3.2, 1.5
                                    // and 4.0 leave min 1.5, max 4.0 and the proximity of the 1.5
                                    // reading.
                                    if (distanceToBeacon < oldTrackingBeacon.getMinDistance()) {
                                        oldTrackingBeacon.setMinDistance(distanceToBeacon);
                                        oldTrackingBeacon.setProximity(Utils.computeProximity(item));
                                    }
                                    if (distanceToBeacon > oldTrackingBeacon.getMaxDistance()) {
                                        oldTrackingBeacon.setMaxDistance(distanceToBeacon);
                                    }

                                    // Written back after every scan, whether or not anything
                                    // changed.
                                    updTrackingBeacon(oldTrackingBeacon);

                                }

                            }

                        }
                    }
                });
            }

            @Override
            public void onExitedRegion(Region region) {
                // Ranging stops, so no tracking rows are added until the region is entered again.
                beaconManager.stopRanging(region);

                // Every stored row is sent, including rows kept from an earlier exit whose upload
                // failed.
                final List<TrackingBeacon> trackingBeaconList = getAllTrackingBeacon();

                // Null only when loading the rows failed; an empty list still sends a request with
                // no items.
                if(trackingBeaconList!=null) {

                    List<BeaconTrackingRequest> trackingRequests = new ArrayList<>();

                    for (TrackingBeacon item : trackingBeaconList) {

                        BeaconTrackItem beaconItem = new BeaconTrackItem();

                        beaconItem.setMajor(item.getMajor());
                        beaconItem.setMinor(item.getMinor());
                        beaconItem.setUuid(item.getUuid());
                        beaconItem.setTemperature(item.getTemperature());

                        BeaconTrackingRequest beaconTrackingRequest = new BeaconTrackingRequest();
                        beaconTrackingRequest.setBeacon(beaconItem);
                        // intValue truncates, so 1.9 is sent as "1".
                        beaconTrackingRequest.setMinDistance(String.valueOf(item.getMinDistance().intValue()));
                        beaconTrackingRequest.setMaxDistance(String.valueOf(item.getMaxDistance().intValue()));
                        // Both date and exit date are the moment of leaving, while the entry date
                        // is the one stored when the beacon was first ranged.
                        beaconTrackingRequest.setDate(dateFormat.format(new Date()));
                        beaconTrackingRequest.setEnterDate(item.getEnterDate());
                        beaconTrackingRequest.setExitDate(dateFormat.format(new Date()));
                        beaconTrackingRequest.setProximity(textForProximity(item.getProximity()));

                        trackingRequests.add(beaconTrackingRequest);

                    }

                    // The fully qualified name reaches the app's own Utils singleton for the
                    // session token, not the SDK Utils imported above.
                    Call<ResponseBody> requestTracking = RetrofitInvoker.lanvaliaApi.trackingBeacon(com.lanvalia.shopter.Utils.getInstance().getToken(),trackingRequests);
                    requestTracking.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            if (response.isSuccessful()){
                                Log.d("Beacon","Tracking successful");
                                // The sent rows are done with; the next visit starts new ones.
                                delTrackingBeacons(trackingBeaconList);
                            } else {
                                // The rows stay stored and are sent again, together with any new
                                // ones, on the next exit.
                                Log.d("Beacon", "Tracking fail");
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network failures go to the shared connection check; the rows are kept
                            // and sent with the next exit.
                            Connection.ValidateConnection();
                            Log.d("Beacon","Error called beacon tracking");
                        }
                    });

                }

            }
        });

        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                // Null major and minor make the region match every beacon with this UUID.
                beaconManager.startMonitoring(new Region("Lanvalia", UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), null, null));
            }
        });

    }

    /**
     * Wraps the single ranged beacon in a one-item request, and turns each returned announcement
     * that has a commerce name and an offer title into a notification.
     */
    public void findAnnouncement(final Beacon beacon){
        ArrayList<com.lanvalia.shopter.dto.Beacon> beacons = new ArrayList<>();
        com.lanvalia.shopter.dto.Beacon beaconAnnouncement = new com.lanvalia.shopter.dto.Beacon();
        beaconAnnouncement.setMajor(beacon.getMajor());
        beaconAnnouncement.setMinor(beacon.getMinor());
        beaconAnnouncement.setUuid(beacon.getProximityUUID().toString().toUpperCase());
        beacons.add(beaconAnnouncement);
        Call<List<StoreOfferAnnouncement>> offerFromBeaconCall = RetrofitInvoker.lanvaliaApi.getOfferFromBeacon(com.lanvalia.shopter.Utils.getInstance().getToken(), beacons);
        offerFromBeaconCall.enqueue(new Callback<List<StoreOfferAnnouncement>>() {
            @Override
            public void onResponse(Call<List<StoreOfferAnnouncement>> call, Response<List<StoreOfferAnnouncement>> response) {
                if(response.isSuccessful()){

                    List<StoreOfferAnnouncement> storeOfferAnnouncements = response.body();

                    for (StoreOfferAnnouncement announcement : storeOfferAnnouncements){
                        // Announcements missing an offer, commerce, commerce name or title are
                        // skipped without a notification.
                        if (announcement.getOffer() != null &&
                                announcement.getOffer().getCommerce() != null &&
                                announcement.getOffer().getCommerce().getName() != null &&
                                announcement.getOffer().getTitle() != null) {
                            showNotification(announcement.getOffer().getCommerce().getName(),
                                    announcement.getOffer().getTitle(),
                                    "1",
                                    announcement.getOffer().getIdOffer().toString());
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<List<StoreOfferAnnouncement>> call, Throwable t) {
                Connection.ValidateConnection();
                Log.e("Beacon announcement","Error beacon announcement",t);
            }
        });
    }

    /**
     * Opens MainActivity with the notification and offer ids as extras, saves the same ids in the
     * login preferences, then posts a notification with sound. The offer id must parse as an int,
     * because it is used as the request code.
     */
    public void showNotification(String title, String message,String idNotification, String idOffer) {

        // The notification id is epoch seconds, tagged with the offer, so only a repeat of the same
        // offer in the same second replaces the earlier one.
        Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();

        Intent notifyIntent = new Intent(context, MainActivity.class);
        // With SINGLE_TOP, an existing MainActivity on top of the task receives the intent instead
        // of a new instance being created.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyIntent.putExtra("idNotification",idNotification);
        notifyIntent.putExtra("idOffer",idOffer);

        // The offer id is the request code, so each offer's notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivities(
                context, Integer.parseInt(idOffer), new Intent[] { notifyIntent },
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Only the latest ids are kept; each notification shown overwrites the values of the one
        // before.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.login_shared), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("idNotification",idNotification);
        editor.putString("idOffer",idOffer);
        editor.apply();

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .build();

        // Adds the default sound on top of what the builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(idOffer, Integer.parseInt(ts), notification);
    }

    /**
     * Maps the SDK proximity to the lowercase text the tracking request carries; UNKNOWN, like any
     * other value, becomes "unknown".
     */
    private String textForProximity(Utils.Proximity proximity) {

        String proximityString = "unknown";

        switch (proximity) {
            case FAR:
                proximityString = "far";
                break;
            case NEAR:
                proximityString = "near";
                break;
            case IMMEDIATE:
                proximityString = "inmediate";
                break;
        }

        return proximityString;
    }

    /**
     * Maps proximity to a fixed distance string, and returns an empty string for any other value.
     */
    private String getDistance(Utils.Proximity proximity){

        String distance = "";
        switch (proximity){
            case FAR:
                distance = "70";
                break;
            case NEAR:
                distance = "20";
                break;
            case IMMEDIATE:
                distance = "2";
                break;
        }

        return distance;
    }

    /**
     * Whole days between the given date and now, truncated and made positive: 6 days 23 hours
     * gives 6, so an announcement is not repeated until the full seventh day.
     */
    private static long daysBetween(Date one) {

        Date two = new Date();
        long difference =  (one.getTime() - two.getTime()) / 86400000;
        return Math.abs(difference);

    }

    /**
     * Uses the context held by the app's Utils singleton, not this instance's context, and opens a
     * new writable database on every call.
     */
    private void openDataBase(){

        helper = new DaoMaster.DevOpenHelper(com.lanvalia.shopter.Utils.getInstance().getContext(),"lanvalia-db",null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

    }

    /**
     * The helper stays assigned; the next openDataBase replaces it.
     */
    private void closeDataBase(){

        db.close();
        daoSession = null;
        daoMaster = null;
        db = null;

    }

    /**
     * Insert errors are logged and not rethrown, so the caller cannot tell whether the row was
     * saved.
     */
    private void intContactBeacon(ContactBeacon contactBeacon){

        try{

            openDataBase();
            daoSession.getContactBeaconDao().insert(contactBeacon);

        } catch (Exception e){

            Log.e("Beacon",e.getMessage());

        } finally {
            closeDataBase();
        }

    }

    private void updContactBeacon(ContactBeacon contactBeacon){

        try{

            openDataBase();
            daoSession.getContactBeaconDao().update(contactBeacon);


        } catch (Exception e){

            Log.e("Beacon",e.getMessage());

        } finally {
            closeDataBase();
        }

    }

    /**
     * Logs every row; returns null if the load fails.
     */
    private List<ContactBeacon> getAllContactBeacon(){

        List<ContactBeacon> contactBeacons;

        try{

            openDataBase();
            contactBeacons = daoSession.getContactBeaconDao().loadAll();

            if(contactBeacons!=null) {
                for (ContactBeacon beacon : contactBeacons) {

                    Log.i("ContactBeacon", beacon.toString());

                }

            } else {

                // Returns from inside the try still run the finally block, which closes the
                // database after the list has been read.
                return null;

            }

            return contactBeacons;

        } catch (Exception e){

            Log.e("Beacon",e.getMessage());

        } finally {
            closeDataBase();
        }

        return null;
    }

    private void intTrackingBeacon(TrackingBeacon trackingBeacon){

        try{

            openDataBase();
            daoSession.getTrackingBeaconDao().insert(trackingBeacon);

        } catch (Exception e){

            Log.e("Beacon",e.getLocalizedMessage());

        } finally {
            closeDataBase();
        }

    }

    /**
     * Deletes exactly the rows that were sent in one transaction; rows inserted after they were
     * loaded stay for the next upload.
     */
    private void delTrackingBeacons(List<TrackingBeacon> trackingBeacons){

        try{

            openDataBase();
            daoSession.getTrackingBeaconDao().deleteInTx(trackingBeacons);

        } catch (Exception e){

            Log.e("Beacon",e.getLocalizedMessage());

        } finally {

            closeDataBase();

        }

    }

    private void updTrackingBeacon(TrackingBeacon trackingBeacon){

        try{

            openDataBase();
            daoSession.getTrackingBeaconDao().update(trackingBeacon);

        } catch (Exception e){

            Log.e("Beacon",e.getLocalizedMessage());

        } finally {

            closeDataBase();

        }

    }

    /**
     * Returns the loaded rows, or null when opening or loading fails.
     */
    private List<TrackingBeacon> getAllTrackingBeacon(){

        try{

            openDataBase();
            List<TrackingBeacon> trackingBeacons = daoSession.getTrackingBeaconDao().loadAll();

            if(trackingBeacons !=null) {

                return trackingBeacons;

            } else {

                return null;

            }

        } catch (Exception e){

            Log.e("Beacon",e.getMessage());

        } finally {
            closeDataBase();
        }

        return null;
    }

    /**
     * Scans all stored contact rows for the same key. If the load returns null, the loop throws,
     * the catch logs it and null comes back.
     */
    private ContactBeacon existsContactBeacon(ContactBeacon beacon){

        ContactBeacon oldBeacon = null;

        try {

            for(ContactBeacon contactBeacon : getAllContactBeacon()){

                if (contactBeacon.getKey().equals(beacon.getKey())){

                    oldBeacon = contactBeacon;
                    break;

                }

            }

        } catch (Exception e){
            Log.e("Beacon",e.getLocalizedMessage());
        }

        return oldBeacon;
    }

    /**
     * Same linear scan over tracking rows, matching on major and minor; a failed load also ends in
     * null.
     */
    private TrackingBeacon existsTrackingBeacon(TrackingBeacon trackingBeacon){

        TrackingBeacon oldBeacon = null;

        try {

            List<TrackingBeacon> trackingBeacons = getAllTrackingBeacon();
            for(TrackingBeacon item : trackingBeacons){

                if (item.getMajor().equals(trackingBeacon.getMajor())
                        && item.getMinor().equals(trackingBeacon.getMinor())) {

                    oldBeacon = item;
                    break;

                }

            }

        } catch (Exception e){

            Log.e("Beacon",e.getLocalizedMessage());

        }

        return oldBeacon;

    }

}
