/*
 * Robolectric tests for the list, detail, form and fire service screens, each run against a new
 * AppServer whose stores sit in a temporary folder. A test writes .jsonl stores with store and
 * row, opens a screen through listOf or form, and waits with waitFor for Volley's answers. It then
 * checks views, toasts, dialogs, started intents or the files the server wrote. shown gives the
 * texts that data built by row should produce, in the order texts reads them.
 */
package com.calnelia.roktochai.blood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnelia.roktochai.CustomProgressDialog;
import com.calnelia.roktochai.R;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A new empty folder for each test, so a test sees only the stores it writes itself.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    HttpsServer server;

    @Before
    public void startServer() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The server must be up before any screen sends its request; stopServer frees port 443 so
        // the next test can bind it.
        server = AppServer.start(data.getRoot().toPath());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper while Volley's answers arrive, until done holds or ten seconds pass. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the ten-second limit; the sleep gives Volley's worker threads
        // time, and idle then runs the callbacks they posted to the main looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    /** The texts that a list row or Common_info shows, in layout order. */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Every text is followed by '|', so the five fields give five separators, the last one
        // trailing.
        for (int id : new int[]{R.id.com_name, R.id.com_address, R.id.com_number, R.id.com_info, R.id.com_group}) {
            texts.append(((TextView) view.findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    private void store(String name, String... rows) throws Exception {
        Files.write(data.getRoot().toPath().resolve(name + ".jsonl"), List.of(rows));
    }

    private static String row(String name) {
        // Example: row("a") gives name a, address "a road", number "0171a", info "a info", group
        // B+ and an image path ending in a.png.
        return "{\"name\":\"" + name + "\",\"address\":\"" + name + " road\",\"number\":\"0171" + name
                + "\",\"info\":\"" + name + " info\",\"group\":\"B+\",\"image\":\"https://bloodapp.example/" + name + ".png\"}";
    }

    private static String shown(String name) {
        // Matches what texts returns for data built by row: for "a" it is a|a road|0171a|a
        // info|B+|.
        return name + "|" + name + " road|0171" + name + "|" + name + " info|B+|";
    }

    private RecyclerView listOf(Class<? extends Activity> screen) throws Exception {
        RecyclerView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.recycler_info);
        // Waits until no CustomProgressDialog is showing, which the tests take as the end of the
        // screen's request, whether it succeeded or failed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof CustomProgressDialog && dialog.isShowing()));
        return list;
    }

    @Test
    public void eachListShowsTheServersRowsAndBackClosesIt() throws Exception {
        // Each list screen paired with the store name its request reads.
        Object[][] screens = {{Doctor_info.class, "doctor"}, {Hospital_info.class, "hospital"},
                {Electricity_info.class, "electricity"}};
        for (Object[] screen : screens) {
            String name = (String) screen[1];
            // Two rows per store, checked below in file order.
            store(name, row(name + "1"), row(name + "2"));
            @SuppressWarnings("unchecked")
            RecyclerView list = listOf((Class<? extends Activity>) screen[0]);
            waitFor(() -> list.getChildCount() == 2);
            assertEquals(shown(name + "1"), texts(list.getChildAt(0)));
            assertEquals(shown(name + "2"), texts(list.getChildAt(1)));

            // The list's context is the activity that holds it, which lets the test reach that
            // screen's back button.
            Activity activity = (Activity) list.getContext();
            activity.findViewById(R.id.ac_back).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void noDataDialogYesOpensTheFormAndNoClosesTheList() throws Exception {
        // A new Hospital_info is opened for each button; no hospital store is written, so the
        // server answers {} and the screen shows the alert checked here.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Activity activity = (Activity) listOf(Hospital_info.class).getContext();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("আপনি কি তথ্য দিতে চান.?", shadowOf(dialog).getMessage().toString());
            // Not cancelable, so only its buttons can close it.
            assertFalse(shadowOf(dialog).isCancelable());

            dialog.getButton(button).performClick();
            // Runs the work the click posted before checking what was started.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (button == AlertDialog.BUTTON_POSITIVE) {
                assertEquals(Register_info.class.getName(), next.getComponent().getClassName());
                assertFalse(activity.isFinishing());
            } else {
                assertNull(next);
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void rowWithoutAKeyShowsAParseErrorAndKeepsTheRowsBeforeIt() throws Exception {
        // The middle row has only a name, so parsing it fails; the test expects the row before it
        // kept and the row after it not added.
        store("doctor", row("a"), "{\"name\":\"b\"}", row("c"));
        Doctor_info activity = (Doctor_info) listOf(Doctor_info.class).getContext();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error parsing data: "));
        // A single entry, a, shows that nothing after the broken row was read.
        assertEquals(1, activity.arrayList.size());
        assertEquals("a", activity.arrayList.get(0).get("com_name"));
    }

    @Test
    public void unreachableServerShowsAFetchError() throws Exception {
        // Stopped before the screen starts, so its request cannot connect and the error path runs.
        server.stop(0);
        listOf(Electricity_info.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error fetching data: "));
    }

    @Test
    public void noInternetDialogShowsOnlyOffline() throws Exception {
        store("doctor", row("a"));
        // Robolectric has a connected active network by default, so this first launch shows no
        // alert.
        Robolectric.buildActivity(Doctor_info.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is the offline case that NoInternetDialog checks.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Doctor_info.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("আপনার ইন্টারনেট সংযোগ চালু করুন", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void tappedRowOpensCommonInfoWithItsTextsAndTheListsTitle() throws Exception {
        store("doctor", row("a"), row("b"));
        RecyclerView list = listOf(Doctor_info.class);
        waitFor(() -> list.getChildCount() == 2);
        // Taps the second row, so the started intent should carry b's data.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();

        Activity info = Robolectric.buildActivity(Common_info.class, intent).setup().get();
        // android.R.id.content holds the whole layout, so texts can find Common_info's five views
        // inside it.
        assertEquals(shown("b"), texts(info.findViewById(android.R.id.content)));
        // The title comes from the list screen's extras, not from the row's data.
        assertEquals("গোবিন্দগঞ্জ ডাক্তার সেবা", ((TextView) info.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Fills fields from the first value onward, leaving any field past the given values empty, and
     * clicks submit at once.
     */
    private Register_info form(String... values) {
        Register_info form = Robolectric.buildActivity(Register_info.class).setup().get();
        for (int i = 0; i < values.length; i++) {
            form.fields[i].setText(values[i]);
        }
        form.findViewById(R.id.submit).performClick();
        return form;
    }

    @Test
    public void filledFormIsStoredAsOneRow() throws Exception {
        Register_info form = form("রহিম", "সদর", "01711", "ডাক্তার", "A+");
        // The success callback finishes the form, so finishing shows that the server answered.
        waitFor(form::isFinishing);
        List<String> rows = Files.readAllLines(data.getRoot().toPath().resolve("register_info.jsonl"));
        assertEquals(1, rows.size());
        JSONObject row = new JSONObject(rows.get(0));
        assertEquals("রহিম|সদর|01711|ডাক্তার|A+", String.join("|", row.getString("name"), row.getString("address"),
                row.getString("number"), row.getString("info"), row.getString("group")));
        // The toast shows the server's reply text unchanged.
        assertEquals("তথ্য জমা হয়েছে", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldGetsAnErrorAndNothingIsSent() throws Exception {
        Register_info form = form("রহিম", "", "01711", "ডাক্তার", "A+");
        // Gives a request, had one been sent, time to reach the server before the store file is
        // checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(form.fields[1].getError());
        assertNull(form.fields[0].getError());
        assertFalse(form.isFinishing());
        // A missing store file means the server got no POST with fields.
        assertFalse(Files.exists(data.getRoot().toPath().resolve("register_info.jsonl")));
    }

    @Test
    public void fireServiceButtonsOpenSmsAndDialerAndBackCloses() {
        FireService screen = Robolectric.buildActivity(FireService.class).setup().get();
        screen.findViewById(R.id.user_sms).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // The SMS button opens a view intent with an sms: URI built from the number.
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:01700000000", sms.getDataString());

        screen.findViewById(R.id.user_call).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        // The call button opens the dialer with the same number and does not place the call
        // itself.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:01700000000", call.getDataString());

        screen.findViewById(R.id.ac_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
