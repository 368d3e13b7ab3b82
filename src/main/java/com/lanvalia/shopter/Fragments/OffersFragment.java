/*
 * Shows a paged, swipeable list of offers fetched from the server, and records which offers the
 * user has seen. onCreateView builds the RecyclerView, attaches the swipe and gap-painting
 * helpers, starts a two-second timer and asks for the first page through getData. A scroll
 * listener asks for the next page when the last row comes into view. getData builds a search
 * request from the category, location, search text and page, and appends the answer to the shared
 * offersList; when the request carries at most one category it also fetches home offers plus two
 * arrow rows. Swipes delete, save or unsave offers on the server and then drop the row, and the
 * timer stores the rows visible since its last tick in a local database.
 */
package com.lanvalia.shopter.Fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lanvalia.shopter.Adapters.MyOfferRecyclerViewAdapter;
import com.lanvalia.shopter.AppInit;
import com.lanvalia.shopter.Dialogs.Dialogs;
import com.lanvalia.shopter.Dialogs.NoSavedOffersDialog;
import com.lanvalia.shopter.Network.RetrofitInvoker;
import com.lanvalia.shopter.Network.requests.OfferFavoritesRequest;
import com.lanvalia.shopter.Network.requests.OfferSearch;
import com.lanvalia.shopter.Network.requests.OfferSearchContext;
import com.lanvalia.shopter.Network.requests.OfferSearchRequest;
import com.lanvalia.shopter.Network.requests.OfferViewedRequest;
import com.lanvalia.shopter.Network.requests.OffersShowRequest;
import com.lanvalia.shopter.R;
import com.lanvalia.shopter.Utils;
import com.lanvalia.shopter.dao.CategoryDao;
import com.lanvalia.shopter.dao.DaoMaster;
import com.lanvalia.shopter.dao.DaoSession;
import com.lanvalia.shopter.dto.Category;
import com.lanvalia.shopter.dto.Country;
import com.lanvalia.shopter.dto.Offer;
import com.lanvalia.shopter.dto.OfferDeleteRequest;
import com.lanvalia.shopter.dto.State;
import com.lanvalia.shopter.utils.Connection;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The host activity must implement OnOfferSelectedListener, since onAttach casts the context to
 * it.
 */
public class OffersFragment extends Fragment {


    /**
     * True while the server may have more pages; it is set from whether the last getData answer
     * held any offers. The scroll listener pages only while it is true, and a left swipe on a type
     * 2 list unsaves only while it is true.
     */
    public boolean loading = true;
    /**
     * Scroll metrics refreshed on each downward scroll: the number of child views laid out, the
     * adapter item count and the index of the first visible row.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Swipe callback built by setUpItemTouchHelper and attached to mRecyclerView there.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback;

    private static final String LOG_TAG = OffersFragment.class.getSimpleName();
    private static final String CATEGORY = "category";
    private static final String LOCATION ="location";
    /**
     * When non-empty, these ids are sent as the search's offer list in every request, each
     * narrowed to an int.
     */
    public List<Long> offerFromMap;

    /**
     * The host activity, cast in onAttach; selectOffer forwards the chosen offer to it.
     */
    OnOfferSelectedListener mOfferSelectedCallback;

    /**
     * Category read from the arguments. The value -1500 lists saved offers, a positive value
     * searches that category plus its children, and 0 sends no category list. Values from -99 to
     * -1 are replaced by 0 after the first non-empty answer. Any negative value also hides offers
     * marked deleted and is passed to the adapter as a flag.
     */
    private int mCategory;
    /**
     * Device location from the arguments; when it is null, requests send latitude and longitude 0.
     */
    private Location mLocation;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyOfferRecyclerViewAdapter mAdapter;

    private Context context;
    private Timer timer;

    /**
     * Rows shown by the adapter and shared by every callback: getData and getHome append to it,
     * swipes remove from it, and the timer reads it. It survives view recreation because
     * onCreateView only creates it when it is null.
     */
    private List<Offer> offersList;
    /**
     * One list reused by both createRequestOffers overloads. It is cleared and refilled for each
     * request whose category is not 0 or -1500, and that same list object is handed to the search.
     */
    private List<Category> categories;

    /**
     * 1-based page sent with every request. It is raised before each scroll-triggered load and
     * lowered again only when that load fails.
     */
    private int mCurrentPage = 1;

    /**
     * True from a scroll-triggered page request until its answer, so the page is asked once.
     */
    private boolean pageRequested;

    /**
     * Top row at the last timer tick that stored views; a tick whose top row equals it stores
     * nothing. It starts at 1, so a first tick whose top row is 1 is skipped.
     */
    private int hFrom = 1;

