/*
 * Drives MainActivity under Robolectric through the map tab, the left drawer menu, the weekly
 * statistics dialog, beacon region callbacks and the heartbeat service. Each test then checks the
 * screen, the requests the test backend recorded and the rows in the app's DAO session. The
 * activity, the backend, `app` and the settle step come from AppTest, and most tests begin with
 * signedInMain. Asynchronous work is awaited with settleUntil, which keeps advancing the main
 * looper until a condition holds. The weekly rules are exercised by backdating stored dates with
 * stampStatistics and contactSeen to six and eight days ago, either side of a week.
 */
package com.lanvalia.shopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.lanvalia.shopter.Dialogs.StatisticsDialog;
import com.lanvalia.shopter.Fragments.OfertaDetailsFragment;
import com.lanvalia.shopter.dao.DaoMaster;
import com.lanvalia.shopter.dao.DaoSession;
import com.lanvalia.shopter.dao.TrackingBeaconDao;
import com.lanvalia.shopter.utils.ContactBeacon;
import com.lanvalia.shopter.utils.HeartBeatServices;
import com.lanvalia.shopter.utils.TrackingBeacon;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapMenuBeaconTest extends AppTest {

    /**
     * Proximity UUID of REGION and of every beacon these tests build. REGION leaves major and
     * minor null, so beacons are told apart by major 100 with minor 1 or 2.
     */
    private static final UUID LANVALIA = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    private static final Region REGION = new Region("Lanvalia", LANVALIA, null, null);
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000). In daysAgo * DAY the int is promoted to long,
     * so 8 days gives 691200000 with no overflow.
     */
    private static final long DAY = 86400000L;

    @Test
    public void mapMarksNearStoresWithLogosListsAStoresOffersAndFetchesFarAway() throws Exception {
        MainActivity main = signedInMain();
        tapMenu(main, 1);
        SupportMapFragment fragment = (SupportMapFragment) shown(main);
        // A one-element array lets the callback lambda hand the map out, because the locals a
        // lambda captures must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        // Both icons must be set before checking, since the store logos arrive after the markers
        // are placed.
        settleUntil(() -> map[0] != null && map[0].getMarkers().size() == 2 && map[0].getMarkers().get(1).getIcon() != null
                && map[0].getMarkers().get(0).getIcon() != null);

        // Stores 101 (3 offers) and 102 (1 offer) lie within 2 km, nearest first, each with its logo.
        List<Marker> markers = map[0].getMarkers();
        assertEquals(2, markers.size());
        assertEquals("3 oferta", markers.get(0).getSnippet());
        assertEquals("1 oferta", markers.get(1).getSnippet());
        for (Marker marker : markers) {
            assertEquals("La Esquina del Sabor", marker.getTitle());
            // Each icon is the loaded logo bitmap, identified here by its 320-pixel width.
            assertEquals(320, marker.getIcon().getBitmap().getWidth());
        }

        // Baseline of search requests so far, so the checks below measure only what the camera
        // moves add.
        int searches = count("/store/search");
        // Moving here must not send another /store/search, as the unchanged count confirms.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(19.4326, -99.1432)));
        settle();
        assertEquals(searches, count("/store/search"));
        // This point lies 0.0513° of longitude west of the last one, about 0.0513 × 111.3 km × cos
        // 19.43° ≈ 5.4 km away. That is far enough for exactly one more search and a third marker,
        // Boutique Reforma.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(19.4319, -99.1945)));
        settleUntil(() -> map[0].getMarkers().size() == 3);
        assertEquals(searches + 1, count("/store/search"));
        assertEquals("Boutique Reforma", map[0].getMarkers().get(2).getTitle());

        // markers was read before the camera moves, so index 0 is still the nearest store, 101,
        // and its three offers must be listed. Sets are compared because the order of the list is
        // not asserted.
        map[0].clickInfoWindow(markers.get(0));
        settle();
        // The first settle opens the list screen; its rows then load asynchronously, hence the
        // extra wait.
        settleUntil(() -> titles(main.findViewById(R.id.offer_list)).size() == 3);
        assertEquals(new HashSet<>(Arrays.asList("Tacos al pastor 2x1", "Café de olla con concha por $35",
                "15% en comida corrida")), new HashSet<>(titles(main.findViewById(R.id.offer_list))));
    }

    /**
     * Closing the drawer runs the weekly check. The wait requires the dialog, its view and a
     * filled brand_number, because the figures arrive after the dialog is shown.
     */
    @Test
    public void closingTheDrawerShowsTheWeeklyStatistics() throws Exception {
        MainActivity main = signedInMain();
        closeDrawer(main);
        settleUntil(() -> !statistics(main).isEmpty() && statistics(main).get(0).getView() != null
                && ((TextView) statistics(main).get(0).getView().findViewById(R.id.brand_number)).getText().length() > 0);
        StatisticsDialog dialog = statistics(main).get(0);
        // 3 commerces in the data plus its 611 others: over 500, so the dialog stays.
        assertEquals("614", ((TextView) dialog.getView().findViewById(R.id.brand_number)).getText().toString());
        // The close button removes the dialog from the fragment manager, so statistics finds none
        // afterwards.
        dialog.getView().findViewById(R.id.close).performClick();
        settle();
        assertTrue(statistics(main).isEmpty());

        // an error answer brings no figures, so the dialog shows none
        Utils.getInstance().setToken("caducado");
        // Shown directly, bypassing the drawer's weekly check. With the rejected token the dialog
        // does not stay.
        new StatisticsDialog().showDialog(main.getSupportFragmentManager());
        settle();
        assertTrue(statistics(main).isEmpty());
    }

    /**
     * Left menu rows by position: 3 opens the tutorial, 4 the contact mail, 5 logs out and 6 is
     * the version label.
     */
    @Test
    public void leftMenuContactTutorialLogoutAndVersion() throws Exception {
        MainActivity main = signedInMain();
        ListView menu = main.findViewById(R.id.left_drawer);
        // Row 6 is built straight from the adapter, and its title reads "V. " followed by the
        // installed versionName.
        TextView version = menu.getAdapter().getView(6, null, menu).findViewById(R.id.title);
        assertEquals("V. " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, version.getText().toString());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what onCreate started (the Bluetooth prompt)
        }
        tapMenu(main, 6);
        // The started-activity queue was drained above, so null means tapping the version row
        // started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        tapMenu(main, 4);
        // The contact row wraps a mailto SENDTO intent in a chooser, so the mail intent is read
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contacto@lanvalia.example", mail.getData().getSchemeSpecificPart());

        tapMenu(main, 3);
        assertTrue(next(main) instanceof IntroActivity);

        // The stored token carries a "Bearer " prefix, while the backend keys its tokens without
        // it.
        String token = Utils.getInstance().getToken().replaceFirst("^Bearer ", "");
        assertTrue(backend.tokens.containsKey(token));
        // Logout makes one /auth/logout call and the backend drops the token. The saved token,
        // email and password become empty strings, and MainActivity finishes in favour of
        // WelcomeActivity.
        tapMenu(main, 5);
        assertEquals(1, count("/auth/logout"));
        assertFalse(backend.tokens.containsKey(token));
        assertEquals("", Utils.getInstance().getToken());
        assertEquals("", Utils.getInstance().getEmail());
        assertEquals("", Utils.getInstance().getPassword());
        assertTrue(main.isFinishing());
        assertTrue(next(main) instanceof WelcomeActivity);
    }

    @Test
    public void beaconEntryAnnouncesItsOfferAndExitUploadsTheTracking() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Mexico City is hours behind UTC, so a date formatted in local time but labelled 'Z'
        // would miss the one-minute window checked later. The finally restores the default zone
        // for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
        try {
            beaconVisit();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * One visit runs in order: entry, ranging without and then with the beacon, two more readings,
     * then exit, which uploads the tracking.
     */
    private void beaconVisit() throws Exception {
        signedInMain();
        BeaconManager radio = BeaconManager.latest();
        radio.enter(REGION, heard(-69));
        // A ranging pass that leaves the beacon out records no contact, even after entry.
        radio.range(REGION, Collections.<Beacon>emptyList());
        settle();
        assertEquals(0, session().getContactBeaconDao().count());

        // Hearing the beacon in ranging stores a contact keyed major:minor, sends one announcement
        // and posts that offer as a notification.
        radio.range(REGION, heard(-69));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        settleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        List<ContactBeacon> contacts = session().getContactBeaconDao().loadAll();
        assertEquals("100:1", contacts.get(0).getKey());
        assertEquals(1, count("/beacon/announcement"));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("La Esquina del Sabor", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("15% en comida corrida", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With measured power -59, rssi -69, -85 and -59 give the 3.16 m, 19.95 m and 1 m readings
        // listed in a later test. The upload holds 1 and 19, so 19.95 is cut rather than rounded,
        // and the nearest reading gives near.
        radio.range(REGION, heard(-85));
        radio.range(REGION, heard(-59));
        radio.exit(REGION);
        settleUntil(() -> !backend.tracking.isEmpty());
        JsonObject tracked = backend.tracking.get(0);
        assertEquals(1, backend.tracking.size());
        assertEquals("1", tracked.get("minDistance").getAsString());
        assertEquals("19", tracked.get("maxDistance").getAsString());
        assertEquals("near", tracked.get("proximity").getAsString());
        assertEquals("100", tracked.getAsJsonObject("beacon").get("major").getAsString());
        // times go out in UTC, as their 'Z' says
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The date, read as UTC, must lie within a minute of now.
        assertTrue(Math.abs(utc.parse(tracked.get("date").getAsString()).getTime() - System.currentTimeMillis()) < 60000);
        // the sent rows are removed, so the next visit starts afresh
        assertEquals(0, session().getTrackingBeaconDao().count());
    }

    /**
     * Two beacons of major 100, minors 1 and 2, each announce an offer. Each notification's
     * content intent must carry its own idOffer, 3 or 4.
     */
    @Test
    public void eachAnnouncementOpensItsOwnOffer() throws Exception {
        signedInMain();
        BeaconManager radio = BeaconManager.latest();
        radio.enter(REGION, heard(-69));
        // The second beacon has its own address and minor 2, with the same power and rssi as the
        // first.
        radio.range(REGION, Arrays.asList(heard(-69).get(0), new Beacon(LANVALIA, "D0:00:00:00:00:02", 100, 2, -59, -69)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        settleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());
        Intent tapped = null;
        for (Notification notification : shown) {
            Intent opens = shadowOf(notification.contentIntent).getSavedIntents()[0];
            String title = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            assertEquals(title.equals("15% en comida corrida") ? "3" : "4", opens.getStringExtra("idOffer"));
            // Keeps the intent from the offer 3 notification, which is used to launch MainActivity
            // below.
            tapped = title.equals("15% en comida corrida") ? opens : tapped;
        }
        // the earlier offer's notification opens that offer, not the latest one stored
        MainActivity main = startMain(Robolectric.buildActivity(MainActivity.class, tapped));
        settleUntil(() -> shown(main) instanceof OfertaDetailsFragment);
        assertEquals("15% en comida corrida", ((TextView) shown(main).getView().findViewById(R.id.offer_title_details)).getText().toString());
    }

    /**
     * signedInMain starts HeartBeatServices. The test then runs one beat by hand and checks that
     * it sends the stored heartbeat and shows, empties both tables and broadcasts the unread-offer
     * badge.
     */
    @Test
    public void heartbeatReachesTheBackendSetsTheBadgeAndSendsShownOffers() throws Exception {
        signedInMain();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartBeatServices.class.getName(), started.getComponent().getClassName());
        // The home list records the offers it shows on its own timer.
        for (int i = 0; i < 60 && session().getShowDao().count() == 0; i++) {
            // This real-time wait allows up to 60 × 100 ms = 6 s for the home list's timer to
            // write its first show rows.
            Thread.sleep(100);
        }
        Thread.sleep(500); // lets that tick finish writing its rows
        // The count is fixed here so the shows the backend receives can be matched against it
        // after the beat.
        long shows = session().getShowDao().count();
        assertTrue(shows > 0);
        // A launcher that takes badge counts.
        ComponentName launcher = new ComponentName(app, "Launcher");
        // A receiver for BADGE_COUNT_UPDATE is registered so the package manager reports a
        // component that handles that action.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        // Builds the service from the intent MainActivity started and runs one command. The wait
        // ends when both the heartbeat and show tables are empty, meaning their rows were sent and
        // removed.
        Robolectric.buildService(HeartBeatServices.class, started).create().startCommand(0, 1);
        settleUntil(() -> session().getHeartBeatDao().count() == 0 && session().getShowDao().count() == 0);
        assertEquals(1, backend.heartbeats.size());
        assertEquals("19.4326", backend.heartbeats.get(0).get("latitude").getAsString());
        assertEquals(0, session().getHeartBeatDao().count());
        assertEquals(shows, backend.shows.size());
        assertEquals(0, session().getShowDao().count());
        Intent badge = null;
        // badge is overwritten on each match, so the last BADGE_COUNT_UPDATE broadcast is the one
        // checked.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            badge = sent.getAction().endsWith("BADGE_COUNT_UPDATE") ? sent : badge;
        }
        // Live offers Ana has neither opened nor hidden: all but the expired offer 9.
        assertEquals(9, badge.getIntExtra("badge_count", -1));

        // Signed out, the next beat sends nothing.
        Utils.getInstance().setToken(null);
        // A minute of main-looper time lets a scheduled beat come due. With no token, it must not
        // reach the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        settle();
        assertEquals(1, backend.heartbeats.size());
    }

    /**
     * The stored showStatistics stamp gates the dialog. A stamp 6 days old still blocks it, one 8
     * days old lets it show again, and each showing costs two /statistic requests.
     */
    @Test
    public void statisticsShowOnceAWeek() throws Exception {
        MainActivity main = signedInMain();
        // Each showing asks twice: MainActivity's check, then the dialog's own figures.
        closeDrawer(main);
        settleUntil(() -> count("/statistic") == 2 && !statistics(main).isEmpty());
        statistics(main).get(0).dismiss();
        // Right after a showing the stamp is fresh, so this drawer close sends no request.
        openAndCloseDrawer(main);
        assertEquals(2, count("/statistic"));
        stampStatistics(6);
        openAndCloseDrawer(main);
        assertEquals(2, count("/statistic"));
        assertTrue(statistics(main).isEmpty());
        stampStatistics(8);
        openAndCloseDrawer(main);
        // At 8 days back the week has passed, giving two more requests and one dialog. The next
        // close is blocked again, because the showing wrote a new stamp.
        settleUntil(() -> count("/statistic") == 4);
        assertEquals(1, statistics(main).size());
        openAndCloseDrawer(main);
        assertEquals(4, count("/statistic"));
    }

    /**
     * contactSeen backdates the single stored contact. At 6 days the next hearing stays silent; at
     * 8 days it announces again, and the contact is updated in place rather than a row being
     * added.
     */
    @Test
    public void beaconAnnouncedOnceAWeekAndTrackedAtItsNearestAndFarthest() throws Exception {
        signedInMain();
        BeaconManager radio = BeaconManager.latest();
        radio.enter(REGION, heard(-69));
        radio.range(REGION, heard(-69));
        settle();
        assertEquals(1, count("/beacon/announcement"));
        radio.range(REGION, heard(-85));
        settle();
        contactSeen(6);
        radio.range(REGION, heard(-59));
        settle();
        assertEquals(1, count("/beacon/announcement"));
        contactSeen(8);
        radio.range(REGION, heard(-69));
        settle();
        assertEquals(2, count("/beacon/announcement"));
        assertEquals(1, session().getContactBeaconDao().count());

        // Readings 3.16 m, 19.95 m, 1 m, 3.16 m: the nearest sets the proximity.
        session().clear();
        // The session cache was cleared just before, so this reads the stored tracking: one row
        // spanning every reading so far.
        List<TrackingBeacon> tracked = session().getTrackingBeaconDao().loadAll();
        assertEquals(1, tracked.size());
        assertEquals(1.0, tracked.get(0).getMinDistance(), 0.01);
        assertEquals(19.95, tracked.get(0).getMaxDistance(), 0.01);
        assertEquals(com.estimote.sdk.Utils.Proximity.NEAR, tracked.get(0).getProximity());
    }

    /**
     * Round-trips every Proximity value through update and reload. Halving minDistance from 0.5
     * gives exact binary fractions (0.25, 0.125, …), so a zero delta holds.
     */
    @Test
    public void trackingBeaconDaoKeepsProximityAndDistancesThroughUpdates() {
        TrackingBeaconDao dao = session().getTrackingBeaconDao();
        TrackingBeacon beacon = new TrackingBeacon(null, LANVALIA.toString(), "100", "1", "25", "a", "b",
                com.estimote.sdk.Utils.Proximity.UNKNOWN, 0.5, 12.25, "c");
        dao.insert(beacon);
        for (com.estimote.sdk.Utils.Proximity proximity : com.estimote.sdk.Utils.Proximity.values()) {
            beacon.setProximity(proximity);
            beacon.setMinDistance(beacon.getMinDistance() / 2);
            dao.update(beacon);
            // Clearing the identity cache makes load read the database instead of handing back the
            // same object.
            session().clear();
            TrackingBeacon back = dao.load(beacon.getId());
            assertEquals(proximity, back.getProximity());
            assertEquals(beacon.getMinDistance(), back.getMinDistance(), 0);
            assertEquals(12.25, back.getMaxDistance(), 0);
        }
        // The updates added no rows.
        assertEquals(1, dao.count());

        // a row changed through another session is read afresh once this one is cleared
        TrackingBeaconDao other = new DaoMaster(session().getDatabase()).newSession().getTrackingBeaconDao();
        // Loaded through a second session on the same database, which keeps its own entity cache.
        TrackingBeacon elsewhere = other.load(beacon.getId());
        elsewhere.setMaxDistance(30.0);
        other.update(elsewhere);
        // Clears this session so the load below reads the row the other session wrote.
        session().clear();
        assertEquals(30.0, dao.load(beacon.getId()).getMaxDistance(), 0);
    }

    /** Settles until done holds: the backend and Picasso answer in real time on a shared machine. */
    private void settleUntil(BooleanSupplier done) {
        // At most 40 rounds of 250 ms looper time, 10 s in all. If done never holds the loop
        // returns quietly and the following assertion fails.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            // Picasso's dispatcher batches results for 200 ms of Robolectric's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            settle();
        }
    }

    private DaoSession session() {
        return ((AppInit) app).getDaoSession();
    }

    /**
     * Counts recorded requests whose path contains the fragment anywhere, so longer paths or query
     * strings that include it count too.
     */
    private int count(String path) {
        int n = 0;
        for (backend.Backend.Request request : backend.requests) {
            n += request.path().contains(path) ? 1 : 0;
        }
        return n;
    }

    /**
     * Builds the row view from the adapter and clicks it, passing the position as both position
     * and id, then settles.
     */
    private void tapMenu(MainActivity main, int position) {
        ListView menu = main.findViewById(R.id.left_drawer);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        settle();
    }

    /**
     * Returns the fragment in main_container, or null if there is none.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The drawer closes as at the end of its slide (nothing is drawn here to run the animation). */
    private void closeDrawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.LEFT, false);
        settle();
    }

    /**
     * Opens without animation, settles, then closes through closeDrawer so the close-time
     * statistics check runs again.
     */
    private void openAndCloseDrawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        settle();
        closeDrawer(main);
    }

    /**
     * Returns every StatisticsDialog in the fragment manager; the list is empty when none is
     * showing.
     */
    private static List<StatisticsDialog> statistics(MainActivity main) {
        List<StatisticsDialog> dialogs = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StatisticsDialog) {
                dialogs.add((StatisticsDialog) fragment);
            }
        }
        return dialogs;
    }

    /**
     * Writes the showStatistics stamp daysAgo days back, as yyyy/MM/dd HH:mm:ss in the default
     * zone. commit writes synchronously, so the next drawer close reads it.
     */
    private void stampStatistics(int daysAgo) {
        SharedPreferences preferences = app.getSharedPreferences(app.getString(R.string.login_shared), Context.MODE_PRIVATE);
        preferences.edit().putString("showStatistics",
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * DAY))).commit();
    }

    /**
     * Clears the cache, then backdates the first stored contact by daysAgo days in the same ISO
     * form the uploads use, and saves it.
     */
    private void contactSeen(int daysAgo) {
        session().clear();
        ContactBeacon contact = session().getContactBeaconDao().loadAll().get(0);
        contact.setDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - daysAgo * DAY)));
        session().getContactBeaconDao().update(contact);
    }

    /**
     * Returns one beacon with major 100, minor 1 and measured power -59, heard at the given rssi.
     */
    private static List<Beacon> heard(int rssi) {
        return Collections.singletonList(new Beacon(LANVALIA, "D0:00:00:00:00:01", 100, 1, -59, rssi));
    }

    /**
     * Binds each item of view type 0 into a fresh holder and reads its offer_description. Items of
     * other view types are skipped, and items lacking that view add nothing.
     */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != 0) {
                continue; // the loader row
            }
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.offer_description);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
