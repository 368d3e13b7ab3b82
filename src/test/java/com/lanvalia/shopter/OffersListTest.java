/*
 * Drives MainActivity under Robolectric against the local HTTP Backend and checks the offer
 * screens: the home list with its two arrow rows, the category drawer, text search, saving with
 * undo, hiding, paging, row holder reuse, shown-offer records and the follow-up of a stored
 * notification. Tests act through the drawers, the search view, click helpers and the fragment's
 * own ItemTouchHelper callback. They then check three things: the backend's request log (bodies,
 * count), its per-user state maps, and private fragment fields read by reflection. Rows are read
 * from the RecyclerView children that are laid out, so an assertion only sees what fits on the
 * tall screen.
 */
package com.lanvalia.shopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvalia.shopter.Dialogs.NoSavedOffersDialog;
import com.lanvalia.shopter.Fragments.OfertaDetailsFragment;
import com.lanvalia.shopter.Fragments.OffersFragment;
import com.lanvalia.shopter.Network.requests.OffersShowRequest;
import com.lanvalia.shopter.dto.Category;
import com.lanvalia.shopter.dto.Offer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * The offer lists and the notification follow-up, on a tall screen so a list's
 * home section and the rows after it are on screen together.
 */
@Config(qualifiers = "h2000dp", shadows = OffersListTest.AttachedSpinner.class,
        instrumentedPackages = "com.github.rahatarmanahmed.cpv")
public class OffersListTest extends AppTest {

    /**
     * Key into the backend's per-user maps (viewed, favorites, hidden), which Backend fills under
     * the e-mail of the account the token belongs to.
     */
    private static final String ANA = "ana.lopez@example.com";
    /**
     * Texts of the two arrow rows; tests find the home section through rows(...).indexOf(UP) and
     * expect DOWN at the next position.
     */
    private static final String UP = "Arriba encontrarás ofertas especiales para ti. Recuerda calificarlas para que recibas promociones de tu interés";
    private static final String DOWN = "Abajo podrás ver todas las ofertas disponibles empezando por las más cercanas a tu ubicación actual";

    /**
     * The loader's spinner starts itself whenever it is attached, also while the adapter keeps it
     * GONE; on a phone that is an unseen animation, here it keeps the main looper busy for ever.
     * Attaching starts nothing here; showing and hiding it still does.
     */
    @Implements(CircularProgressView.class)
    public static class AttachedSpinner extends ShadowView {
        @Implementation
        public void startAnimation() {
        }
    }

    @Before
    public void firstRowOnTop() {
        // A static field keeps its value from one test to the next in the same JVM, so every test
        // starts with the first row on top.
        OffersFragment.CURRENT_TOP = 0;
    }

    @Test
    public void homeListShowsHomeOffersArrowsBadgesNextPageAndRecordsShownOffers() throws Exception {
        // Wrapped in a HashSet because Backend later adds to this same set through set(viewed,
        // user), which would throw on the immutable singleton; offer 2 is then answered with
        // viewed 1.
        backend.viewed.put(ANA, new HashSet<>(Collections.singleton(2L)));
        MainActivity main = home();
        assertEquals(1, bodies("/customer/v2/offer/home").size());
        // Rows are only the laid-out children, so this also checks that the arrow rows and the
        // offers after them fit on screen.
        List<String> rows = rows(main);
        int up = rows.indexOf(UP);
        assertEquals(DOWN, rows.get(up + 1));
        assertEquals(new HashSet<>(Arrays.asList("Tacos al pastor 2x1", "30% en chamarras")), badged(main));
        assertTrue(rows.contains("Café de olla con concha por $35"));

        // the arrow rows open nothing
        list(main).findViewHolderForAdapterPosition(up).itemView.performClick();
        settle();
        assertTrue(fragment(main) instanceof OffersFragment);

        // Wall-clock wait: the fragment's java.util.Timer runs on its own thread, not on
        // Robolectric's looper, so only real time lets it write the shown offers into the ShowDao.
        Thread.sleep(2500);
        List<Offer> offers = field(fragment(main), "offersList");
        Set<Long> shown = new HashSet<>();
        for (OffersShowRequest row : ((AppInit) app).getDaoSession().getShowDao().loadAll()) {
            shown.add(row.getIdOffer());
        }
        assertTrue(shown.contains(offers.get(0).getIdOffer()));
        // Swiping the UP row sends no delete for 31416 (see hideAnOfferBySwipingLeft), and neither
        // of these ids may be recorded as shown.
        assertFalse(shown.contains(31416L) || shown.contains(31417L));

        scrollToEnd(main);
        // Reaching the end asks the plain list for page 2; the home list is not paged here.
        assertEquals(2, page(last(bodies("/customer/v2/offer"))));
    }