    /**
     * Set by callers, and decides what a left swipe does: 2 unsaves the offer, 0 or 1 deletes it,
     * and any other value does nothing. In a type 2 list a successful save or unsave also removes
     * the row.
     */
    public int type;
    /**
     * Sent as the search value with every request, and may be null.
     */
    public String searchText;
    /**
     * First visible row, shared by all instances because it is static. It is updated on every
     * scroll and read by the timer to choose which rows count as shown.
     */
    public static int CURRENT_TOP = 0;
    /**
     * Vertical delta of the last scroll event; positive means the list moved toward later rows.
     */
    public static int DY = 0;
    /**
     * Swipe directions given to the ItemTouchHelper. It is read once, when the view is built, and
     * null is treated as 0, which allows no swipe.
     */
    public Integer swipeDirs;


    public interface OnOfferSelectedListener{
        void onOfferSelected(Offer selectedOffer);
    }

    /**
     * Adapter refreshes from the network callbacks go through this handler. It is built without a
     * Looper argument, so it uses the looper of the thread that creates the fragment. Any
     * exception thrown by notifyDataSetChanged is only printed.
     */
    Handler handler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            try{
                mAdapter.notifyDataSetChanged();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    public OffersFragment() {
    }

    /**
     * Besides filling the Bundle, it stores the category as the current one in Utils before the
     * fragment is attached. The Bundle keeps the category and location when the fragment is
     * recreated.
     */
    public static OffersFragment newInstance(int category, Location location) {
        OffersFragment fragment = new OffersFragment();
        Utils.getInstance().setCurrentCategory(category);

        Bundle args = new Bundle();
        args.putInt(CATEGORY, category);
        args.putParcelable(LOCATION, location);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the timer's database helper and the swipe drawables, both of which run outside
        // the lifecycle callbacks.
        context = getActivity();

        if (getArguments() != null) {
            mCategory = getArguments().getInt(CATEGORY);
            mLocation = getArguments().getParcelable(LOCATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated root is the SwipeRefreshLayout itself. It is disabled below, so
        // pull-to-refresh never starts, and getData only calls setRefreshing(false).
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_offer, container, false);

        mRecyclerView = (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.offer_list);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // La lista solo se crea si aún no existe, para conservar las ofertas ya cargadas
        if (offersList == null) {
            offersList = new ArrayList<>();
        }

        mSwipeRefreshLayout.setEnabled(false);

        // The last argument tells the adapter whether the category is negative.
        mAdapter = new MyOfferRecyclerViewAdapter(getActivity(), offersList, OffersFragment.this, (mCategory < 0) );

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setHasFixedSize(true);

        // Both helpers need mRecyclerView to be set. The swipe helper reads swipeDirs now, so a
        // later change to swipeDirs only applies when the view is built again.
        setUpItemTouchHelper();
        setUpAnimationDecoratorHelper();

        categories = new ArrayList<>();
        timer = new Timer();
        TimerShowed timerShowed  = new TimerShowed();
        // Runs TimerShowed at once and then every 2000 ms on the Timer's own thread, until
        // onDestroyView cancels it.
        timer.scheduleAtFixedRate(timerShowed, 0, 2000);



        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls, with a positive dy, can trigger a page load.
                DY = dy;
                if(dy > 0) {

                    // Example: with 6 rows laid out, 19 as the first visible position and 25 items
                    // loaded, 6 + 19 = 25 >= 25, so the next page is requested.
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if(pastVisiblesItems != CURRENT_TOP) {
                        CURRENT_TOP = pastVisiblesItems;
                        Log.i(LOG_TAG, "New current top " + CURRENT_TOP);
                    }


                    // pageRequested stops repeated requests while scrolling continues before the
                    // answer arrives, and loading stops paging once a page comes back empty.
                    if (loading && !pageRequested) {
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount ) {
                            // Llegó al final
                            mCurrentPage++;
                            pageRequested = true;
                            getData();
                        }
                    }

                }
                else{
                    // An upward or zero scroll only tracks the top row for the timer.
                    CURRENT_TOP = mLayoutManager.findFirstVisibleItemPosition();
                }
            }
        });

        try{

            // Only a view with an empty list fetches. A recreated view keeps the rows already in
            // offersList without asking again.
            if (offersList.size() == 0) {
                getData();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return mSwipeRefreshLayout;

    }

    @Override
    public void onDestroyView() {
        // onCreateView schedules a new timer when the list is shown again.
        timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnOfferSelectedListener.
        mOfferSelectedCallback = (OnOfferSelectedListener) context;
    }

    /**
     * The progress view comes from the adapter and may be null, in which case nothing changes.
     */
    private void showProgreesView(int showOrGone) {
        if (mAdapter.getProgressView() != null) {
            mAdapter.getProgressView().setVisibility(showOrGone);
        }
    }



    /**
     * Sends one page request and appends its answer to offersList. The saved list (-1500) uses the
     * favorites endpoint, and every other category uses the search endpoint. Any exception while
     * building or sending is printed, and the progress view stays visible in that case.
     */
    private void getData() {
        try {
            showProgreesView(View.VISIBLE);

            Call<List<Offer>> offersCall;

            //Si mCategory es -1500 trae todas las ofertas guardadas.
            if(mCategory == -1500)
                offersCall = RetrofitInvoker.lanvaliaApi.getFavoritesOffers(Utils.getInstance().getToken(), createRequestOffers());
            else
            {
                // This request is only built to count its categories; the call below builds its
                // own request from the same fields.
                OfferSearchRequest offerSearchRequest = createRequestOffers(mCategory);
                if(offerSearchRequest.getSearch().getCategories() != null && offerSearchRequest.getSearch().getCategories().size() <= 1){
                    // Example: a negative category such as -1 leaves an empty category list, size
                    // 0, so home offers are fetched too. A positive category with two children
                    // sends three ids, so home offers are skipped.
                    new getHomeAsync().execute(0);
                }
                offersCall = RetrofitInvoker.lanvaliaApi.getOffers(Utils.getInstance().getToken(), createRequestOffers());
            }

            offersCall.enqueue(new retrofit2.Callback<List<Offer>>() {
                @Override
                public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {

                    Log.i("GETDATA CATEGORY", String.valueOf(mCategory));
                    // The page flag is cleared for any answer, successful or not, so the next
                    // scroll may ask again.
                    pageRequested = false;
                    showProgreesView(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    showProgreesView(View.GONE);
                    if (response.isSuccessful()) {
                        List<Offer> offers = response.body();

                        // An empty page ends paging: later scrolls stop calling getData until
                        // loading becomes true again.
                        loading = offers.size() > 0 ? true : false;

                        if (loading) {
                            // For categories from -99 to -1, the first non-empty answer switches
                            // to category 0 and requests again at the same page, so the general
                            // list follows. For exactly -1 this answer's own offers are cleared,
                            // so none of them are added. Since mCategory is already 0 when the
                            // loop below runs, the deleted filter does not apply to this answer.
                            if(mCategory < 0  && mCategory > -100){

                                if(mCategory == -1){
                                    offers.clear();
                                }

                                mCategory = 0;
                                getData();
                            }
                        }
                        else {
                            // Messages appear only for an empty first page while the list is still
                            // shown. Later empty pages stop paging without a message.
                            if(mCategory == -1500 && mCurrentPage == 1 && getActivity() != null){

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NoSavedOffersDialog dialog = new NoSavedOffersDialog();
                                        dialog.showDialog(getFragmentManager());
                                    }
                                });

                            }
                            else if (mCurrentPage == 1 && mCategory > -1 && getActivity() != null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Snackbar.make(mRecyclerView,"No existen resultados", Snackbar.LENGTH_LONG).show();
                                    }
                                });

                            }
                        }

                        // Rows go to the end of offersList in the order the server sent them.
                        for (Offer offer : offers) {
                            if (mCategory < 0) {

                                // With a negative category, offers whose deleted field is null or
                                // 0 are kept, and any other value is dropped.
                                if (offer.getDeleted() == null || offer.getDeleted() == 0) {

                                    offersList.add(offer);
                                }
                            }
                            else {
                                offersList.add(offer);
                            }
                        }

                        // The refresh goes through the handler, so the adapter is notified on the
                        // handler's thread rather than inside this callback.
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFailure(Call<List<Offer>> call, Throwable t) {
                    // A scroll page that failed is asked again on the next scroll.
                    if (pageRequested) {
                        // Example: scrolling raised the page from 2 to 3. A failure sets it back
                        // to 2, so the next scroll raises it to 3 and asks again.
                        mCurrentPage--;
                        pageRequested = false;
                    }
                    try {
                        // Only requests started by a scroll roll the page back. The first-page
                        // fetch and the category 0 follow-up keep their page on failure.
                        showProgreesView(View.GONE);

                    } catch (Exception ex) {
                        Log.d(LOG_TAG, "Fallo el mensaje para avisar que no cargaron las ofertas");

                    }
                }
            });
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Asks the home endpoint with a request whose category comes from the argument, and appends
     * its offers plus two arrow rows to offersList. Called with 0, the request carries no category
     * list. An empty answer adds nothing, not even the arrows.
     */
    private void getHome(int from){
        // The list's category when asked: a negative one is set to 0 by getData's answer, which
        // may come first.
        final int category = mCategory;
        Call<List<Offer>> homeCall = RetrofitInvoker.lanvaliaApi.getHome(Utils.getInstance().getToken(), createRequestOffers(from));
        homeCall.enqueue(new retrofit2.Callback<List<Offer>>() {
            @Override
            public void onResponse(Call<List<Offer>> call, Response<List<Offer>> response) {

                if (response.isSuccessful()) {
                    List<Offer> offers = response.body();
                    if(offers.size()>0){

                        //A continuación se agregan dos items más en la lista para las flechas
                        Offer flechaArriba = new Offer();
                        // The arrow rows use ids 31416 and 31417. The swipe handler, the swipe
                        // drawing and the timer all check these ids, so these rows are never
                        // swiped, drawn displaced or stored as seen.
                        flechaArriba.setIdOffer(31416L);
                        flechaArriba.setDescription("Arriba encontrarás ofertas especiales para ti. Recuerda calificarlas para que recibas promociones de tu interés");
                        Offer flechaAbajo = new Offer();
                        flechaAbajo.setIdOffer(31417L);
                        flechaAbajo.setDescription("Abajo podrás ver todas las ofertas disponibles empezando por las más cercanas a tu ubicación actual");

                        offers.add(flechaArriba);
                        offers.add(flechaAbajo);

                        for (Offer offer : offers) {
                            // Under a negative category, only rows with no deleted mark are kept,
                            // and each kept row is typed "home". Under other categories every row
                            // is added without a type.
                            if (category < 0) {

                                if (offer.getDeleted() == null || offer.getDeleted() == 0) {
                                    offer.setType("home");
                                    offersList.add(offer);
                                }
                            }
                            else {
                                offersList.add(offer);
                            }
                        }
                        // The rows may come after the offers page was drawn.
                        handler.sendEmptyMessage(0);

                    }
                }

            }

            @Override
            public void onFailure(Call<List<Offer>> call, Throwable t) {

                // A failure only checks the connection; offersList is left unchanged.
                Connection.ValidateConnection();
            }
        });
    }

    /**
     * Runs getHome off the main thread. getHome only enqueues the call, so the offers arrive later
     * through the Retrofit callback, not inside doInBackground.
     */
    class getHomeAsync extends AsyncTask<Integer, Void, Void>{

        @Override
        protected Void doInBackground(Integer... integers) {
            getHome(integers[0]);
            return null;
        }
    }

    /**
     * Builds the request from the current state: the location or 0,0, page mCurrentPage with 25
     * rows, the search text, the ids from offerFromMap, a fixed country id of 141, and a category
     * list when the category is not 0 or -1500. A positive category sends its child categories
     * sorted by name, then itself. Another negative category sends an empty list.
     */
    private OfferSearchRequest createRequestOffers() {

        OfferSearchContext offerSearchContext = new OfferSearchContext();

        if (mLocation != null) {
            com.lanvalia.shopter.dto.Location location = new com.lanvalia.shopter.dto.Location();
            location.setLatitude(mLocation.getLatitude());
            location.setLongitude(mLocation.getLongitude());

            offerSearchContext.setLocation(location);
        }
        else {
            com.lanvalia.shopter.dto.Location location = new com.lanvalia.shopter.dto.Location();
            location.setLatitude(0);
            location.setLongitude(0);

            offerSearchContext.setLocation(location);
        }

        OfferSearch offerSearch = new OfferSearch();
        offerSearch.setPage(mCurrentPage);
        offerSearch.setRows(25);
        offerSearch.setValue(searchText);

        // Each Long id is narrowed with intValue, and the list is attached only when it holds at
        // least one id.
        List<Integer> offersIds = new ArrayList<Integer>();

        if(offerFromMap != null && offerFromMap.size() >0 ){
            for (Long item: offerFromMap) {
                offersIds.add(item.intValue());
            }
        }

        if(offersIds.size() > 0)
            offerSearch.setOffers(offersIds);


        State state = new State();
        Country country = new Country();
        country.setIdCountry(141);

        state.setCountry(country);
        offerSearch.setState(state);

        // Example: category 7 with two child categories gives three entries, the children ordered
        // by name and then 7 last.
        if (mCategory != 0 && mCategory != -1500) {
            categories.clear();
            if(mCategory > 0){
                // Reads the child categories from the local database through the application's DAO
                // session. It needs the fragment to be attached, because it goes through
                // getActivity().
                List<Category> temp =((AppInit) getActivity().getApplication()).getDaoSession().getCategoryDao().queryBuilder()
                        .where(CategoryDao.Properties.IdParentCategory.eq(mCategory))
                        .orderAsc(CategoryDao.Properties.Name).list();

                if(temp.size() > 0){
                    for(Category category: temp){
                        Category item = new Category();
                        item.setIdCategory(category.getIdCategory());
                        categories.add(item);
                    }
                }

                Category category = new Category();
                category.setIdCategory((long)mCategory);
                categories.add(category);


            }

            offerSearch.setCategories(categories);
        }

        OfferSearchRequest searchResquest = new OfferSearchRequest();
        searchResquest.setContext(offerSearchContext);
        searchResquest.setSearch(offerSearch);

        // Logs the whole request as JSON on every call.
        Log.i("createRequestOffers",new Gson().toJson(searchResquest));
        return searchResquest;
    }

    /**
     * Builds the same request shape as the no-argument overload, but nCategory decides whether a
     * category list is sent and which id ends it, and nothing is logged. getData uses it to count
     * categories, and getHome uses it with its own argument.
     */
    private OfferSearchRequest createRequestOffers(int nCategory) {

        OfferSearchContext offerSearchContext = new OfferSearchContext();

        if (mLocation != null) {
            com.lanvalia.shopter.dto.Location location = new com.lanvalia.shopter.dto.Location();
            location.setLatitude(mLocation.getLatitude());
            location.setLongitude(mLocation.getLongitude());

            offerSearchContext.setLocation(location);
        }
        else {
            com.lanvalia.shopter.dto.Location location = new com.lanvalia.shopter.dto.Location();
            location.setLatitude(0);
            location.setLongitude(0);

            offerSearchContext.setLocation(location);
        }

        OfferSearch offerSearch = new OfferSearch();
        offerSearch.setPage(mCurrentPage);
        offerSearch.setRows(25);
        offerSearch.setValue(searchText);

        List<Integer> offersIds = new ArrayList<Integer>();

        if(offerFromMap != null && offerFromMap.size() >0 ){
            for (Long item: offerFromMap) {
                offersIds.add(item.intValue());
            }
        }

        if(offersIds.size() > 0)
            offerSearch.setOffers(offersIds);


        State state = new State();
        Country country = new Country();
        country.setIdCountry(141);

        state.setCountry(country);
        offerSearch.setState(state);

        if (nCategory != 0 && nCategory != -1500) {
            categories.clear();
            if(nCategory > 0){
                List<Category> temp =((AppInit) getActivity().getApplication()).getDaoSession().getCategoryDao().queryBuilder()
                        .where(CategoryDao.Properties.IdParentCategory.eq(mCategory))
                        .orderAsc(CategoryDao.Properties.Name).list();

                if(temp.size() > 0){
                    for(Category category: temp){
                        Category item = new Category();
                        item.setIdCategory(category.getIdCategory());
                        categories.add(item);
                    }
                }

                Category category = new Category();
                category.setIdCategory((long)nCategory);
                categories.add(category);


            }

            offerSearch.setCategories(categories);
        }

        OfferSearchRequest searchResquest = new OfferSearchRequest();
        searchResquest.setContext(offerSearchContext);
        searchResquest.setSearch(offerSearch);


        return searchResquest;
    }

    /**
     * Linear search by id that returns the first match, or null when no offer has that id.
     */
    private Offer findOffer(long idOffer, List<Offer> offerArray) {
        for (Offer offer : offerArray) {
            if (offer.getIdOffer() == idOffer)
                return offer;
        }
        return null;
    }

    /**
     * Stores the offer as current in Utils, reports the view to the server without waiting, and
     * passes the offer to the host at once. The server's answer or failure is only logged.
     */
    public void selectOffer(Offer offer) {
        Utils.getInstance().setCurrentOffer(offer);

        OfferViewedRequest offerViewedRequest = new OfferViewedRequest();
        offerViewedRequest.setDate(new Date());

        // Without a device location, latitude and longitude are left unset on the view report.
        if (mLocation != null) {
            offerViewedRequest.setLatitude(mLocation.getLatitude());
            offerViewedRequest.setLongitude(mLocation.getLongitude());
        }

        Call<ResponseBody> offerViewedCall = RetrofitInvoker.lanvaliaApi.viewedOffer(Utils.getInstance().getToken(), offer.getIdOffer(), offerViewedRequest);

        offerViewedCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("Oferta", "Marcada como vista");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Connection.ValidateConnection();
                Log.d("Oferta", "Fallo");
            }
        });

        mOfferSelectedCallback .onOfferSelected(offer);
    }

    /**
     * Replaces every row in place, so the adapter keeps the same list object. It then notifies the
     * adapter directly, so it must be called on the main thread.
     */
    public void updateOffers(List<Offer> offers) {
        offersList.clear();

        offersList.addAll(offers);

        mAdapter.notifyDataSetChanged();

    }

    //ocultar las ofertas

    private void setUpItemTouchHelper() {

         // A null value becomes 0, so the callback below allows no swipe unless callers set
         // directions first.
         swipeDirs = swipeDirs == null ? 0 : swipeDirs;

        // Drag directions are 0, so rows cannot be moved; only the given swipe directions apply.
        simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, swipeDirs) {

            Drawable background, background_left, xMark, leftMark;
            int xMarkMargin;
            boolean initiated;

            // Loads both backgrounds, both icons and the icon margin once, at the first draw,
            // because they need the context.
            private void init() {
                background = ContextCompat.getDrawable(context, R.color.blue_lanvalia);
                background_left = ContextCompat.getDrawable(context,R.color.blue_lanvalia);
                xMark = ContextCompat.getDrawable(context, R.drawable.imgeliminar);
                leftMark=ContextCompat.getDrawable(context,R.drawable.imgguardar);
                xMarkMargin = (int) context.getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                // Dragging is disabled, so no move is ever accepted.
                return false;
            }


            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returns the base directions, swipeDirs, for every row. The arrow rows are
                // excluded in onSwiped and onChildDraw instead.
                viewHolder.getAdapterPosition();

                return super.getSwipeDirs(recyclerView, viewHolder);
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                try{
                    // The arrow rows, and a position equal to the list size, which is past
                    // offersList, are not acted on. Any exception in the handling is logged by the
                    // catch below.
                    int swipedPosition = viewHolder.getAdapterPosition();

                    long offert = offersList.get(viewHolder.getAdapterPosition()).getIdOffer();

                    if(offert != 31416L && offert != 31417L && swipedPosition != offersList.size()){
                        switch (swipeDir){
                            case ItemTouchHelper.LEFT:
                                //borrar las ofertas
                                if (type == 2 && loading){

                                    // Unsaves with action 0. The row is removed only when the
                                    // server accepts, inside offerAsFavorite. notifyDataSetChanged
                                    // redraws the swiped row while the request runs.
                                    offerAsFavorite(offersList.get(swipedPosition).getIdOffer(), 0, swipedPosition);
                                    mAdapter.notifyDataSetChanged();

                                }
                                else if(type == 0 || type == 1){
                                    // The delete request carries the swipe time and the location
                                    // held by Utils.
                                    OfferDeleteRequest deteleRequest = new OfferDeleteRequest();
                                    deteleRequest.setDate(new Date());
                                    deteleRequest.setLatitude(Utils.getInstance().getLocation().getLatitude());
                                    deteleRequest.setLongitude(Utils.getInstance().getLocation().getLongitude());


                                    Call<ResponseBody> deleteOfferCall = RetrofitInvoker.lanvaliaApi.deleteOffer(
                                            Utils.getInstance().getToken(),
                                            offersList.get(swipedPosition).getIdOffer(),
                                            deteleRequest
                                    );

                                    deleteOfferCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            if(response.isSuccessful()){
                                                // Only 200, 202 and 204 remove the row; other
                                                // successful codes change nothing.
                                                switch (response.code()){
                                                    case HttpURLConnection.HTTP_OK:
                                                    case HttpURLConnection.HTTP_ACCEPTED:
                                                    case HttpURLConnection.HTTP_NO_CONTENT:


                                                        try {

                                                            // With a null listener the Snackbar hides the undo
                                                            // action. If the fragment is detached, getString
                                                            // throws, and the catch logs it and leaves the row
                                                            // in place.
                                                            Snackbar.make(mRecyclerView, getString(R.string.offer_deleted), Snackbar.LENGTH_LONG)
                                                                    .setAction(getString(R.string.undo), null)
                                                                    .setActionTextColor(Color.WHITE)
                                                                    .show();
                                                            offersList.remove(swipedPosition);
                                                            mAdapter.notifyItemRemoved(swipedPosition);
                                                            mAdapter.notifyDataSetChanged();

                                                        }catch (Exception ex){
                                                            Log.e("onSwiped",ex.getMessage());
                                                        }

                                                        break;
                                                }
                                            }
                                            else{
                                                //TODO: MOSTRAR UN MENSAJE BREVE
                                                if(getActivity() != null){
                                                    // The dialog is posted to the UI thread, and only
                                                    // while an activity is attached.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Dialogs.showMessageDialog(getActivity(), "Lanvalia", "Error eliminando oferta");
                                                        }
                                                    });

                                                }
                                            }

                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            Connection.ValidateConnection();
                                            Log.d(LOG_TAG, "Error on offer delete", t);
                                            //TODO: MOSTRAR UN MENSAJE BREVE
                                            if(getActivity() != null){
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Dialogs.showMessageDialog(getActivity(), "Lanvalia", "Error eliminando oferta");
                                                    }
                                                });

                                            }
                                        }
                                    });
                                }

                                break;

                            // A right swipe saves the offer with action 1 for every type.
                            case ItemTouchHelper.RIGHT:
                            //Guardar la oferta

                                offerAsFavorite(offersList.get(swipedPosition).getIdOffer(), 1, swipedPosition);
                                mAdapter.notifyDataSetChanged();

                        }
                    }
                }
                catch (Exception ex){
                    Log.e(LOG_TAG, ex.getMessage());
                }

            }

            // Paints both colored backgrounds and both icons under a swiped row, then lets the
            // base class move the row by dX. The arrow rows, the row past offersList and rows
            // without an adapter position skip the base call, so they are never drawn displaced.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {

                try{
                    View itemView = viewHolder.itemView;

                    long offert = offersList.get(viewHolder.getAdapterPosition()).getIdOffer();

                    if(offert != 31416L && offert != 31417L &&
                            viewHolder.getAdapterPosition() != offersList.size()  && viewHolder.getAdapterPosition() != -1){


                        if (!initiated) {
                            init();
                        }

                        // draw right background
                        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());

                        // For a left swipe dX is negative. Example: with a row ending at x 1080
                        // and dX -300, the right background spans x 780 to 1080.
                        background.draw(c);

                        // Ahora par el lado opuesto
                        background_left.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
                        // For a right swipe dX is positive, and the left background runs from the
                        // row's left edge to x equal to dX, for example 0 to 300 when dX is 300.
                        background_left.draw(c);

                        // draw x mark
                        int itemHeight = itemView.getBottom() - itemView.getTop();
                        // The icon's width is used as its height, so both icons are placed as
                        // squares of that size.
                        int intrinsicHeight = xMark.getIntrinsicWidth();
                        // Example: a row 200 pixels tall with a 64-pixel icon puts the icon's top
                        // 68 pixels below the row's top, since (200 - 64) / 2 = 68.
                        int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                        int xMarkBottom = xMarkTop + intrinsicHeight;

                        // The delete icon's right edge sits xMarkMargin inside the row's right
                        // edge, and the save icon mirrors it on the left.
                        xMark.setBounds(itemView.getRight() - xMarkMargin - xMark.getIntrinsicWidth(), itemView.getTop() + (itemHeight - intrinsicHeight) / 2, itemView.getRight() - xMarkMargin, xMarkBottom);

                        // Ahora para el lado izquierdo
                        //Bounds de izquierda de posiciones
                        leftMark.setBounds(itemView.getLeft() + xMarkMargin, itemView.getTop() + ((itemHeight - intrinsicHeight) / 2), (itemView.getLeft() + xMarkMargin + leftMark.getIntrinsicWidth()), xMarkBottom);


                        // Dibuja los iconos de ambos lados
                        leftMark.draw(c);
                        xMark.draw(c);

                        // The base call applies the dX translation that slides the row over the
                        // painted background.
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                }
                catch (Exception ex){
                    Log.e(LOG_TAG, ex.getMessage());
                }


            }
        };
        // A new helper is attached each time the view is built, along with the callback created
        // above.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Sends a save (action 1) or an unsave (action 0) for one offer. On a 200, 202 or 204 answer,
     * a save shows a Snackbar whose undo sends an unsave through this same method. In a type 2
     * list either action removes the row at swipedPosition and fetches again once the list is
     * empty. Other answers show a communication message, and a network failure shows an error
     * dialog.
     */
    private void offerAsFavorite(final long idOffer, final int action, final int swipedPosition ) {
        OfferFavoritesRequest request = new OfferFavoritesRequest();
        request.setDate(new Date());
        request.setFavorite(action);

        try{
            // When Utils has no location, the NullPointerException is caught and 0,0 is sent.
            request.setLongitude(Utils.getInstance().getLocation().getLongitude());
            request.setLatitude(Utils.getInstance().getLocation().getLatitude());
        }
        catch (NullPointerException ex){
            request.setLongitude(0);
            request.setLatitude(0);
        }


        Call<ResponseBody> favoriteOfferCall = RetrofitInvoker.lanvaliaApi.favoriteOffer(
                Utils.getInstance().getToken(),
                idOffer,
                request
        );

        favoriteOfferCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    switch (response.code()){
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_ACCEPTED:
                        case HttpURLConnection.HTTP_NO_CONTENT:
                             try {
                                 if(action == 1){
                                     Snackbar.make(mRecyclerView, getString(R.string.offer_saved), Snackbar.LENGTH_LONG)
                                             .setAction(getString(R.string.undo), new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // Undo sends action 0 for the same offer and
                                                     // position, going through the same answer handling
                                                     // again.
                                                     offerAsFavorite(idOffer,0,swipedPosition);
                                                 }
                                             })
                                             .setActionTextColor(Color.WHITE)
                                             .show();
                                 }

                                 // Only a type 2 list removes the row here; other types keep it
                                 // after a save or unsave.
                                 if (type == 2) {
                                     try {

                                         Snackbar.make(mRecyclerView, getString(R.string.offer_deleted), Snackbar.LENGTH_LONG)
                                                 .setAction(getString(R.string.undo), null)
                                                 .setActionTextColor(Color.WHITE)
                                                 .show();
                                         offersList.remove(swipedPosition);
                                         mAdapter.notifyItemRemoved(swipedPosition);
                                         mAdapter.notifyDataSetChanged();
                                         // Emptying the list triggers a new fetch at the current
                                         // page number.
                                         if (offersList.size() < 1) {
                                             getData();
                                         }

                                     } catch (Exception ex) {
                                         Log.e("offerAsFavorite", ex.getMessage());
                                     }
                                 }
                             }
                             catch (IndexOutOfBoundsException ex){

                            }

                            break;
                    }

                }
                else {
                    // Non-successful HTTP answers keep the row and only show the message; with a
                    // null listener the undo action is hidden.
                    Snackbar.make(mRecyclerView, getString(R.string.comunication_problems), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.undo), null)
                            .setActionTextColor(Color.WHITE)
                            .show();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Connection.ValidateConnection();
                Log.d(LOG_TAG, "Error on offer favorite", t);
                //TODO: MOSTRAR UN MENSAJE BREVE
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Dialogs.showMessageDialog(getActivity(), "Lanvalia", "Error guardando oferta");
                        }
                    });

                }

            }
        });
    }

    /**
     * While the item animator runs, for example after a row is removed, it paints in red the band
     * between rows sliding down and rows sliding up, so the gap left by the removed row is
     * colored.
     */
    private void setUpAnimationDecoratorHelper() {
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // we want to cache this and not allocate anything repeatedly in the onDraw method
            Drawable background;
            boolean initiated;

            private void init() {
                // The red drawable is made once, at the first draw, and reused for every frame.
                background = new ColorDrawable(Color.RED);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time
                    // to reproduce this leave just enough items so the first one and the last one would be just a little off screen
                    // then remove one from the middle

                    // find first child with translationY > 0
                    // and last one with translationY < 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    int right = parent.getWidth();

                    // this we need to find out
                    int top = 0;
                    int bottom = 0;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    // Example: if the last row coming down has its bottom at 400 with translationY
                    // -100, and the first row coming up has its top at 600 with translationY 80,
                    // the band spans 300 to 680.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    background.setBounds(left, top, right, bottom);
                    background.draw(c);

                }
                super.onDraw(c, parent, state);
            }

        });
    }

    /**
     * Builds one view record for each row index from from to to inclusive that exists in
     * offersList. Each record holds the offer id, the device location as strings, the row index,
     * the current page and one timestamp shared by the batch. Indexes at or past the list size are
     * skipped, so to may exceed it.
     */
    private List<OffersShowRequest> getShowed(int from, int to){
        List<OffersShowRequest> offerList;

        offerList = new ArrayList<>();
        Offer offer;
        OffersShowRequest offersShowRequest;

        Date date=new Date();
        // Formats with milliseconds and a numeric zone offset such as -0500.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String dateSting=simpleDateFormat.format(date);
        for(int c = from; c <= to; c++ ){

            try{
                if(c < offersList.size()){
                    offer = offersList.get(c);
                    offersShowRequest = new OffersShowRequest(offer.getIdOffer(),
                            String.valueOf(Utils.getInstance().getLocation().getLatitude()),
                            String.valueOf(Utils.getInstance().getLocation().getLongitude()),
                            c ,
                            this.mCurrentPage,
                            dateSting);

                    offerList.add(offersShowRequest);
                }

            }
            catch (Exception ex){

                // If reading the location throws, the same row is recorded with latitude and
                // longitude 0.
                if(c < offersList.size()) {
                    offer = offersList.get(c);
                    offersShowRequest = new OffersShowRequest(offer.getIdOffer(),
                            String.valueOf(0),
                            String.valueOf(0),
                            c ,
                            this.mCurrentPage,
                            dateSting);

                    offerList.add(offersShowRequest);
                }
            }

        }

        return offerList;
    }

    /**
     * Runs every two seconds on the Timer thread. When there are rows and the top row has changed
     * since the last stored tick, it writes the records for the visible range to the local show
     * table.
     */
    class TimerShowed extends TimerTask {
        @Override
        public void run() {
            int from = CURRENT_TOP;
            // Example: a top row of 10 with 6 children gives rows 10 to 16, seven indexes, because
            // getShowed's range is inclusive.
            int to = CURRENT_TOP + mLayoutManager.getChildCount();

            // Ticks are skipped while the list is empty or the top row has not moved since the
            // last stored tick.
            if (offersList.size() > 0 && from != hFrom) {

                List<OffersShowRequest> offers = getShowed(from, to);

                if(offers.size() > 0){
                    // Opens its own database helper on each tick and closes the database in
                    // finally, separately from the application's DAO session.
                    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "lanvalia-db", null);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    DaoMaster daoMaster = new DaoMaster(db);
                    DaoSession daoSession = daoMaster.newSession();


                    try {
                        for (OffersShowRequest offersShowRequest : offers) {
                            try {
                                long idOffer = offersShowRequest.getIdOffer();

                                if (idOffer != 31416L && idOffer != 31417L) {
                                    // Records are keyed by offer id, so an offer seen again
                                    // replaces its earlier record and only its latest view is
                                    // kept. A failure on one record is logged and the rest are
                                    // still written.
                                    OffersShowRequest offersShow = daoSession.getShowDao().load(idOffer);

                                    if (offersShow == null) {
                                        daoSession.getShowDao().insert(offersShowRequest);
                                    } else {
                                        daoSession.getShowDao().update(offersShowRequest);
                                    }
                                }
                            } catch (Exception ex) {

                                Log.e("INSERT SHOW", ex.getMessage());
                            }
                        }
                    } catch (Exception ex) {

                        Log.e("INSERT SHOW", ex.getMessage());
                    } finally {
                        if (db.isOpen())
                            db.close();
                    }

                }

                // hFrom is updated even when no record was built, so the same top row is not tried
                // again.
                hFrom = from;
            }


        }
    }
}
