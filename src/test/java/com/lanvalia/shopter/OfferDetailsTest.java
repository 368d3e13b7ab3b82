/*
 * Opens offers from the signed-in home list and checks the details screen: its slider, its texts
 * and the paged store list. It also covers the store dialog's call, mail, web and map actions,
 * taking an offer as a text code or a barcode, web offers, star ratings kept locally and sent, and
 * the report form. Most tests set main first, because open, take, back and dialog all read that
 * field. open scrolls and lays out the home list to find a row by title and returns the details
 * view, which dialog, message, text and stores then read. The last test checks
 * SucursalDetailsDialog.formatSchedule and OfferRateDbHelper on their own.
 */
package com.lanvalia.shopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.lanvalia.adplus.imageslider.SliderLayout;
import com.lanvalia.shopter.Database.OfferRateDbHelper;
import com.lanvalia.shopter.Dialogs.OfferTakenDialog;
import com.lanvalia.shopter.Dialogs.ReportDialog;
import com.lanvalia.shopter.Dialogs.SucursalDetailsDialog;
import com.lanvalia.shopter.Network.requests.OfferRatingRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class OfferDetailsTest extends AppTest {

    /**
     * The signed-in user's address, which the backend uses as the key for its viewed, taken and
     * ratings records.
     */
    private static final String ANA = "ana.lopez@example.com";
    /**
     * Assigned at the start of each test; the helpers below read it.
     */
    private MainActivity main;

    @Test
    public void detailsShowTheOfferAndItsStores() throws Exception {
        signIn(ANA, "Secreta2016");
        // The activity is built by hand so its controller is kept for the pause and resume below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        main = startMain(controller);
        View details = open("Tacos al pastor 2x1");
        // Opening the details records a view of offer 1 for this user.
        assertTrue(backend.viewed.get(ANA).contains(1L));
        // The slider's first child is its ViewPager, which holds three slides.
        ViewPager pager = (ViewPager) ((SliderLayout) details.findViewById(R.id.slider)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // back from another app, the slides are not added again
        controller.pause().resume();
        settle();
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(loaded(details.findViewById(R.id.image_logo)));
        assertEquals("La Esquina del Sabor", text(details, R.id.oferta_title_text));
        assertEquals("Tacos al pastor 2x1", text(details, R.id.offer_title_details));
        assertEquals("Válido de lunes a jueves. No acumulable.", text(details, R.id.condiciones_texto));
        assertEquals("Oferta permanente", text(details, R.id.oferta_temporalidad));
        assertEquals("0.46 km", text(details, R.id.distancia_texto));
        assertEquals("[Centro Histórico, Alameda, Roma]", stores(details).toString());
        // an error answer to "see more" leaves the stores as they are
        String token = Utils.getInstance().getToken().replaceFirst("^Bearer ", "");
        Utils.getInstance().setToken("caducado");
        // var_mas asks for more stores; with the rejected token the list stays as it was.
        details.findViewById(R.id.var_mas).performClick();
        settle();
        assertEquals("[Centro Histórico, Alameda, Roma]", stores(details).toString());
        Utils.getInstance().setToken(token);
        details.findViewById(R.id.var_mas).performClick();
        settle();
        // With a valid token one more store, Condesa, is appended and the button is hidden.
        assertEquals("[Centro Histórico, Alameda, Roma, Condesa]", stores(details).toString());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.var_mas).getVisibility());
    }

    @Test
    public void storeDialogCallsMailsBrowsesAndOpensTheStoreMap() throws Exception {
        // Offer 1's first store has a phone, a mail address and a map but no site, so world is
        // disabled. The web offer's first store does have a site.
        main = signedInMain();
        View details = open("Tacos al pastor 2x1");
        store(details, 0).performClick();
        settle();
        View dialog = dialog(SucursalDetailsDialog.class).getView();
        assertEquals("Av. 5 de Mayo 32 Centro Cuauhtémoc Ciudad de México CP 06000", text(dialog, R.id.domicilio_text));
        // Each line holds days and then hours from formatSchedule, and ends with a space and a
        // newline.
        assertEquals("L,Ma,Mi,J,V de: 08:00 a: 22:00 \nS,D de: 09:00 a: 23:00 \n", text(dialog, R.id.horarios_apertura_text));
        dialog.findViewById(R.id.telephone).performClick();
        assertEquals("tel:5555123401", shadowOf(main).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.mail).performClick();
        // Mail goes through a chooser, so the mailto target is read from its EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("centro@esquina.example.com", mail.getData().getSchemeSpecificPart());
        assertTrue(!dialog.findViewById(R.id.world).isEnabled());
        dialog.findViewById(R.id.mostrar_mapa_button).performClick();
        SucursalMapActivity map = (SucursalMapActivity) next(main);
        // The map activity uses a framework MapFragment; the callback collects its GoogleMap into
        // this list.
        final List<GoogleMap> maps = new ArrayList<>();
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                maps.add(googleMap);
            }
        });
        settle();
        Marker marker = maps.get(0).getMarkers().get(0);
        assertEquals("Centro Histórico", marker.getTitle());
        assertEquals(19.4335, marker.getPosition().latitude, 1e-4);
        assertEquals(-99.1375, marker.getPosition().longitude, 1e-4);
        dialog.findViewById(R.id.close).performClick();
        // Returns to the home list so the web offer can be opened.
        back();
        store(open("Boletos 2x1 en línea"), 0).performClick();
        settle();
        dialog(SucursalDetailsDialog.class).getView().findViewById(R.id.world).performClick();
        assertEquals("http://www.example.com/cineclick", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Offer 1 shows a text code with no barcode, and a second take of it is refused. Offer 2 shows
     * the code under a barcode image fetched from /barbecue, and offer 3 shows only a barcode 120
     * px wide.
     */
    @Test
    public void takeShowsTheCodeByTypeAndRefusesASecondTake() throws Exception {
        main = signedInMain();
        View taken = take(open("Tacos al pastor 2x1"));
        assertEquals(backend.taken.get(ANA).get(1L), text(taken, R.id.offer_code));
        assertEquals(View.GONE, taken.findViewById(R.id.img_barcode).getVisibility());
        dialog(OfferTakenDialog.class).dismiss();
        // The details view stays in main_container after the dialog is dismissed, so taking again
        // from there brings up the already-taken alert.
        take(main.findViewById(R.id.main_container));
        assertEquals(main.getString(R.string.offer_already_taken), message());
        back();
        taken = take(open("Café de olla con concha por $35"));
        String code = backend.taken.get(ANA).get(2L);
        assertEquals(code, text(taken, R.id.offer_codebar_text));
        // The barcode image is requested from /barbecue with the code as data and a height of 120.
        assertTrue(backend.requests.stream().anyMatch(r -> r.path().startsWith("/barbecue?data=" + code + "&height=120")));
        assertNotNull(loaded(taken.findViewById(R.id.img_barcode)));
        dialog(OfferTakenDialog.class).dismiss();
        back();
        taken = take(open("15% en comida corrida"));
        assertEquals(120, ((BitmapDrawable) ((ImageView) taken.findViewById(R.id.img_barcode)).getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, taken.findViewById(R.id.offer_code).getVisibility());
        // Offer 3's stored code has the form OFERTA:3: followed by more text.
        assertTrue(backend.taken.get(ANA).get(3L).startsWith("OFERTA:3:"));
    }

    @Test
    public void webOfferOpensItsSite() throws Exception {
        main = signedInMain();
        View details = open("Boletos 2x1 en línea");
        // Web offers show "Oferta web" in place of a distance, and taking one opens its URL
        // instead of a code dialog.
        assertEquals("Oferta web", text(details, R.id.distancia_texto));
        details.findViewById(R.id.tomar_oferta_button).performClick();
        settle();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.example.com/cineclick/2x1", site.getDataString());
    }

    @Test
    public void ratingIsKeptSentAndShownOnReopening() throws Exception {
        main = signedInMain();
        View details = open("Tacos al pastor 2x1");
        // Two taps are made: the later choice, 4, replaces the first and is what the server, the
        // local table and the reopened screen all show.
        details.findViewById(R.id.star2).performClick();
        settle();
        details.findViewById(R.id.star4).performClick();
        settle();
        assertEquals(4, stars(details));
        assertEquals(Integer.valueOf(4), backend.ratings.get(ANA).get(1L));
        assertEquals(Integer.valueOf(4), new OfferRateDbHelper(app).getRating(1).getScore());
        back();
        assertEquals(4, stars(open("Tacos al pastor 2x1")));
    }

    @Test
    public void reportChecksTheFormAndSendsTheReport() throws Exception {
        main = signedInMain();
        open("Tacos al pastor 2x1").findViewById(R.id.btn_report).performClick();
        settle();
        View report = dialog(ReportDialog.class).getView();
        // With no reason chosen, the form alerts and sends nothing.
        report.findViewById(R.id.btn_report_offer).performClick();
        assertEquals("Debes seleccionar un paquete", message());
        ((Spinner) report.findViewById(R.id.report_reason)).setSelection(2);
        // A reason is chosen at spinner position 2 but there is no comment yet, which gives
        // another alert.
        report.findViewById(R.id.btn_report_offer).performClick();
        assertEquals("El comentario no puede estar vacío", message());
        assertTrue(backend.reports.isEmpty());
        ((TextView) report.findViewById(R.id.txt_comment)).setText("El precio es otro");
        report.findViewById(R.id.btn_report_offer).performClick();
        settle();
        assertEquals("Oferta reportada correctamente", message());
        // The reason goes out as 2, the spinner position chosen.
        assertEquals("2", backend.reports.get(0).get("idReportReason").getAsString());
        assertEquals("El precio es otro", backend.reports.get(0).get("note").getAsString());
        assertEquals(1L, backend.reports.get(0).get("idOffer").getAsLong());
    }

    @Test
    public void scheduleTextAndLocalRatingRow() {
        SucursalDetailsDialog dialog = new SucursalDetailsDialog();
        assertEquals("L,Ma,Mi,J,V,S,D", dialog.formatSchedule("LMIJVSD"));
        assertEquals("Ma,Mi", dialog.formatSchedule("MI"));
        assertEquals("", dialog.formatSchedule(""));
        OfferRateDbHelper db = new OfferRateDbHelper(app);
        // An offer with no stored rating yields null.
        assertNull(db.getRating(5));
        db.addRating(new OfferRatingRequest(5L, 2, 0d, 0d));
        // updateRating returns the number of rows changed, 1, and the table still holds a single
        // row.
        assertEquals(1, db.updateRating(new OfferRatingRequest(5L, 5, 0d, 0d)));
        assertEquals(Integer.valueOf(5), db.getRating(5).getScore());
        assertEquals(1L, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), OfferRateDbHelper.TABLE_RATINGS));
    }

    /** Taps the home list's row of the offer with this title and returns the details shown. */
    private View open(String title) {
        // Positions 0 to count − 2 are tried, so the last adapter item is never examined.
        RecyclerView list = main.findViewById(R.id.offer_list);
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            list.scrollToPosition(i);
            // Scrolling plus a 320 × 470 measure and layout pass make the list bind a holder for
            // position i; without layout, findViewHolderForAdapterPosition has nothing to return.
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 470);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(text(row, R.id.offer_description))) {
                row.performClick();
                settle();
                // The tapped row's details fragment now fills main_container.
                return main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
            }
        }
        // No row carried this title.
        throw new AssertionError("no row " + title);
    }

    /**
     * Taps the take button and returns the OfferTakenDialog's view, or null when no such dialog is
     * present.
     */
    private View take(View details) {
        details.findViewById(R.id.tomar_oferta_button).performClick();
        settle();
        DialogFragment taken = dialog(OfferTakenDialog.class);
        return taken == null ? null : taken.getView();
    }

    private void back() {
        main.onBackPressed();
        settle();
    }

    /**
     * Returns the last fragment of this type in the manager, or null if there is none.
     */
    private <T extends DialogFragment> T dialog(Class<T> type) {
        T found = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    /** The image Picasso put into the view; time runs on, since Picasso hands results over in 200 ms batches. */
    private static Drawable loaded(ImageView view) throws InterruptedException {
        // Up to 40 rounds of a 50 ms real sleep plus 250 ms of looper time, 2 s and 10 s in all.
        // Returns null if no image arrived.
        for (int i = 0; i < 40 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return view.getDrawable();
    }

    /**
     * Returns the message of the most recent AlertDialog, or null if none has been shown.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Returns the child's text, or null when no view has that id.
     */
    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Returns the index-th store button in lista_sucursales.
     */
    private static View store(View details, int index) {
        return ((LinearLayout) details.findViewById(R.id.lista_sucursales)).getChildAt(index);
    }

    /** Store names of the store buttons ("commerce store\ndistance"), in order. */
    private static List<String> stores(View details) {
        List<String> names = new ArrayList<>();
        LinearLayout list = details.findViewById(R.id.lista_sucursales);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Keeps the first line and cuts the 21-character commerce prefix, so "La Esquina del
            // Sabor Centro Histórico" gives "Centro Histórico". This works only for that
            // commerce's stores.
            names.add(((TextView) list.getChildAt(i)).getText().toString().split("\n")[0].substring("La Esquina del Sabor ".length()));
        }
        return names;
    }

    /**
     * Counts the stars whose drawable was created from yellow_star.
     */
    private static int stars(View details) {
        int yellow = 0;
        for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) {
            if (shadowOf(((ImageView) details.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.yellow_star) {
                yellow++;
            }
        }
        return yellow;
    }
}