    @Test
    public void categoriesAreFetchedOnceStoredAndListTheirOffers() throws Exception {
        MainActivity main = signedInMain();
        assertEquals(1, count("GET", "/customer/v1/category"));
        List<Category> stored = ((AppInit) app).getDaoSession().getCategoryDao().loadAll();
        // The stored rows come from the one GET above, so a second fetch would not change this
        // count but would change the count above.
        assertEquals(6, stored.size());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.filter));
        // Without drawing frames the drawer would still be sliding and isDrawerOpen would be
        // false.
        frames(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        pick(main, R.id.right_drawer, "Alimentos y bebidas");
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(new HashSet<>(Arrays.asList("Tacos al pastor 2x1", "Café de olla con concha por $35",
                "15% en comida corrida", "Desayuno buffet $99")), new HashSet<>(rows(main)));
        // Set equality alone would hide a repeated title; the size check makes sure each of the
        // four offers appears once.
        assertEquals(4, rows(main).size());

        // a second start reads the stored categories and asks for none
        MainActivity again = startMain(Robolectric.buildActivity(MainActivity.class));
        assertEquals(1, count("GET", "/customer/v1/category"));
        // The first entry is compared with its leading space, exactly as the drawer adapter
        // returns it.
        assertEquals(Arrays.asList(" Ver todo", "Alimentos y bebidas", "Entretenimiento", "Moda"), names(again));
    }

    @Test
    public void textSearchAndClosingTheSearchReloadsTheCategory() throws Exception {
        MainActivity main = home();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setIconified(false);
        // Backend keeps an offer only if its normalised text contains every word, so "zzz" gives
        // an empty page and the empty-result text.
        search.setQuery("zzz", true);
        settle();
        assertTrue(texts(main.getWindow().getDecorView()).contains("No existen resultados"));

        search.setQuery("tacos", true);
        settle();
        assertEquals("tacos", last(bodies("/customer/v2/offer")).getAsJsonObject("search").get("value").getAsString());
        assertEquals(Collections.singletonList("Tacos al pastor 2x1"), rows(main));

        View close = search.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        // SearchView's close button first clears a non-empty query and only on a second click,
        // with the query empty, closes the search.
        close.performClick();
        close.performClick();
        settle();
        JsonObject reload = last(bodies("/customer/v2/offer")).getAsJsonObject("search");
        // An empty value splits into one empty word, which every offer text contains, so the
        // reload lists all offers again; 9 is how many rows fit.
        assertEquals("", reload.get("value").getAsString());
        assertFalse(reload.has("categories"));
        assertEquals(9, rows(main).size());
    }

    @Test
    public void saveWithUndoThenUnsaveFromTheSavedList() throws Exception {
        MainActivity main = signedInMain();
        // leaving the saved list before its empty answer comes shows nothing
        ListView left = main.findViewById(R.id.left_drawer);
        // Position 2 of the left menu opens the saved list; backing out before its empty answer is
        // settled must not leave the dialog behind.
        left.performItemClick(left.getAdapter().getView(2, null, left), 2, 2);
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        settle();
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NoSavedOffersDialog));

        menu(main, 2);
        // noSaved throws when the dialog is absent, so this line is also the assertion that it
        // appears.
        NoSavedOffersDialog empty = noSaved(main);
        empty.getDialog().findViewById(R.id.close).performClick();
        settle();

        menu(main, 0);
        List<Offer> offers = field(fragment(main), "offersList");
        // Adapter position 1 is taken to match offersList index 1 on this list.
        long id = offers.get(1).getIdOffer();
        String title = offers.get(1).getTitle();
        swipe(main, 1, ItemTouchHelper.RIGHT);
        assertEquals(Collections.singleton(id), backend.favorites.get(ANA));
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.offer_saved)));
        click(main.getWindow().getDecorView(), main.getString(R.string.undo));
        settle();
        // Backend removes a favorite only when the body's favorite is 0, so undo must send
        // favorite 0 for the same offer.
        assertTrue(backend.favorites.get(ANA).isEmpty());
        swipe(main, 1, ItemTouchHelper.RIGHT);
        assertEquals(Collections.singleton(id), backend.favorites.get(ANA));

        menu(main, 2);
        assertEquals(Collections.singletonList(title), rows(main));
        swipe(main, 0, ItemTouchHelper.LEFT);
        assertTrue(backend.favorites.get(ANA).isEmpty());
        // After the last saved offer is unsaved the list is empty and the no-saved dialog is added
        // again.
        assertEquals(Collections.emptyList(), rows(main));
        assertTrue(noSaved(main).isAdded());
    }

    @Test
    public void hideAnOfferBySwipingLeft() throws Exception {
        MainActivity main = home();
        List<Offer> offers = field(fragment(main), "offersList");
        int up = rows(main).indexOf(UP);
        // Arrow rows must allow a left swipe (swipe asserts it) yet send no delete call and stay
        // in place.
        swipe(main, up, ItemTouchHelper.LEFT);
        assertEquals(0, count("PUT", "/customer/v1/offer/31416/delete"));
        assertEquals(UP, rows(main).get(up));

        int position = offers.indexOf(firstWith(offers, "Playeras 2x1"));
        // The same offer can appear more than once in offersList, for example in the home section
        // and in the full list, so the count of copies is compared instead of presence.
        int copies = copies(offers, 5);
        swipe(main, position, ItemTouchHelper.LEFT);
        assertEquals(Collections.singleton(5L), backend.hidden.get(ANA));
        // Only the swiped copy leaves the local list; the other copies stay until the list is
        // reloaded.
        assertEquals(copies - 1, copies(offers, 5));
        assertNotEquals("Playeras 2x1", rows(main).get(position));
        assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.offer_deleted)));

        menu(main, 0);
        // Backend's search skips offers in the user's hidden set, so a fresh list has no copy of
        // offer 5.
        assertEquals(0, copies(field(fragment(main), "offersList"), 5));
    }

    @Test
    public void storedNotificationIsConfirmedAndItsOfferOpens() throws Exception {
        signIn(ANA, "Secreta2016");
        // commit() writes synchronously, so the values are in place before MainActivity starts and
        // reads them.
        app.getSharedPreferences(app.getString(R.string.login_shared), Context.MODE_PRIVATE).edit()
                .putString("idNotification", "77").putString("idOffer", "4").commit();
        MainActivity main = startMain(Robolectric.buildActivity(MainActivity.class));
        assertEquals(1, backend.notifications.size());
        JsonObject confirmed = backend.notifications.get(0);
        // Backend takes idNotification from the request path and copies the rest of the body, so
        // idOnCloud must be sent in the body.
        assertEquals(77, confirmed.get("idNotification").getAsLong());
        assertEquals(app.getSharedPreferences(app.getString(R.string.login_shared), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.deviceToken), null), confirmed.get("idOnCloud").getAsString());
        assertTrue(fragment(main) instanceof OfertaDetailsFragment);
        assertEquals("30% en chamarras", ((TextView) fragment(main).getView().findViewById(R.id.offer_title_details)).getText().toString());

        // confirmed once: the next start sends nothing
        startMain(Robolectric.buildActivity(MainActivity.class));
        assertEquals(1, backend.notifications.size());
    }

    @Test
    public void searchRequestPerCategory() throws Exception {
        MainActivity main = home();
        // A home() start sends two plain-list requests before any user action.
        List<JsonObject> offers = bodies("/customer/v2/offer");
        assertEquals(2, offers.size());
        // The first request carries an empty categories array, while the second and the home
        // request leave the key out.
        assertEquals(Collections.emptyList(), categories(offers.get(0)));
        assertFalse(offers.get(1).getAsJsonObject("search").has("categories"));
        assertFalse(bodies("/customer/v2/offer/home").get(0).getAsJsonObject("search").has("categories"));

        pick(main, R.id.right_drawer, " Ver todo");
        assertFalse(last(bodies("/customer/v2/offer")).getAsJsonObject("search").has("categories"));
        pick(main, R.id.right_drawer, "Alimentos y bebidas");
        // Category ids are sent in this order; Backend adds each one's subcategories on its own
        // side.
        assertEquals(Arrays.asList(12L, 11L, 1L), categories(last(bodies("/customer/v2/offer"))));
        // Picking a category reloads only the plain list, never the home section.
        assertEquals(1, bodies("/customer/v2/offer/home").size());

        menu(main, 2);
        assertFalse(last(bodies("/customer/v1/offer/favorite")).getAsJsonObject("search").has("categories"));
    }

    @Test
    public void pagingStopsAtTheFirstEmptyPage() throws Exception {
        MainActivity main = home();
        // With 25 rows a page, page 2 is empty for this data, so paging must stop after it.
        scrollToEnd(main);
        int sent = bodies("/customer/v2/offer").size();
        assertEquals(2, page(last(bodies("/customer/v2/offer"))));
        list(main).scrollBy(0, -600);
        scrollToEnd(main);
        // Scrolling back up and down again must not ask for page 3 or repeat page 2.
        assertEquals(sent, bodies("/customer/v2/offer").size());
    }

    @Test
    public void aScrollPageIsAskedOnceAndAgainAfterAFailure() throws Exception {
        MainActivity main = home();
        int port = backend.port();
        Backend down = backend;
        // With the server stopped the page-2 request fails to connect.
        down.stop();
        scrollToEnd(main);
        // The new Backend starts with an empty request log and no tokens; copying the tokens keeps
        // the app's token valid instead of 401.
        backend = Backend.start(port, "stubs/backend/data.json");
        backend.tokens.putAll(down.tokens);
        // scrolling on at the end while the page is on its way
        list(main).scrollBy(0, -600);
        list(main).scrollBy(0, 10000);
        list(main).scrollBy(0, -600);
        list(main).scrollBy(0, 10000);
        settle();
        // Exactly one request after the restart: the failed page is asked again once, and the
        // repeated end scrolls while it is pending add none.
        assertEquals(1, bodies("/customer/v2/offer").size());
        assertEquals(2, page(bodies("/customer/v2/offer").get(0)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowHoldersServeAnyRowAgain() throws Exception {
        MainActivity main = home();
        RecyclerView list = list(main);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The last adapter item is the loading row.
        int loader = adapter.getItemCount() - 1;
        // a second loader holder, as a change animation asks for
        adapter.createViewHolder(list, adapter.getItemViewType(loader));
        // A second holder of the loader type is created and bound, which must not throw.
        adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(loader)), loader);

        // an arrow row's holder then shows an offer, with its logo and without the arrow colour
        int up = rows(main).indexOf(UP);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(up));
        adapter.bindViewHolder(holder, up);
        // Rebinding the same holder to up + 2, an offer row since up + 1 is DOWN, must reset the
        // logo and background left by the arrow row.
        adapter.bindViewHolder(holder, up + 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.logo).getVisibility());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) holder.itemView.findViewById(R.id.row_background).getBackground()).getColor());
    }

    @Test
    public void shownOffersAreKeyedByOffer() throws Exception {
        MainActivity main = home();
        List<Offer> offers = field(fragment(main), "offersList");
        RecyclerView list = list(main);
        // Scrolls past the first two laid-out rows so the top position moves away from 0.
        list.scrollBy(0, list.getChildAt(0).getHeight() + list.getChildAt(1).getHeight());
        settle();
        int top = OffersFragment.CURRENT_TOP;
        // to is the last position on screen; the loop below includes it but stops at the list
        // size.
        int to = top + list.getLayoutManager().getChildCount();
        Thread.sleep(2500);
        // an offer listed twice on screen keeps one row, at its later position
        long twice = 0;
        int later = -1;
        for (int i = top; i <= to && i < offers.size(); i++) {
            // Ids from 31416 up are left out, like the arrow rows above. Example: for [A, B, A]
            // from top, i = top+2 finds A among the earlier [A, B], so twice = A and later =
            // top+2.
            if (offers.get(i).getIdOffer() < 31416 && copies(offers.subList(top, i), offers.get(i).getIdOffer()) > 0) {
                twice = offers.get(i).getIdOffer();
                later = i;
            }
        }
        assertNotEquals(-1, later);
        // The ShowDao row is keyed by offer id, so the later on-screen position overwrites the
        // earlier one.
        assertEquals(later, (int) ((AppInit) app).getDaoSession().getShowDao().load(twice).getPosition());

        // leaving the list stops its timer; coming back starts a new one
        Timer timer = field(fragment(main), "timer");
        menu(main, 2);
        try {
            // java.util.Timer throws IllegalStateException on schedule once cancelled, so reaching
            // fail means the timer still runs.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the left list's timer still runs");
        } catch (IllegalStateException stopped) {
            // cancelled
        }
        main.onBackPressed();
        settle();
        // Back on the offers list the fragment holds a different Timer instance.
        assertNotEquals(timer, field(fragment(main), "timer"));
    }

    // ---- helpers

    /** Ana signed in as LoginActivity leaves her (with her home category), the main screen settled. */
    private MainActivity home() throws Exception {
        signIn(ANA, "Secreta2016");
        Utils.getInstance().setHomeCategory(Utils.getInstance().determineHomeCategory(1990, 'F', 9));
        return startMain(Robolectric.buildActivity(MainActivity.class));
    }

    private static Fragment fragment(MainActivity main) {
        // The fragment currently shown in the main container, read again after every change.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.offer_list);
    }

    /** The rows on screen, in order: an offer's title or an arrow row's text. */
    private static List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without this view are skipped; a visible separator marks an arrow row,
            // otherwise the offer title is read from offer_description.
            TextView separator = list.getChildAt(i).findViewById(R.id.offer_text_separator);
            if (separator != null) {
                rows.add(separator.getVisibility() == View.VISIBLE ? separator.getText().toString()
                        : ((TextView) list.getChildAt(i).findViewById(R.id.offer_description)).getText().toString());
            }
        }
        return rows;
    }

    private static Set<String> badged(MainActivity main) {
        Set<String> badged = new HashSet<>();
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Collects the titles of rows whose viewed mark is visible.
            if (row.findViewById(R.id.offer_viewed) != null && row.findViewById(R.id.offer_viewed).getVisibility() == View.VISIBLE) {
                badged.add(((TextView) row.findViewById(R.id.offer_description)).getText().toString());
            }
        }
        return badged;
    }

    /** Draws the screen frame by frame for a second, as a phone does, so a drawer finishes sliding. */
    private void frames(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        // Drawing needs a canvas; the bitmap only receives frames nobody reads.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            decor.draw(canvas);
            // 60 frames of 17 ms advance the looper about 1.02 s, while the draws let DrawerLayout
            // move its slide forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
        settle();
    }

    private void scrollToEnd(MainActivity main) {
        // 10000 px is more than the list's content, so this reaches the last item and can trigger
        // the next page.
        list(main).scrollBy(0, 10000);
        settle();
    }

    /** A swipe through the list's ItemTouchHelper callback, in a direction the row offers. */
    private void swipe(MainActivity main, int position, int direction) throws Exception {
        RecyclerView list = list(main);
        // The position must be laid out, otherwise holder is null.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        ItemTouchHelper.SimpleCallback callback = field(fragment(main), "simpleItemTouchCallback");
        assertTrue((callback.getSwipeDirs(list, holder) & direction) != 0);
        // Calls onSwiped directly, skipping the touch gesture and its animation.
        callback.onSwiped(holder, direction);
        settle();
    }

    private void menu(MainActivity main, int position) {
        ListView menu = main.findViewById(R.id.left_drawer);
        // The item id passed is the position itself.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        settle();
    }

    private void pick(MainActivity main, int drawer, String name) {
        ListView menu = main.findViewById(drawer);
        // The position comes from names(), which reads the right drawer, so callers pass
        // R.id.right_drawer.
        int position = names(main).indexOf(name);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        settle();
    }

    private static List<String> names(MainActivity main) {
        ListView menu = main.findViewById(R.id.right_drawer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each right-drawer item is a Category; names keep adapter order.
            names.add(((Category) menu.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static NoSavedOffersDialog noSaved(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoSavedOffersDialog) {
                return (NoSavedOffersDialog) f;
            }
        }
        // Thrown instead of returning null so a missing dialog fails the test at once.
        throw new AssertionError("no NoSavedOffersDialog");
    }

    private static int copies(List<Offer> offers, long id) {
        int n = 0;
        for (Offer offer : offers) {
            // Counts every offer with the id, not only the first match.
            n += offer.getIdOffer() == id ? 1 : 0;
        }
        return n;
    }

    private static Offer firstWith(List<Offer> offers, String title) {
        for (Offer offer : offers) {
            if (title.equals(offer.getTitle())) {
                return offer;
            }
        }
        // A missing title gives null, and indexOf(null) then gives -1.
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown needs the view and all its ancestors visible, so hidden texts are left out.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void click(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            // Every matching shown TextView is clicked, since the walk goes on through the other
            // children.
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private int count(String method, String path) {
        int n = 0;
        for (backend.Backend.Request request : backend.requests) {
            // Backend logs the path with its query string, so a request with a query does not
            // match a bare path.
            n += request.method().equals(method) && request.path().equals(path) ? 1 : 0;
        }
        return n;
    }

    private List<JsonObject> bodies(String path) {
        List<JsonObject> bodies = new ArrayList<>();
        for (backend.Backend.Request request : backend.requests) {
            if (request.path().equals(path)) {
                // Each matching body must be a JSON object; an empty body parses to JsonNull and
                // getAsJsonObject throws.
                bodies.add(JsonParser.parseString(request.body()).getAsJsonObject());
            }
        }
        return bodies;
    }

    private static JsonObject last(List<JsonObject> bodies) {
        // Throws on an empty list.
        return bodies.get(bodies.size() - 1);
    }

    private static int page(JsonObject body) {
        return body.getAsJsonObject("search").get("page").getAsInt();
    }

    private static List<Long> categories(JsonObject body) {
        List<Long> ids = new ArrayList<>();
        // The body must hold search.categories as objects with idCategory; a missing key fails
        // here.
        for (JsonElement category : body.getAsJsonObject("search").getAsJsonArray("categories")) {
            ids.add(category.getAsJsonObject().get("idCategory").getAsLong());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Only fields declared on the runtime class itself are found, not inherited ones; a wrong
        // T shows up as a ClassCastException at the caller.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
