/*
 * Drives the app's screens under Robolectric against a local ApiServer that is started once for
 * the whole class; its port is published through the guacamaya.api.url system property before any
 * test runs. Each test works the screens as a user would: launch() resolves the launcher activity
 * from the manifest, type() and click() fill fields and press buttons found by their label, and
 * send() or waitFor() idle the main looper until the network answer has started the next screen or
 * changed a view. The helpers build on one another, so searchScreen() logs in as a seller, waits
 * for the access check and presses enter, and results() searches from that screen. Group access
 * changed on the server lasts for the rest of the run, so a test that changes it puts it back.
 */
package com.alvivo.android.guacamayaconsulta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alvivo.android.guacamayaconsulta.utils.UserPreferences;
import com.google.gson.Gson;

import apistandin.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Each job from the launcher, through the app's own classes, against the stand-in API in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Shared by every test in the class; the no-server test stops it and puts a new one in its
     * place.
     */
    private static ApiServer api;

    @BeforeClass
    public static void startApi() throws Exception {
        // Port 0 lets the system pick any free port, which getPort() reads back for the URL below.
        api = new ApiServer(0);
        // Set before any activity is built, so every request the app makes goes to this server's
        // port.
        System.setProperty("guacamaya.api.url", "http://127.0.0.1:" + api.getPort() + "/");
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void startOpensLoginOrGoesOnWithASavedUser() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        assertNotNull(login.findViewById(R.id.userField));
        assertNotNull(login.findViewById(R.id.passwField));
        // Nothing has been started yet, because the login screen waits for input.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // With a saved id, the launcher skips the login form: it finishes and forwards to the
        // start screen.
        new UserPreferences(login).saveId("12");
        Activity again = launch();
        assertTrue(again.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginSavesTheUserAndOpensTheStartScreen() throws Exception {
        Intent next = login("vendedor", "ventas");
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The id from the server's login answer is stored as it came, here "12".
        assertEquals("12", new UserPreferences(RuntimeEnvironment.getApplication()).getId());
    }

    @Test
    public void accessCheckShowsTheEnterButtonAndTheLastUpdate() throws Exception {
        StartActivity start = start(login("vendedor", "ventas"));
        assertEquals(View.VISIBLE, start.findViewById(R.id.btnIngresar).getVisibility());
        assertEquals(View.INVISIBLE, start.findViewById(R.id.btnAdmin).getVisibility());
        assertEquals("Actualizado: 10/12/2026 18:00", text(start.findViewById(R.id.label1)));
        // The title is read from the bar's own view, because the activity's findViewById would
        // find the content's label1 first.
        assertEquals("Inicio", text(start.getActionBar().getCustomView().findViewById(R.id.label1)));
    }

    @Test
    public void aSwitchedOffGroupGetsTheAccessErrorScreenWhoseButtonClosesIt() throws Exception {
        // This user's group answers without access, so the start screen opens the error screen
        // instead of showing its buttons.
        StartActivity start = start(login("bodega", "bodega"));
        Intent error = shadowOf(start).getNextStartedActivity();
        assertEquals(AccessErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(start.getString(R.string.error_acceso), error.getStringExtra("error"));

        // The error screen is built from that very intent, so it shows the message the start
        // screen put in the "error" extra.
        AccessErrorActivity screen = Robolectric.buildActivity(AccessErrorActivity.class, error).setup().get();
        assertEquals(start.getString(R.string.error_acceso), text(screen.findViewById(R.id.label1)));
        click(screen, screen.getString(R.string.ok_label));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchByCodeLooksInAllCompaniesWhenNoneIsGiven() throws Exception {
        SearchActivity search = searchScreen();
        // Lowercase codes still match, because the server compares category, subcategory and
        // article codes ignoring case.
        type(search, R.id.catField, "fre");
        type(search, R.id.subcatField, "pas");
        type(search, R.id.articuloField, "0012");
        Intent results = send(search, "Buscar artículo");
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        // No company field was typed, so the request asks for all companies and both answer with
        // articles.
        assertEquals("[Repuestos La Guacamaya, Guacamaya Usados]", companies(results));
    }

    @Test
    public void searchByDescriptionAsksForNewOrUsedByTheSwitch() throws Exception {
        SearchActivity search = searchScreen();
        type(search, R.id.descripcionField, "pastilla hilux");
        // With the switch off, the description search asks for new articles only, which one
        // company has; switched on, it asks for used ones.
        assertEquals("[Repuestos La Guacamaya]", companies(send(search, "Buscar descripción")));
        ((Switch) search.findViewById(R.id.tipoSwitch)).setChecked(true);
        assertEquals("[Guacamaya Usados]", companies(send(search, "Buscar descripción")));
    }

    @Test
    public void resultsShowEachCompanyOnItsFirstRowAndOpenTheTappedArticle() throws Exception {
        SearchResultsActivity results = results();
        ListView list = (ListView) results.findViewById(R.id.listView);
        // One row per article, not per company: two articles of the first company, then one of the
        // second.
        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0), second = row(list, 1), third = row(list, 2);
        assertEquals(View.VISIBLE, first.findViewById(R.id.companyLayout).getVisibility());
        assertEquals("Repuestos La Guacamaya", text(first.findViewById(R.id.compania)));
        // The company header is hidden on the second row because it belongs to the same company as
        // the row above.
        assertEquals(View.GONE, second.findViewById(R.id.companyLayout).getVisibility());
        assertEquals("Guacamaya Usados", text(third.findViewById(R.id.compania)));
        // The price is shown with thousands grouping, while the intent extras below carry it as
        // "48500".
        assertEquals("Nuevos FRE-DIS-0450 DISCO FRENO DELANTERO NISSAN FRONTIER Precio: 48,500 1 0",
                texts(second, R.id.label1, R.id.label2, R.id.label3, R.id.label4, R.id.label7, R.id.label5));
        assertEquals("Usados", text(third.findViewById(R.id.label1)));
        assertEquals(R.drawable.img_stock_black, picture(first, R.id.fondoStock));
        assertEquals(R.drawable.img_stock_blue, picture(second, R.id.fondoStock));
        assertEquals(R.drawable.img_stock_red, picture(third, R.id.fondoStock));

        // Tapping the second row opens that row's article, not the company's first one.
        list.performItemClick(second, 1, list.getItemIdAtPosition(1));
        Intent details = shadowOf(results).getNextStartedActivity();
        assertEquals(SearchDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Three extras are joined into one string so a single assertion checks them all.
        assertEquals("0450 48500 3", details.getStringExtra("ARTICULO") + " " + details.getStringExtra("PRECIO_D") + " " + details.getStringExtra("DESCUENTO"));
    }

    @Test
    public void detailsPriceTheDiscountWithinZeroAndItsMaximumPlusIvi() throws Exception {
        SearchResultsActivity results = results();
        ListView list = (ListView) results.findViewById(R.id.listView);
        list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
        SearchDetailsActivity details = Robolectric.buildActivity(SearchDetailsActivity.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        assertEquals("Nuevos FRE-PAS-0012 PASTILLA FRENO DELANTERA TOYOTA HILUX 5 0 A-12  214 10% HILUX 2005-2015",
                texts(details.getWindow().getDecorView(), R.id.label0, R.id.label1, R.id.label2, R.id.label4, R.id.label6, R.id.label8, R.id.label10, R.id.label18));
        // prices() joins the discount, the discounted price with IVI, and the list price with IVI;
        // the figures keep IVI at 13%, so 25,000 shows 28,250.
        assertEquals("0% ₡25,000  IVI: ₡28,250 ₡28,000  IVI: ₡31,640", prices(details));

        // At 0% the minus button changes nothing; the discount never goes below zero.
        click(details, "-");
        assertEquals("0% ₡25,000  IVI: ₡28,250 ₡28,000  IVI: ₡31,640", prices(details));
        // Twelve presses from 0% stop at 10%, the maximum this article shows under label10.
        for (int i = 0; i < 12; i++) {
            click(details, "+");
        }
        assertEquals("10% ₡22,500  IVI: ₡25,425 ₡28,000  IVI: ₡31,640", prices(details));
        click(details, "-");
        // 9% of 25,000 takes off 2,250, giving 22,750; with IVI that is 25,707.5, which is shown
        // as 25,707.
        assertEquals("9% ₡22,750  IVI: ₡25,707 ₡28,000  IVI: ₡31,640", prices(details));
    }

    @Test
    public void adminListsTheGroupsAndATapMovesAGroupToTheNextLevel() throws Exception {
        StartActivity start = start(login("admin", "guacamaya"));
        View adminButton = start.findViewById(R.id.btnAdmin);
        assertEquals(View.VISIBLE, adminButton.getVisibility());
        adminButton.performClick();
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        ListView list = (ListView) admin.findViewById(R.id.listView);
        // The list gets its adapter only after the group list has come back from the server.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Administración 1 Usuarios", texts(row(list, 0), R.id.label1, R.id.label2));
        assertEquals(R.drawable.icn_available, picture(row(list, 0), R.id.btnEnable));

        // Contabilidad: 0 -> 1 -> 2 -> 0
        int[] levels = {R.drawable.icn_unavailable, R.drawable.icn_available, R.drawable.icn_horario, R.drawable.icn_unavailable};
        // Four icons are checked but only three taps are made, so the group ends at level 0, as it
        // began, for the tests that run after this one.
        for (int i = 0; i < levels.length; i++) {
            // The row is fetched again on each pass, because every tap replaces the adapter.
            View row = row(list, 4);
            assertEquals("Contabilidad 0 Usuarios", texts(row, R.id.label1, R.id.label2));
            assertEquals(levels[i], picture(row, R.id.btnEnable));
            Object shown = list.getAdapter();
            if (i < levels.length - 1) {
                row.findViewById(R.id.btnEnable).performClick();
                // The wait compares adapter identity, so it ends once the reloaded list has been
                // set, whatever it holds.
                waitFor(() -> list.getAdapter() != shown);
            }
        }
    }

    @Test
    public void theActionBarShowsTheTitleAndItsBackButtonClosesTheScreen() throws Exception {
        SearchActivity search = searchScreen();
        View bar = search.getActionBar().getCustomView();
        assertEquals("Búsqueda", text(bar.findViewById(R.id.label1)));
        View back = bar.findViewById(R.id.backButton);
        assertEquals(View.VISIBLE, back.getVisibility());
        // The back button in the custom bar closes the screen itself; no new screen is started.
        back.performClick();
        assertTrue(search.isFinishing());
    }

    // --- the rules and error paths that the jobs rest on ---

    @Test
    public void loginSendsNothingWithAnEmptyFieldAndShowsTheServersError() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.userField, "vendedor");
        click(login, "Ingresar");
        // An empty password is caught before any request is made, so the local error text appears
        // at once.
        assertEquals(login.getString(R.string.login_error), alertMessage());

        type(login, R.id.passwField, "otra");
        click(login, "Ingresar");
        // The server's message spells ñ as an HTML entity, so this wait ends only once the app has
        // decoded it.
        waitFor(() -> "Usuario o contraseña incorrectos".equals(alertMessage()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        // A failed login leaves nothing saved.
        assertTrue(new UserPreferences(login).isEmpty());
    }

    @Test
    public void anUnknownSavedUserIsClearedKeepingTheDeviceIdAndSentToLogin() throws Exception {
        // Robolectric's secure settings provide the device id that UserPreferences reports.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        UserPreferences prefs = new UserPreferences(RuntimeEnvironment.getApplication());
        // The server knows no user with this id, so its access check answers OUT.
        prefs.saveId("99");
        assertEquals("a1b2c3", prefs.getDeviceId(RuntimeEnvironment.getApplication()));

        StartActivity start = start(shadowOf(launch()).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertTrue(prefs.isEmpty());
        // Even without a Context, the device id is still returned after the user was cleared.
        assertEquals("a1b2c3", prefs.getDeviceId(null));
    }

    @Test
    public void withNoServerLoginShowsTheServerErrorAndTheAccessCheckTheNetworkError() throws Exception {
        // The port is kept so that the new server can take the same address already set in
        // guacamaya.api.url.
        int port = api.getPort();
        api.stop();
        try {
            LoginActivity login = (LoginActivity) launch();
            type(login, R.id.userField, "vendedor");
            type(login, R.id.passwField, "ventas");
            click(login, "Ingresar");
            // With nothing listening, the login request fails and the app shows its own server
            // error text.
            waitFor(() -> login.getString(R.string.server_error_msg).equals(alertMessage()));

            new UserPreferences(login).saveId("12");
            StartActivity start = start(shadowOf(launch()).getNextStartedActivity());
            Intent error = shadowOf(start).getNextStartedActivity();
            assertEquals(AccessErrorActivity.class.getName(), error.getComponent().getClassName());
            assertEquals(start.getString(R.string.error_network), error.getStringExtra("error"));
        } finally {
            // Started again in finally, so later tests find a server even when an assertion above
            // fails.
            api = new ApiServer(port);
        }
    }

    @Test
    public void aSearchAnsweredWithoutAccessClosesTheSearchScreen() throws Exception {
        new UserPreferences(RuntimeEnvironment.getApplication()).saveId("15");
        // Built without an intent, using only the id saved just above, which gets no access for
        // searches.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(search, R.id.catField, "FRE");
        click(search, "Buscar artículo");
        waitFor(search::isFinishing);
        // The screen closes with no results screen started.
        assertNull(shadowOf(search).peekNextStartedActivity());
    }

    // --- helpers: the app's own screens, driven as a person would ---

    /** Logs in from the launcher; the intent that the answer started. */
    private static Intent login(String user, String passw) throws Exception {
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.userField, user);
        type(login, R.id.passwField, passw);
        return send(login, "Ingresar");
    }

    /** The start screen opened by that intent, once its access check has been answered. */
    private static StartActivity start(Intent intent) throws Exception {
        // Either outcome of the access check ends the wait: the enter button shown, or another
        // screen started.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        waitFor(() -> start.findViewById(R.id.btnIngresar).getVisibility() == View.VISIBLE
                || shadowOf(start).peekNextStartedActivity() != null);
        return start;
    }

    /** The search screen, reached by a seller from the start screen. */
    private static SearchActivity searchScreen() throws Exception {
        StartActivity start = start(login("vendedor", "ventas"));
        start.findViewById(R.id.btnIngresar).performClick();
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** The results of every FRE article: two new ones, then a used one. */
    private static SearchResultsActivity results() throws Exception {
        SearchActivity search = searchScreen();
        type(search, R.id.catField, "FRE");
        return Robolectric.buildActivity(SearchResultsActivity.class, send(search, "Buscar artículo")).setup().get();
    }

    /** Clicks the button and hands back the intent that the answer started. */
    private static Intent send(Activity screen, String button) throws Exception {
        click(screen, button);
        // The answer arrives from the network and only then starts a screen, so the looper is
        // idled until one has been started.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String companies(Intent results) {
        // The "result" extra holds the server's JSON; the company names are read from its
        // RESULTADOS list, in order.
        Map<?, ?> answer = new Gson().fromJson(results.getStringExtra("result"), Map.class);
        List<Object> names = new ArrayList<>();
        for (Object company : (List<?>) answer.get("RESULTADOS")) {
            names.add(((Map<?, ?>) company).get("COMPANY"));
        }
        // List.toString gives the "[a, b]" form that the assertions compare.
        return names.toString();
    }

    private static String prices(Activity details) {
        return texts(details.getWindow().getDecorView(), R.id.label12, R.id.label14, R.id.label16);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so it shows that position's
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static int picture(View row, int id) {
        // Compares drawables by the resource id Robolectric recorded when they were created, not
        // by their pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View label) {
        return ((TextView) label).getText().toString();
    }

    private static String texts(View parent, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            // A space goes before every entry but the first; an empty label still adds one, so
            // "A-12  214" holds two spaces.
            all.append(all.length() == 0 ? "" : " ").append(text(parent.findViewById(id)));
        }
        return all.toString();
    }

    private static void type(Activity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    private static void click(Activity screen, String label) {
        View button = find(screen.getWindow().getDecorView(), label);
        // The label is the failure message, so a missing button is named in the report.
        assertNotNull(label, button);
        button.performClick();
    }

    private static View find(View view, String label) {
        // contentEquals also matches text that is not a String, such as styled text.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        // Searches depth first in child order and returns the first match, so the activity's
        // content comes before a toolbar added after it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet; String.valueOf turns a dialog without a message
        // into "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The activity that the installed manifest names as MAIN/LAUNCHER, opened. */
    private static Activity launch() throws Exception {
        // Setting the package keeps the lookup to this app's own launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The class named in the manifest is loaded, so the tests follow whichever activity the
        // manifest declares.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    /** Idles the main looper until the answer has arrived. */
    private static void waitFor(BooleanSupplier arrived) throws InterruptedException {
        // Up to 500 rounds, each moving the looper clock 50 ms and sleeping 10 ms of real time so
        // that network threads can finish; about 5 s of real time at most.
        for (int i = 0; i < 500 && !arrived.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails the test instead of going on with
        // old views.
        assertTrue("no answer in time", arrived.getAsBoolean());
    }
}
