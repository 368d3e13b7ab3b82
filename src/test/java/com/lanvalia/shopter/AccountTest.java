/*
 * Drives the account screens end to end against the backend that AppTest starts. It covers welcome
 * to sign-in and sign-up, registration codes and field checks, sign-in messages and password
 * reset, completing an incomplete profile, the terms dialog, the device token, the newer-version
 * notice, WakeUp's version check and the home-category bands. Taps that call the network go
 * through send, which waits on the alert dialogs, while local taps use click. Both finish with
 * settle, so replies and started activities are in place before the assertions run.
 */
package com.lanvalia.shopter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanvalia.shopter.Dialogs.TerminosDialog;
import com.lanvalia.shopter.utils.WakeUp;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends AppTest {

    /**
     * Two accounts from the backend data: signing in as the first reaches the main screen, while
     * the second has an incomplete profile.
     */
    private static final String ANA = "ana.lopez@example.com";
    private static final String PEDRO = "pedro.ramirez@example.com";

    @Test
    public void welcomeLeadsToSignInAndSignUp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_login).performClick();
        // next builds the activity the screen started last, so each tap is checked right after it
        // is made.
        assertTrue(next(welcome) instanceof LoginActivity);
        welcome.findViewById(R.id.welcome_register).performClick();
        assertTrue(next(welcome) instanceof RegisterActivity);
    }

    @Test
    public void signUpWithAFreeCodeOpensTheMainScreenAndTheTutorial() {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(form, R.id.email, "nuevo@example.com");
        type(form, R.id.password, "Clave2016");
        type(form, R.id.password_confirmation, "Clave2016");
        birthday(form, 7, 5, 1990);
        pick(form, R.id.gender_spinner, 2);
        pick(form, R.id.state_spinner, 15);
        form.findViewById(R.id.terminos_checkBox).performClick();
        type(form, R.id.code, "ALTA-0001");
        // Drops the intents started so far, so the null check below sees only what the rejected
        // submit started.
        shadowOf(form).clearNextStartedActivities();
        send(form, R.id.register_button);
        // The first code is already used in the backend data, so sign-up stops at this message and
        // starts nothing.
        assertEquals("El código ingresado ya ha sido registrado anteriormente", shownMessage());
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form, R.id.code, "ALTA-0002");
        send(form, R.id.register_button);
        // birthday(form, 7, 5, 1990) picks day 7 and month 5, and the form sends them in
        // year-month-day order.
        assertEquals("1990-05-07", backend.users.get("nuevo@example.com").getAsJsonObject("customer").get("birthday").getAsString());
        // The app stores the token with a Bearer prefix; stripped, it is the key under which the
        // backend recorded the new account.
        assertEquals("nuevo@example.com", backend.tokens.get(Utils.getInstance().getToken().replace("Bearer ", "")));
        Activity main = next(form);
        // Marked as coming from registration; after settle, the main screen goes on to start the
        // intro.
        assertEquals("Register", main.getIntent().getStringExtra("activity"));
        settle();
        Activity intro = next(main);
        // Three taps go through the intro's pages, and the last one starts the main screen again,
        // marked tutorial.
        for (int page = 0; page < 3; page++) {
            click(intro, R.id.intro_next);
        }
        Intent back = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("tutorial", back.getStringExtra("activity"));
    }

    @Test
    public void registerFormChecksRunInOrder() {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(form, R.id.password, "a");
        type(form, R.id.password_confirmation, "b");
        // Each tap fixes only the field the previous message named. This proves the order: empty
        // fields, then password mismatch, then unchecked terms, then email format, then gender.
        // The malformed email is reported only after the passwords match.
        click(form, R.id.register_button);
        assertEquals(app.getString(R.string.register_empty), shownMessage());
        type(form, R.id.email, "no-es-correo");
        click(form, R.id.register_button);
        assertEquals(app.getString(R.string.passwords_not_match), shownMessage());
        type(form, R.id.password_confirmation, "a");
        click(form, R.id.register_button);
        assertEquals(app.getString(R.string.unchecked_terminos), shownMessage());
        form.findViewById(R.id.terminos_checkBox).performClick();
        click(form, R.id.register_button);
        assertEquals(app.getString(R.string.check_email), shownMessage());
        type(form, R.id.email, "bien@example.com");
        click(form, R.id.register_button);
        assertEquals(app.getString(R.string.no_gender), shownMessage());
        // Every check fails before any call, so the backend saw no request.
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void signInWithMessagesAndForgottenPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are caught locally, before any request is made.
        click(login, R.id.login_button);
        assertEquals(app.getString(R.string.login_empty), shownMessage());
        assertTrue(backend.requests.isEmpty());

        type(login, R.id.email, ANA);
        type(login, R.id.password, "Equivocada");
        send(login, R.id.login_button);
        assertEquals(app.getString(R.string.login_wrong), shownMessage());

        // The reset request carries the email still typed in the field.
        send(login, R.id.forgot_password);
        assertTrue(backend.requests.get(backend.requests.size() - 1).body().contains(ANA));
        assertEquals(app.getString(R.string.login_reset_sent), shownMessage());

        type(login, R.id.password, "Secreta2016");
        send(login, R.id.login_button);
        assertEquals(ANA, backend.tokens.get(Utils.getInstance().getToken().replace("Bearer ", "")));
        assertEquals(ANA, Utils.getInstance().getEmail());
        // the password is kept only as a digest
        assertFalse(Utils.getInstance().getPassword().isEmpty());
        assertFalse(Utils.getInstance().getPassword().contains("Secreta2016"));
        // Sign-in stores a home category, and it must equal what determineHomeCategory gives for
        // these values.
        assertEquals(Utils.getInstance().determineHomeCategory(1990, 'F', 9), Utils.getInstance().getHomeCategory());
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void incompleteProfileIsCompletedWithItsRegistrationKey() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, PEDRO);
        type(login, R.id.password, "Pedro2016");
        send(login, R.id.login_button);
        // An incomplete profile sends sign-in to the register form rather than the main screen,
        // with the email field disabled.
        RegisterActivity form = (RegisterActivity) next(login);
        assertEquals("incomplete", form.getIntent().getStringExtra("status"));
        assertFalse(form.findViewById(R.id.email).isEnabled());
        birthday(form, 12, 11, 1980);
        pick(form, R.id.gender_spinner, 1);
        pick(form, R.id.state_spinner, 19);
        // The terms box is still checked locally first, so nothing is sent until it is ticked.
        click(form, R.id.register_button);
        assertEquals(app.getString(R.string.unchecked_terminos), shownMessage());

        form.findViewById(R.id.terminos_checkBox).performClick();
        send(form, R.id.register_button);
        // The completion request carries the account's registration key from the backend data.
        assertTrue(backend.requests.get(backend.requests.size() - 1).body().contains("c1d8e5f2-7a3b-4c6d-9e0f-1a2b3c4d5e6f"));
        assertEquals("complete", backend.users.get(PEDRO).get("status").getAsString());
        assertEquals("1980-11-12", backend.users.get(PEDRO).getAsJsonObject("customer").get("birthday").getAsString());
        assertTrue(next(form) instanceof MainActivity);
    }

    @Test
    public void termsFromTheRegisterFormAndTheLeftMenu() throws Exception {
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(form, R.id.terminos_checkBoxBtn);
        termsShownAndClosed(form);

        MainActivity main = signedInMain();
        ListView menu = main.findViewById(R.id.left_drawer);
        // Position 7 of the left menu opens the same terms dialog as the register form's button.
        menu.performItemClick(null, 7, 7);
        settle();
        termsShownAndClosed(main);
    }

    @Test
    public void deviceTokenIsSentAndANewerVersionIsAnnouncedOnDrawerClose() throws Exception {
        MainActivity main = signedInMain();
        // Signing in on the main screen stores the Firebase token in preferences and sends it to
        // the backend for the account.
        String device = FirebaseInstanceId.getInstance().getToken();
        assertEquals(device, prefs().getString(app.getString(R.string.deviceToken), ""));
        assertEquals(device, backend.deviceIds.get(ANA));
        // MinorVersion is set by a background version check, so the test waits for it before
        // closing the drawer.
        until(() -> prefs().getBoolean("MinorVersion", false));
        assertTrue(prefs().getBoolean("MinorVersion", false));

        // Robolectric's getCurrentFocus answers only what a test sets: the view the window focused, as on a phone.
        shadowOf(main).setCurrentFocus(main.getWindow().getDecorView().findFocus());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        settle();
        // The drawer's close shows this snackbar because MinorVersion was set above.
        TextView snackbar = main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Existe una nueva versión de esta aplicación, ¡descárgala!", snackbar.getText().toString());
    }

    @Test
    public void wakeUpFlagsOnlyAnOlderInstalledVersion() throws Exception {
        signIn(ANA, "Secreta2016");
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        // Each pair is an installed version and whether it counts as older than the server's.
        // "1.10" is not older while "1.1.9" is, so parts compare as numbers, not text. Together
        // the cases put the server's version above 1.1.9 and at most 1.2.0.
        String[][] cases = {{"1.0", "true"}, {"1.2.0", "false"}, {"1.10", "false"}, {"1.1.9", "true"}};
        for (String[] c : cases) {
            // Replaces the version name the package manager reports for the app.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = c[0];
            new WakeUp(Utils.getInstance().getToken(), "dispositivo " + c[0], activity);
            // Each case uses its own device id, so the wait ends only when WakeUp logs this case's
            // id under its tag.
            until(() -> ShadowLog.getLogsForTag("WakeUp").stream().anyMatch(log -> log.msg.equals("dispositivo " + c[0])));
            // The installed version is the failure message, naming the case that broke.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), prefs().getBoolean("MinorVersion", false));
        }
    }

    @Test
    public void homeCategoryBands() {
        Utils utils = Utils.getInstance();
        // Birth years are taken relative to the current year, so 35 and 36 always fall on either
        // side of the band edge.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Each pair differs only by age, 35 or 36. The gender and the third argument choose the
        // pair: M with 9 gives -1/-2, F with 9 gives -3/-4, M with 15 gives -5/-6, and F with 8 or
        // 10 gives -7/-8.
        assertEquals(-1, utils.determineHomeCategory(year - 35, 'M', 9));
        assertEquals(-2, utils.determineHomeCategory(year - 36, 'M', 9));
        assertEquals(-3, utils.determineHomeCategory(year - 35, 'F', 9));
        assertEquals(-4, utils.determineHomeCategory(year - 36, 'F', 9));
        assertEquals(-5, utils.determineHomeCategory(year - 35, 'M', 15));
        assertEquals(-6, utils.determineHomeCategory(year - 36, 'M', 15));
        assertEquals(-7, utils.determineHomeCategory(year - 35, 'F', 8));
        assertEquals(-8, utils.determineHomeCategory(year - 36, 'F', 10));
    }

    private void termsShownAndClosed(AppCompatActivity activity) {
        TerminosDialog terms = (TerminosDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        Dialog dialog = terms.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.terms_text), ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        // The close button dismisses the dialog; settle lets the dismissal run before the check.
        dialog.findViewById(R.id.close).performClick();
        settle();
        assertFalse(dialog.isShowing());
    }

    private SharedPreferences prefs() {
        // The same preferences file the app uses for login, named by the login_shared resource.
        return app.getSharedPreferences(app.getString(R.string.login_shared), Context.MODE_PRIVATE);
    }

    private static String shownMessage() {
        // The latest alert's message, whether or not that alert is still showing. String.valueOf
        // turns a null message into "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void pick(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
    }

    /** Day and month lists put day d and month m at position d and m; the years start at 1935 after the hint. */
    private static void birthday(Activity activity, int day, int month, int year) {
        // Positions equal the day and month numbers, since the hint sits at position 0.
        pick(activity, R.id.day_spinner, day);
        pick(activity, R.id.month_spinner, month);
        // For 1990 this is position 56: 1935 sits at 1, right after the hint.
        pick(activity, R.id.year_spinner, year - 1934);
    }

    private void click(Activity activity, int id) {
        // Used for taps that only run local checks, so there is no dialog to wait for.
        activity.findViewById(id).performClick();
        settle();
    }

    /** A tap that calls the backend: the answer has come when the screen's last dialog closes or another shows. */
    private void send(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Read right after the tap, so the wait compares against the dialog showing at that
        // moment.
        Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != shown || !shown.isShowing());
    }

    private void until(BooleanSupplier done) {
        // At most 500 rounds of 20 ms, about ten seconds. After that it settles anyway and lets
        // the assertion report what happened.
        for (int wait = 0; wait < 500 && !done.getAsBoolean(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }
}
