/*
 * Runs the app's main screen: a drawer layout with a navigation list on the left and a category
 * filter on the right, around one container that swaps between offer lists, an offer detail
 * fragment and a map. Startup wires the drawers, a Google API client, network location updates,
 * device-token registration, a pending-notification acknowledgement and a heartbeat service, and
 * the client's onConnected opens the first list. The map path runs openMapWithOffers, onMapReady,
 * zoomMapToLocation, getNearOffers and then the handler that adds store markers; a marker's info
 * window reopens the list filtered to that store's offers. mLastLocation, allMarkersMap and the
 * login preferences file carry state between these steps.
 */
package com.lanvalia.shopter;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.lanvalia.shopter.Adapters.LeftMenuAdapter;
import com.lanvalia.shopter.Adapters.RightMenuAdapter;
import com.lanvalia.shopter.Dialogs.Dialogs;
import com.lanvalia.shopter.Dialogs.StatisticsDialog;
import com.lanvalia.shopter.Dialogs.TerminosDialog;
import com.lanvalia.shopter.Fragments.OfertaDetailsFragment;
import com.lanvalia.shopter.Fragments.OffersFragment;
import com.lanvalia.shopter.Models.Notifications;
import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.Network.requests.OfferSearch;
import com.lanvalia.shopter.Network.requests.OfferSearchContext;
import com.lanvalia.shopter.Network.requests.OfferSearchRequest;
import com.lanvalia.shopter.Network.requests.StatisticsRequest;
import com.lanvalia.shopter.Network.requests.SuccessNotificationRequest;
import com.lanvalia.shopter.dto.WakeUpRequest;
import com.lanvalia.shopter.Network.responses.WakeUpResponse;
import com.lanvalia.shopter.dao.CategoryDao;
import com.lanvalia.shopter.dto.Category;
import com.lanvalia.shopter.dto.Country;
import com.lanvalia.shopter.dto.Offer;
import com.lanvalia.shopter.dto.State;
import com.lanvalia.shopter.dto.StatisticsResponse;
import com.lanvalia.shopter.dto.Store;
import com.lanvalia.shopter.utils.Connection;
import com.lanvalia.shopter.utils.HeartBeatServices;
import com.lanvalia.shopter.utils.Locator;
import com.lanvalia.shopter.utils.WakeUp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the offer-selection callback of OffersFragment and the API-client, map-ready,
 * info-window and camera callbacks, so all of them run here and read this activity's fields
 * directly.
 */
public class MainActivity extends AppCompatActivity implements
        OffersFragment.OnOfferSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnCameraChangeListener{
    /**
     * Request code for the enable-Bluetooth prompt started in onCreate.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * One request code shared by every location-permission request here (startLocation,
     * onMapReady, checkPermission); onRequestPermissionsResult handles a grant only under this
     * code.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 101;
    /**
     * Values copied into OffersFragment.type by openOffers(int, int, int): TYPE_ALL for the
     * connection, permission and right-menu lists, TYPE_HOME for left item 0 and TYPE_SAVED for
     * left item 2.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_HOME = 1;
    private static final int TYPE_SAVED = 2;

    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Replaced as a whole by each successful getNearOffers response and read only by the handler;
     * a successful response without a body leaves it null, which the handler checks before
     * looping.
     */
    private List<Store> storesArray = new ArrayList<>();
    private FrameLayout mMainContainer;
    /**
     * Top-level categories behind the right menu. rightMenuOnClick indexes this list by the
     * clicked position, so it must keep the same order as the adapter built from it.
     */
    private List<Category> categories;
    private List<Notifications> notificationsArray;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest fix from the network provider, or the fused last location after a permission grant;
     * null until one arrives. Each OffersFragment receives the value current when it is created,
     * and onCameraChange measures map movement against it.
     */
    private Location mLastLocation;
    private LocationListener locationListener;
    private DrawerLayout drawer;
    private ListView leftMenu;
    private ListView rightMenu;
    private RightMenuAdapter rightMenuAdapter;
    private LeftMenuAdapter leftMenuAdapter;
    /**
     * Left-menu position saved just before the map opens, so that onBackPressed can restore that
     * highlight.
     */
    private int selectedItem;
    private GoogleMap mGoogleMap;
    private LocationManager locationManager;
    private SearchView searchView;
    private OffersFragment offersFragment;
    /**
     * Chooses the sign of the content shift in onDrawerSlide; only the filter action sets it, and
     * onDrawerOpened clears it.
     */
    private boolean isFromRightMenu = false;
    private boolean isSucursales = true;
    /**
     * Set by logout so that the drawer close following it skips the statistics check.
     */
    private boolean isLogout = false;
    /**
     * Set when the activity starts from the tutorial; it also skips the statistics check on every
     * drawer close.
     */
    private boolean isFromRegister = false;
    private ProgressDialog mProgress;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar toolbar;
    private Context mContext;

    private Locator locator;
    /**
     * Links each store marker to the ids of its offers for onInfoWindowClick; zoomMapToLocation
     * clears it together with the map.
     */
    private Map<Marker, List<Long>> allMarkersMap;

    //carga de sucursales
    Handler handler = new Handler(){
        // The Handler is a field, so it is bound to the looper of the thread that builds the
        // activity. getNearOffers sends it an empty message after storing storesArray, and each
        // message adds one marker per store on top of the markers already on the map.
        @Override
        public void handleMessage(Message msg) {
            if(storesArray!=null){
                for(int i=0; i<storesArray.size(); i++) {
                    final Store store = storesArray.get(i);
                    // floatValue narrows each coordinate to float before it widens back to double,
                    // so positions keep about seven significant digits.
                    double latitude = store.getLatitude().floatValue();
                    double longitude = store.getLongitude().floatValue();
                    Marker mMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(latitude,longitude))
                            .title(store.getCommerce().getName())
                            .snippet(store.getOffers().size() + " oferta"));
                    // The ids are kept per marker so that tapping this marker's info window can
                    // list exactly these offers.
                    List<Long> arrOffers = new ArrayList<>();
                    for(Offer offer: store.getOffers()){
                        arrOffers.add(offer.getIdOffer());
                    }
                    allMarkersMap.put(mMarker, arrOffers);
                    // The marker is wrapped as the Picasso target, so the logo is delivered to
                    // this marker. The S3 URL is a template whose {1} becomes "80" and whose {2}
                    // becomes "full".
                    PicassoMarker picassoMarker = new PicassoMarker(mMarker);
                    try {
                        Picasso.with(MainActivity.this)
                                .load(store.getCommerce().getS3LogoURL()
                                        .replace("{1}", "80")
                                        .replace("{2}", "full"))
                                .into(picassoMarker);
                    }catch (Exception ex){
                        // Only exceptions thrown while the request is built reach this branch,
                        // such as replace on a null S3 URL. It then loads the plain logo URL into
                        // the same target instead.
                        Picasso.with(MainActivity.this)
                                .load(store.getCommerce().getLogoURL())
                                .into(picassoMarker);
                    }
                }
            }
        }
    };

    /**
     * Registers this device's push token: it stores the token in the login preferences, then
     * reports it to the wakeup endpoint under the current session token.
     */
    private void sendRegistrationToServer() {

        final String token = FirebaseInstanceId.getInstance().getToken();

        // A null token means the push token is not available yet. In that case nothing is stored
        // or sent on this call.
        if(token != null) {
            Log.d("DevToken", "Token received");
            SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(
                    getResources().getString(R.string.login_shared), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.deviceToken), token);
            // apply() updates the in-memory preferences at once, so the device-token read later in
            // onCreate already sees this value.
            editor.apply();
            WakeUpRequest wakeUpRequest = new WakeUpRequest();
            wakeUpRequest.setDeviceId(token);

            // The wakeup call is only made with a non-empty session token. Its response and any
            // failure are only logged.
            if(Utils.getInstance().getToken()!=null && !Utils.getInstance().getToken().equals("")) {
                Call<WakeUpResponse> wakeUpResponseCall = RetrofitInvoker.lanvaliaApi.wakeup
                        (Utils.getInstance().getToken(), wakeUpRequest);
                wakeUpResponseCall.enqueue(new Callback<WakeUpResponse>() {
                    @Override
                    public void onResponse(Call<WakeUpResponse> call, Response<WakeUpResponse> response) {
                        Log.d("Wakeup", "Code: " + response.code());
                    }

                    @Override
                    public void onFailure(Call<WakeUpResponse> call, Throwable t) {
                        Log.d("Wakeup", "Error: " + t.getLocalizedMessage());
                    }
                });
            }
        }
    }

    /**
     * Sets up layout, services and drawers in a fixed order. Views are looked up before setDrawers
     * uses them, and the API client is built before onStart connects it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set. finish() inside it does not return from onCreate, so the
        // rest of this method still runs.
        validateLogin();

        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Bluetooth checking and the Locator only happen with a non-empty session token; otherwise
        // locator stays null.
        if(Utils.getInstance().getToken()!=null && !Utils.getInstance().getToken().isEmpty()) {

            /***BLUETOOTH****/
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                // Device does not support Bluetooth
                Dialogs.showMessageDialog(this, "Lanvalia",
                        "Este dispositivo no cuenta con soporte para Bluetooth");
            } else if (!mBluetoothAdapter.isEnabled()) {
                // Asks the user to turn Bluetooth on. The answer comes back under
                // REQUEST_ENABLE_BT.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
            /***END BLUETOOTH****/

            locator = new Locator(getApplicationContext());
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mMainContainer = (FrameLayout) findViewById(R.id.main_container);
        // Allocated before any map callback can fill it. drawer, coordinatorLayout and
        // mMainContainer are already found because the listeners set up in setDrawers use them.
        allMarkersMap = new HashMap<>();
        setDrawers(toolbar);

        // The client is built with the location and app-indexing APIs. onStart connects it, onStop
        // disconnects it, and each successful connection opens the home list through onConnected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(AppIndex.API).build();
        }

        mContext = this;
        // Clears the launcher badge count when the screen is created; onResume clears it again.
        ShortcutBadger.removeCount(mContext);

        sendRegistrationToServer();

        notificationsArray = new ArrayList<Notifications>();

        // The "activity" extra names the launching screen. "tutorial" only sets isFromRegister,
        // while "Register" also opens the intro activity on top of this one.
        String previousActivity = getIntent().getStringExtra("activity");
        if(previousActivity!=null){
            if(previousActivity.equalsIgnoreCase("tutorial")) {
                isFromRegister = true;
            }
            if(previousActivity.equalsIgnoreCase("Register")) {
                startDefaultIntro();
            }
        }

        // Opening the left drawer at launch makes onDrawerOpened run checkPermission. This only
        // happens when setDrawers installed its toggle, which requires a non-empty email.
        drawer.openDrawer(Gravity.LEFT);

        final SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences(
                getString(R.string.login_shared), Context.MODE_PRIVATE);
        // idNotification is a pending notification id stored in the login preferences; an empty
        // string means there is none.
        final String idNotification = sharedPreferences.getString("idNotification", "");
        // A tapped notification names its own offer; otherwise the last stored one opens.
        final String idOffer = getIntent().hasExtra("idOffer") ? getIntent().getStringExtra("idOffer") : sharedPreferences.getString("idOffer", "");
        String idOnCloud = sharedPreferences.getString(getString(R.string.deviceToken), "");
        // The server is told the notification succeeded only when an id is pending. The offer
        // detail also opens only from this path, so an offer id without a pending notification id
        // is not opened here.
        if(!idNotification.isEmpty() && idNotification!=null){

            SuccessNotificationRequest successNotificationRequest = new SuccessNotificationRequest();
            successNotificationRequest.setIdOnCloud(idOnCloud);
            Call<ResponseBody> successNotificationCall = RetrofitInvoker.lanvaliaApi.successNotification(
                    Utils.getInstance().getToken(),
                    Long.parseLong(idNotification),
                    successNotificationRequest
            );
            successNotificationCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The stored id is cleared on any HTTP response, error codes included. A
                    // network failure leaves it stored, so a later onCreate sends the
                    // acknowledgement again.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("idNotification", "");
                    editor.apply();

                    if(!idOffer.isEmpty()){
                        // The string id is parsed to int and looked up through getData. That
                        // search opens the detail fragment when it returns at least one offer.
                        openDetailFromIdOffer(Integer.parseInt(idOffer));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Connection.ValidateConnection();
                    Log.d("Fallo","succesNotification");
                }
            });
        }

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // Kept in a field so that startLocation and onDestroy remove and register the same
        // listener instance. A new fix updates both mLastLocation and the Utils copy, while the
        // status callbacks only log.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Called when a new location is found by the network location provider.
                mLastLocation = location;
                Utils.getInstance().setLocation(mLastLocation);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i("LOCATION", "Ubicacion en uso");
            }

            public void onProviderEnabled(String provider) {
                Log.i("LOCATION", "Ubicacion activada");
            }

            public void onProviderDisabled(String provider) {
                Log.i("LOCATION", "Ubicacion desactivada");
            }
        };

        // Either registers location updates or, with neither location permission granted, requests
        // fine location. A grant then calls startLocation again from onRequestPermissionsResult.
        startLocation();

        // Starts the heartbeat service on every onCreate.
        startHeartBeat();
    }

    /**
     * Skips connecting while the detail fragment is in the container. Otherwise onConnected would
     * replace the detail with the home list whenever the app returns to the foreground.
     */
    @Override
    protected void onStart() {
        Log.d("onStart","inicia la aplicacion - ramiro");

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (!(f instanceof OfertaDetailsFragment)) {
            mGoogleApiClient.connect();
        }
        super.onStart();

        // This view action is started here, and onStop ends an identical action.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse(getString(R.string.urlForIndexing))
        );
        AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);

        final SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.login_shared), Context.MODE_PRIVATE);
        final String idOnCloud = sharedPreferences.getString(getString(R.string.deviceToken), "");
        final String token = Utils.getInstance().getToken();
        final String user = sharedPreferences.getString(getString(R.string.saved_user), "");
        final String password = sharedPreferences.getString(getString(R.string.saved_password), "");
        //wake up
        if(!user.isEmpty() && !password.isEmpty()){
            // WakeUp is built for its effect and not kept. It only runs when a user name and
            // password are saved.
            new WakeUp(token, idOnCloud, this);
        }
    }

    /**
     * Each time the screen resumes, the badge count and every notification this app has posted are
     * cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // ---- INICIO LIMPIAR NOTIFICACION TODO LO DE ABAJO

        // borrar notificaciones de la barra de android
        ShortcutBadger.removeCount(mContext);

        // borrar notificaciones de los extras
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification posted by this app, including the one
        // showNotification posts under id 1.
        nMgr.cancelAll();

        // --- FIN LIMPIAR NOTIFICACION
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (!(f instanceof OfertaDetailsFragment)) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse(getString(R.string.urlForIndexing))
        );
        AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
    }

    @Override
    protected void onDestroy() {
        // The updates registered by startLocation end with this activity.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /**
     * Inflates the menu and wires the search view. A submitted query searches all offers, and
     * closing the search returns to the current category.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_hint));

        //búsqueda cuando el usuario presiona la x y se cierra la búsqueda
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            // Closing the search reopens the current category from Utils with an empty search
            // text. Returning false keeps the SearchView's own close handling.
            @Override
            public boolean onClose() {
                openOffers(Utils.getInstance().getCurrentCategory(), "");
                return false;
            }
        });

        //búsqueda cuando el usuario presiona la lupita del teclado
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A submitted query opens a new list under category 0 with the text. setQuery with
            // false keeps the text shown without submitting it again, and clearFocus drops focus
            // so the keyboard closes.
            @Override
            public boolean onQueryTextSubmit(String query) {
                openOffers(0, query);
                searchView.setQuery(query, false);
                searchView.clearFocus();
                return false;
            }

            // Returning false on each keystroke means no live filtering; only a submit searches.
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });

        return true;
    }

    /**
     * Only the filter item is handled here; it opens the right category drawer. Every other item
     * goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int id = item.getItemId();

        if (R.id.filter == id) {
            // Set before the drawer opens so that onDrawerSlide shifts the content to the left for
            // the right drawer.
            isFromRightMenu = true;
            drawer.openDrawer(Gravity.RIGHT);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Shows the detail fragment for a chosen offer. The fragment gets no arguments; getData stores
     * the offer with Utils.setCurrentOffer before calling this.
     */
    @Override
    public void onOfferSelected(Offer offer) {
        // These two fixed ids never open a detail.
        if(offer.getIdOffer()!=31416L && offer.getIdOffer()!=31417L) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            OfertaDetailsFragment detailsFragment = OfertaDetailsFragment.newInstance();
            transaction.replace(R.id.main_container, detailsFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Runs on each successful client connection. It pushes the current location, which may still
     * be null, into Utils and opens the home category list with both swipe directions and
     * TYPE_ALL.
     */
    @Override
    public void onConnected(Bundle bundle) {
        getCurrentLocation();
        openOffers(Utils.getInstance().getHomeCategory(), ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, TYPE_ALL);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Marks the clicked category, closes the right drawer and opens that category's list with
     * right-only swiping.
     */
    AdapterView.OnItemClickListener rightMenuOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            rightMenuAdapter.setSelectedItem(position);
            rightMenuAdapter.setSelectedItem(position);
            rightMenuAdapter.notifyDataSetChanged();
            closeDrawer(Gravity.RIGHT);
            openOffers(categories.get(position).getIdCategory().intValue(), ItemTouchHelper.RIGHT, TYPE_ALL);
        }
    };

    /**
     * After the default back handling pops the container's back stack, the left-menu highlight
     * returns to selectedItem, the entry saved when the map was opened.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftMenuAdapter.setSelectedItem(selectedItem);
        leftMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the answer to the location-permission request. A grant re-registers location
     * updates, and the container is refreshed afterwards whatever the answer was.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        // Takes the fused provider's last known location right after the grant, so
                        // a map zoom can start before the network provider reports.
                        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if(mLastLocation != null) {
                        }
                        // The updates that onCreate could not register without the permission.
                        startLocation();
                    }
                }
                break;
            }
        }

        // Posted so that it runs after this callback returns. It runs for any request code and
        // whether or not permission was granted: a map in the container is zoomed, and any other
        // fragment is replaced by the home list.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (f instanceof SupportMapFragment) {
                zoomMapToLocation();
            } else {
                openOffers(Utils.getInstance().getHomeCategory(), ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, TYPE_ALL);
                }
            }
        });
    }

    /**
     * Keeps the map for the later calls and pushes the current location into Utils. It then either
     * requests permission or, when permission is already granted, turns on the my-location layer
     * and zooms.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mGoogleMap = googleMap;
        getCurrentLocation();

        // Check for permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The rationale snackbar stays until the user taps OK, which sends the same request.
            // Its result reaches onRequestPermissionsResult, and because the map is in the
            // container, that method zooms it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Snackbar sb = Snackbar.make(coordinatorLayout, R.string.permission_location_rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                            }
                        });
                sb.setActionTextColor(Color.WHITE);
                sb.show();

            } else {
                // Request the permission. The result will be received in onRequestPermissionResult().
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);
            }

        } else {
            // Permission already granted. Enable the my location button.
            mGoogleMap.setMyLocationEnabled(true);
            // Centres on the last fix and loads nearby stores. Without a fix it shows an error
            // dialog.
            zoomMapToLocation();
        }
    }

    /**
     * Looks up the offer ids stored for the tapped marker and opens a list under category 0
     * limited to those offers.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        List<Long> _offers = allMarkersMap.get(marker);
        Log.d("Click on map marker", marker.getTitle());
        openOffers(0, _offers);
    }

    /**
     * Builds a Location at the camera's centre and compares it with the last device fix.
     * distanceTo returns metres, so panning 3 km away fetches stores around the new centre and
     * panning 1.5 km does not. The device fix, not the previous search centre, is the reference
     * point.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Location newLocation = new Location("newLocation");
        newLocation.setLatitude(cameraPosition.target.latitude);
        newLocation.setLongitude(cameraPosition.target.longitude);
        if(newLocation.distanceTo(mLastLocation)>2000){
            getNearOffers(newLocation);
        }
    }

    /**
     * Opens an offer's detail by id through the search in getData.
     */
    private void openDetailFromIdOffer(int idOffer) {
        getData(idOffer);
    }

    /**
     * Redirects to the splash screen and finishes only when the session token is an empty string;
     * a null token does not redirect.
     */
    private void validateLogin(){
        String token = Utils.getInstance().getToken();
        if(token != null && token.isEmpty()) {
            Intent i = new Intent(this, SplashScreenActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Posts a single notification that reopens this activity. FLAG_ACTIVITY_SINGLE_TOP reuses the
     * instance when it is already on top.
     */
    public void showNotification(String title, String body){
        // The fixed id makes each new notification replace the previous one.
        int notificationId = 1;

        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_UPDATE_CURRENT lets an existing PendingIntent with request code 0 take this
        // intent's contents instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{notifyIntent}, PendingIntent.FLAG_UPDATE_CURRENT);

        // The text quotes both arguments; title "Shop" with body "2x1" reads "Shop" tiene para ti
        // la oferta "2x1".
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("\"" + title +"\" tiene para ti la oferta \"" + body +"\"")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        // Adds the default sound to whatever defaults the builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);

    }

    /**
     * Starts the intro on top of this activity without finishing it, so back returns here.
     */
    public void startDefaultIntro(){
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);

    }

    /**
     * Opens the list for the offers stored on a map marker, under the given category index.
     */
    private void openOffers(int categoryIndex,  List<Long> offers){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        offersFragment = OffersFragment.newInstance(categoryIndex, mLastLocation);
        offersFragment.loading = true;
        offersFragment.offerFromMap = offers;
        // A map-marker list swipes only to the right, like a text search.
        offersFragment.swipeDirs = ItemTouchHelper.RIGHT;
        transaction.replace(R.id.main_container, offersFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Requests statistics from a fixed start to today, formatted yyyy-MM-dd. When the commerce
     * count exceeds 500, it shows the statistics dialog at most once per seven days. Otherwise it
     * only refreshes the "showStatistics" time stamp on the same schedule.
     */
    private void showStatistics(){
        Date actualDate = new Date();
        SimpleDateFormat sdfr = new SimpleDateFormat("yyyy-MM-dd");
        StatisticsRequest statisticsRequest = new StatisticsRequest();
        statisticsRequest.setFrom("2016-07-24");
        statisticsRequest.setTo(sdfr.format(actualDate));

        final Call<StatisticsResponse> statisticsResponseCall =
                RetrofitInvoker.lanvaliaApi.getStatistics(
                Utils.getInstance().getToken(),
                statisticsRequest);
        statisticsResponseCall.enqueue(new Callback<StatisticsResponse>() {
            @Override
            public void onResponse(Call<StatisticsResponse> call, Response<StatisticsResponse> response) {
                // Any exception in this handler is dropped, such as a null body after an HTTP
                // error or a count that does not parse. In that case no dialog appears and the
                // stamp is unchanged.
                try {
                    //number of commerces
                    if (Integer.parseInt(response.body().getCommerceCount().getCount())> 500) {
                        //time valid statistics
                        SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(
                                getResources().getString(R.string.login_shared), Context.MODE_PRIVATE);
                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        SharedPreferences.Editor editor = sharedPref.edit();
                        Calendar cal = Calendar.getInstance();

                        // With a stamp present, the dialog shows and the stamp moves to now only
                        // when at least seven whole days have passed. A stamp 8 days old passes;
                        // one 6 days and 23 hours old gives 6 and does nothing.
                        if (!"".equals(sharedPref.getString("showStatistics", "")) && sharedPref.getString("showStatistics", "") != null) {
                            try {
                                Calendar old = Calendar.getInstance();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                old.setTime(sdf.parse(sharedPref.getString("showStatistics", "2000/01/01 00:00:00")));

                                long diff = cal.getTimeInMillis() - old.getTimeInMillis();
                                // Integer division truncates the elapsed milliseconds to whole
                                // days of 86,400,000 ms each.
                                long diffDays = diff / (24 * 60 * 60 * 1000);

                                //7 days
                                if(diffDays>=7){
                                    StatisticsDialog statisticsDialog = new StatisticsDialog();
                                    statisticsDialog.showDialog(getSupportFragmentManager());
                                    editor.putString("showStatistics", dateFormat.format(cal.getTime()));
                                    editor.apply();
                                }

                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }

                        } else{
                            // With no stamp yet, the first qualifying response stamps now and
                            // shows the dialog immediately.
                            editor.putString("showStatistics", dateFormat.format(cal.getTime()));
                            editor.apply();

                            StatisticsDialog statisticsDialog = new StatisticsDialog();
                            statisticsDialog.showDialog(getSupportFragmentManager());
                        }
                    }else{
                        //time valid statistics
                        SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(
                                getResources().getString(R.string.login_shared), Context.MODE_PRIVATE);
                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        SharedPreferences.Editor editor = sharedPref.edit();
                        Calendar cal = Calendar.getInstance();

                        // At 500 commerces or fewer, the same seven-day stamp is kept without a
                        // dialog. This holds off further statistics requests from onDrawerClosed
                        // for another week.
                        if (!"".equals(sharedPref.getString("showStatistics", "")) && sharedPref.getString("showStatistics", "") != null) {
                            try {
                                Calendar old = Calendar.getInstance();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                old.setTime(sdf.parse(sharedPref.getString("showStatistics", "2000/01/01 00:00:00")));

                                long diff = cal.getTimeInMillis() - old.getTimeInMillis();
                                long diffDays = diff / (24 * 60 * 60 * 1000);

                                //7 days
                                if(diffDays>=7){
                                    editor.putString("showStatistics", dateFormat.format(cal.getTime()));
                                    editor.apply();
                                }

                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }

                        } else{
                            editor.putString("showStatistics", dateFormat.format(cal.getTime()));
                            editor.apply();
                        }
                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onFailure(Call<StatisticsResponse> call, Throwable t) {
                Connection.ValidateConnection();
                Log.d("Statistics","Fallo");
            }
        });
    }

    /**
     * Everything here, including the drawer toggle, both menus and the category load, only happens
     * when Utils has a non-empty email. Otherwise no drawer listener or menu adapter is set.
     */
    private void setDrawers(final Toolbar toolbar){
        String USERNAME = Utils.getInstance().getEmail();
        Log.i("USERNAME", String.valueOf(USERNAME.isEmpty()));
        if(!Utils.getInstance().getEmail().isEmpty()) {

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                // Runs when either drawer closes. It first decides whether to request statistics,
                // then offers the app update when the stored flag is set.
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);

                    if (!isFromRegister && !isLogout) {
                        //time valid statistics
                        SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(
                                getResources().getString(R.string.login_shared), Context.MODE_PRIVATE);
                        Calendar cal = Calendar.getInstance();

                        // Requests statistics when there is no stamp or the stamp is at least
                        // seven days old. Example: stamp 10 days old and 800 commerces gives a
                        // request, then the dialog and a new stamp, so the next close sends
                        // nothing.
                        if (!"".equals(sharedPref.getString("showStatistics", "")) && sharedPref.getString("showStatistics", "") != null) {
                            try {
                                Calendar old = Calendar.getInstance();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                old.setTime(sdf.parse(sharedPref.getString("showStatistics", "2000/01/01 00:00:00")));

                                long diff = cal.getTimeInMillis() - old.getTimeInMillis();
                                long diffDays = diff / (24 * 60 * 60 * 1000);

                                //7 days
                                if(diffDays>=7){
                                    showStatistics();
                                }

                            } catch (ParseException ex) {
                                ex.printStackTrace();
                            }

                        }else{
                            showStatistics();
                        }
                    }

                    //minor version
                    SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(
                            getResources().getString(R.string.login_shared), Context.MODE_PRIVATE);
                    boolean MinorVersion = sharedPref.getBoolean("MinorVersion", false);
                    // Set elsewhere. When true, every drawer close offers the update, anchored on
                    // the coordinator layout (there may be no focused view).
                    if(MinorVersion){
                        // LENGTH_LONG with an OK action that opens the app's store listing.
                        Snackbar snackbar2 =
                                Snackbar.make(coordinatorLayout, "Existe una nueva versi\u00f3n de esta aplicaci\u00f3n, \u00a1desc\u00e1rgala!", Snackbar.LENGTH_LONG)
                                        .setAction(R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                final String appPackageName = getPackageName();
                                                // Tries the market: scheme first. If no app handles
                                                // it, startActivity throws ActivityNotFoundException
                                                // and the store's web page opens instead.
                                                try {
                                                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (ActivityNotFoundException anfe) {
                                                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                                            Uri
                                                                    .parse("https://play.google.com/store/apps/details?id="+appPackageName)));
                                                }

                                            }
                                        });
                        snackbar2.setActionTextColor(Color.WHITE);
                        snackbar2.show();
                    }

                }

                // Each time a drawer finishes opening, location permission is checked again and
                // the right-menu flag is cleared.
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    checkPermission();
                    isFromRightMenu = false;
                }

                // Moves the content and toolbar with the drawer by slideOffset times the drawer
                // width. A 300 px left drawer at half open shifts them +150 px, and in right-menu
                // mode -150 px. Bringing the drawer to the front keeps it above the shifted
                // content.
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);

                    if (!isFromRightMenu) {
                        mMainContainer.setTranslationX(slideOffset * drawerView.getWidth());
                        toolbar.setTranslationX(slideOffset * drawerView.getWidth());
                        drawer.bringChildToFront(drawerView);
                        drawer.requestLayout();
                    } else {
                        mMainContainer.setTranslationX(-slideOffset * drawerView.getWidth());
                        toolbar.setTranslationX(-slideOffset * drawerView.getWidth());
                        drawer.bringChildToFront(drawerView);
                        drawer.requestLayout();
                    }

                }
            };

            // A transparent scrim leaves the content undimmed, since it slides aside instead.
            drawer.setScrimColor(getResources().getColor(R.color.transparent));
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            leftMenu = (ListView) findViewById(R.id.left_drawer);
            rightMenu = (ListView) findViewById(R.id.right_drawer);

            // Titles come from resources, and the icons are matched to them by index in the
            // adapter.
            final String[] titles = getResources().getStringArray(R.array.menu_items);

            final Integer[] leftIcons = new Integer[]{
                    R.drawable.home_icon,
                    R.drawable.cerca_icon,
                    R.drawable.favorites_icon,
                    R.drawable.tutorial_icon,
                    R.drawable.contact_icon,
                    R.drawable.salir_icon,
                    R.drawable.lanvalia_menu
            };

            leftMenuAdapter = new LeftMenuAdapter(this, titles, leftIcons);
            leftMenu.setAdapter(leftMenuAdapter);
            // The home entry starts highlighted.
            leftMenuAdapter.setSelectedItem(0);

            leftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each position starts one action. A position without a case, such as 6, only
                    // updates the highlight and closes the drawer below.
                    switch (position) {
                        case 0:
                            openOffers(Utils.getInstance().getHomeCategory(), ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, TYPE_HOME);
                            break;
                        case 1:
                            // The previous highlight is saved before the new one is set after the
                            // switch, so back from the map restores it.
                            selectedItem = leftMenuAdapter.getSelectedItem();
                            openMapWithOffers();
                            break;
                        case 2:
                            // Saved offers use a fixed category value, left-only swiping and
                            // TYPE_SAVED.
                            openOffers(-1500, ItemTouchHelper.LEFT, TYPE_SAVED);
                            break;
                        case 3:
                            startDefaultIntro();
                            break;
                        case 4:
                            contacto();
                            break;
                        case 5:
                            logout();
                            break;

                        case 7: //terminos y condiciones
                            TerminosDialog terminosDialog = new TerminosDialog();
                            terminosDialog.showDialog(getSupportFragmentManager());
                            break;
                    }
                    // Runs after every case, logout included, so the drawer closes after finish()
                    // was called. That close reaches onDrawerClosed with isLogout set.
                    leftMenuAdapter.setSelectedItem(position);
                    leftMenuAdapter.notifyDataSetChanged();
                    closeDrawer(Gravity.LEFT);
                }
            });

            // Loads cached top-level categories, meaning rows with no parent, ordered by name.
            categories = ((AppInit) getApplication()).getDaoSession().getCategoryDao().queryBuilder()
                    .where(CategoryDao.Properties.IdParentCategory.isNull())
                    .orderAsc(CategoryDao.Properties.Name)
                    .list();
            // An empty cache triggers a server fetch, and the right menu is built only in a
            // successful response. In the meantime rightMenuAdapter stays unset and the menu has
            // no adapter.
            if (categories.size() == 0) {
                Call<List<Category>> categoriesCall = RetrofitInvoker.lanvaliaApi.getCategories(Utils.getInstance().getToken());
                categoriesCall.enqueue(new Callback<List<Category>>() {
                    @Override
                    public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                        if (response.isSuccessful()) {
                            MainActivity.this.categories = response.body();
                            // A pseudo-category with id 0 is put first so that position 0 of the
                            // right menu lists all offers.
                            Category verTodo  = new Category();
                            verTodo.setIconUnicode("f009");
                            verTodo.setName(" Ver todo");
                            verTodo.setIdCategory(0L);
                            categories.add(0,verTodo);

                            rightMenuAdapter = new RightMenuAdapter(MainActivity.this, categories);
                            rightMenu.setAdapter(rightMenuAdapter);
                            rightMenu.setOnItemClickListener(rightMenuOnClick);
                            final List<Category> allCategories = new ArrayList<>();
                            for (Category category : MainActivity.this.categories) {
                                allCategories.add(category);
                                if (category.getCategories() != null) {
                                    for (Category subcategory : category.getCategories()) {
                                        Category item = new Category();
                                        item.setIdCategory(subcategory.getIdCategory());
                                        item.setName(subcategory.getName());
                                        item.setIdParentCategory(category.getIdCategory());
                                        allCategories.add(item);
                                    }
                                }
                            }
                            ((AppInit) getApplication()).getDaoSession()
                                    .getCategoryDao().insertOrReplaceInTx(allCategories);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Category>> call, Throwable t) {
                        Connection.ValidateConnection();
                    }
                });
            } else {
                // Cached categories build the menu straight away, without the inserted first
                // entry.
                rightMenuAdapter = new RightMenuAdapter(this, categories);
                rightMenu.setAdapter(rightMenuAdapter);
                rightMenu.setOnItemClickListener(rightMenuOnClick);
            }
        }
    }

    /**
     * Clears the saved session, tells the server, then leaves for the welcome screen.
     */
    private void logout(){

        // The session token is read before the preferences are cleared, so the server logout
        // names this session.
        final String deviceToken = Utils.getInstance().getToken();
        SharedPreferences sharedPref = MainActivity.this.getSharedPreferences(
                getResources().getString(R.string.login_shared), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.saved_user), "");
        editor.putString(getString(R.string.saved_password), "");
        editor.putString(getString(R.string.token), "");
        editor.putString("showStatistics", "");
        editor.putString(getString(R.string.deviceToken), "");
        editor.apply();
        // Read by onDrawerClosed when the left drawer closes after this item, so no statistics
        // request goes out during logout.
        isLogout = true;

        // Sends the session token from Utils, not the device token.
        final Call<ResponseBody> out = RetrofitInvoker.lanvaliaApi.out(deviceToken);
        // Only a failure is handled, through the connection check; the response is ignored.
        out.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Connection.ValidateConnection();
            }
        });

        // The welcome screen replaces this activity; finish() removes it from the task.
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Puts a new map fragment in the container and on the back stack. getMapAsync leads to
     * onMapReady once the map is usable.
     */
    private void openMapWithOffers(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        mapFragment.getMapAsync(this);
        transaction.replace(R.id.main_container, mapFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void contacto(){
        // ACTION_SENDTO with a URI built from the scheme and address resources, wrapped in a
        // chooser so the user picks the mail app.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(getString(R.string.mailto),getString(R.string.lanvalia_email), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
    }

    private void closeDrawer(int gravity){
        drawer.closeDrawer(gravity);
    }

    /**
     * Only copies mLastLocation, which may be null, into Utils; it asks no provider for a fix.
     */
    private void getCurrentLocation(){
        Utils.getInstance().setLocation(mLastLocation);
    }

    /**
     * Requests fine location when neither fine nor coarse location is granted; otherwise it
     * registers network-provider updates. Exceptions such as a SecurityException or a missing
     * provider are logged.
     */
    private void startLocation() {

        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);
            } else {
                // Removing first keeps a single registration when this runs both from onCreate and
                // after a permission grant. The arguments give a 1 ms minimum interval and no
                // minimum distance.
                locationManager.removeUpdates(locationListener);
                locationManager.requestLocationUpdates(
                        // using no min time or min distance so we get current location.
                        // Use larger values to save power
                        LocationManager.NETWORK_PROVIDER, 1, 0, locationListener);
            }
        } catch (Exception ex) {
            Log.d("TAG", ex.getMessage());
        }
    }

    /**
     * Needs mGoogleMap, which is set in onMapReady. It clears markers and their offer ids, zooms
     * to level 15 on the last fix, attaches the info-window and camera listeners, and then fetches
     * nearby stores around that fix.
     */
    private void zoomMapToLocation(){

        if (mLastLocation != null) {
            allMarkersMap.clear();
            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
            mGoogleMap.clear();
            mGoogleMap.setOnInfoWindowClickListener(MainActivity.this);
            mGoogleMap.setOnCameraChangeListener(this);
            getNearOffers(mLastLocation);

        } else {
            Dialogs.showMessageDialog(MainActivity.this,
                    getResources().getString(R.string.lanvalia),
                    getResources().getString(R.string.location_error));
        }
    }

    /**
     * Searches stores around the given point with a fixed radius, 20 rows and a fixed country id.
     * A successful response replaces storesArray and signals the handler to add markers;
     * unsuccessful responses are ignored.
     */
    private void getNearOffers(final Location location) {

        com.lanvalia.shopter.dto.Location location1 = new com.lanvalia.shopter.dto.Location();
        location1.setLatitude(location.getLatitude());
        location1.setLongitude(location.getLongitude());

        OfferSearchContext offerSearchContext = new OfferSearchContext();
        offerSearchContext.setLocation(location1);
        offerSearchContext.setRadio(2);

        OfferSearch offerSearch = new OfferSearch();
        offerSearch.setRows(20);
        State state = new State();
        Country country = new Country();
        country.setIdCountry(141);

        state.setCountry(country);
        offerSearch.setState(state);

        OfferSearchRequest searchResquest = new OfferSearchRequest();
        searchResquest.setContext(offerSearchContext);
        searchResquest.setSearch(offerSearch);

        final Call<List<Store>> nearOffers =    RetrofitInvoker.lanvaliaApi.getNearOffers(
                                                        Utils.getInstance().getToken(),
                                                        searchResquest
                                                );

        final View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNearOffers(location);
            }
        };


        nearOffers.enqueue(new Callback<List<Store>>() {
            @Override
            public void onResponse(Call<List<Store>> call, Response<List<Store>> response) {
                // Only the message matters; message 0 carries no data, and the handler reads
                // storesArray.
                if (response.isSuccessful()) {
                    MainActivity.this.storesArray = response.body();
                    handler.sendEmptyMessage(0); // llenar sucursales
                }
            }

            @Override
            public void onFailure(Call<List<Store>> call, Throwable t) {
                Connection.ValidateConnection();
                Log.w("NEAR_OFFERS", "Error getting near offers. ", t);
            }
        });
    }

    /**
     * Runs on each drawer open. It shows a rationale snackbar when Android asks for one and
     * otherwise requests fine location directly. It does nothing when permission is already
     * granted.
     */
    private void checkPermission(){
        // Check for permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted. If it's not the first request, show a rationale.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Snackbar sb = Snackbar.make(coordinatorLayout, R.string.permission_location_rationale, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                            }
                        });
                sb.setActionTextColor(Color.WHITE);
                sb.show();
            } else {
                // Request the permission. The result will be received in onRequestPermissionResult().
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);

            }
        }
    }

    /**
     * Looks up one offer by id: page 1, up to 25 rows, the device location only when known, and a
     * fixed country id. The first result becomes the current offer and is opened.
     */
    private void getData(int idOffer) {
        try{
        OfferSearchContext offerSearchContext = new OfferSearchContext();
        if (mLastLocation != null) {
            com.lanvalia.shopter.dto.Location location1 = new com.lanvalia.shopter.dto.Location();
            location1.setLatitude(mLastLocation.getLatitude());
            location1.setLongitude(mLastLocation.getLongitude());
            offerSearchContext.setLocation(location1);
        }

        OfferSearch offerSearch = new OfferSearch();
        offerSearch.setPage(1);
        offerSearch.setRows(25);

        List<Integer> offersIds = new ArrayList<Integer>();
        offersIds.add(idOffer);
        offerSearch.setOffers(offersIds);

        State state = new State();
        Country country = new Country();
        country.setIdCountry(141);

        state.setCountry(country);
        offerSearch.setState(state);

        OfferSearchRequest searchResquest = new OfferSearchRequest();
        searchResquest.setContext(offerSearchContext);
        searchResquest.setSearch(offerSearch);

            Call<List<Offer>> offersCall =
                RetrofitInvoker.lanvaliaApi.getOffers(
                    Utils.getInstance().getToken(),
                    searchResquest
                );
        offersCall.enqueue(new Callback<List<Offer>>() {
            @Override
            public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {
                // An empty or missing body leaves the screen unchanged.
                if (response.body() != null && response.body().size() > 0) {
                    final Offer offer = response.body().get(0);
                    // Posted to a Handler on the callback's thread, so the fragment change and
                    // drawer close run in a later loop pass. Storing the current offer happens
                    // before onOfferSelected replaces the container.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Utils.getInstance().setCurrentOffer(offer);
                            onOfferSelected(offer);
                            drawer.closeDrawers();
                        }
                    });
                 }
            }

            @Override
            public void onFailure(Call<List<Offer>> call, Throwable t) {
                Connection.ValidateConnection();
            }
        });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * startService on a running service delivers another start request to it rather than creating
     * a second instance.
     */
    private void startHeartBeat(){
        //INICIAR SERVICIO HEARTBEAT
        Intent intentHeartBeat = new Intent(getApplicationContext(), HeartBeatServices.class);
        startService(intentHeartBeat);
    }

    /**
     * Opens a category list with the given swipe directions and type. Any exception from building
     * or committing the transaction is printed and the container is left as it was.
     */
    private void openOffers(int categoryIndex, int swipeDirs, int type){
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            offersFragment = OffersFragment.newInstance(categoryIndex, mLastLocation);
            offersFragment.loading = true;
            offersFragment.type = type;
            offersFragment.swipeDirs = swipeDirs;
            transaction.replace(R.id.main_container, offersFragment);
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets this run after the state is saved, for example from
            // onConnected or the posted permission result, without throwing.
            transaction.commitAllowingStateLoss();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Opens a search list. The text goes to the fragment, swiping is right-only, and the
     * transaction is committed with commit().
     */
    private void openOffers(int categoryIndex, String searchText){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        offersFragment = OffersFragment.newInstance(categoryIndex, mLastLocation);
        offersFragment.loading = true;
        offersFragment.searchText = searchText;
        offersFragment.swipeDirs = ItemTouchHelper.RIGHT;
        transaction.replace(R.id.main_container, offersFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
