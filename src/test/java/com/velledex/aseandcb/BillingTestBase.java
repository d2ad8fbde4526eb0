package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.AseandcbEndpoints;
import standin.StandInServer;

/** A host activity, the stand-in server, and the steps a user takes through the billing dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class BillingTestBase {
    static final String ID = "forest-1", KEY = "key-1";
    StandInServer server;
    HostActivity host;

    @Before
    public void startHost() throws Exception {
        server = StandInServer.start();
        AseandcbEndpoints.pointAt(server.url());
        serverStart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void serverStart() {
        AseandcbEndpoints.reset();
        AseandcbEndpoints.registerGame(ID, KEY, "Guess What");
    }

    /** The user closes what is shown, to buy again; the server will now say paid. */
    void nextPurchasePaid() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        host.results.clear();
        serverStart();
        AseandcbEndpoints.setPaid(true);
    }

    /** Puts a SIM of the given country (ISO code, "" for none) and IMSI in the phone. */
    void sim(String iso, String imsi) {
        TelephonyManager tm = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso(iso);
        shadowOf(tm).setSubscriberId(imsi);
    }

    /** Runs the main thread until the condition holds, as time and the server's answers pass. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The newest dialog still showing that matches. */
    static Dialog showing(Predicate<Dialog> match) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && match.test(shown.get(i))) {
                return shown.get(i);
            }
        }
        return null;
    }

    static boolean visible(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Waits for a shown dialog with the given view visible, and returns it. */
    static Dialog dialogWith(int id) throws InterruptedException {
        waitFor(() -> showing(d -> visible(d, id)) != null);
        return showing(d -> visible(d, id));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for the library's popup (title and message ids 1 and 4) and returns its message. */
    static String popup(String title) throws InterruptedException {
        Predicate<Dialog> match = d -> visible(d, 4) && !visible(d, 10) && text(d, 1).equals(title);
        waitFor(() -> showing(match) != null);
        return text(showing(match), 4);
    }

    /** Picks an entry in the shown dialog's spinner (id 10), as the user does, then taps CONTINUE (id 21). */
    static void choose(String entry) throws InterruptedException {
        Predicate<Dialog> offers = d -> visible(d, 10) && offered((Spinner) d.findViewById(10), entry) >= 0;
        waitFor(() -> showing(offers) != null);
        Dialog dialog = showing(offers);
        Spinner spin = (Spinner) dialog.findViewById(10);
        int i = offered(spin, entry);
        spin.setSelection(i);
        spin.getOnItemSelectedListener().onItemSelected(spin, spin.getSelectedView(), i, i);
        dialog.findViewById(21).performClick();
    }

    static int offered(Spinner spin, String entry) {
        for (int i = 0; i < spin.getCount(); i++) {
            if (spin.getItemAtPosition(i).equals(entry)) {
                return i;
            }
        }
        return -1;
    }

    /** Types into a field of the shown dialog and taps the button with the given id. */
    static void type(int field, String value, int button) throws InterruptedException {
        Dialog dialog = dialogWith(field);
        ((TextView) dialog.findViewById(field)).setText(value);
        View tap = dialog.findViewById(button);
        tap.performClick();
    }

    /** Gives the phone number, then the code the server sent (or a wrong one). */
    static void verify(String phone, boolean rightCode) throws Exception {
        type(5, phone, 21);
        waitFor(() -> AseandcbEndpoints.lastCode() != null);
        type(5, rightCode ? AseandcbEndpoints.lastCode() : "0", 21);
    }

    /** Waits for the host's one result and checks its vendor and whether the helper judges it paid. */
    String[] result(String vendor, boolean paid) throws InterruptedException {
        waitFor(() -> !host.results.isEmpty());
        String[] result = host.results.get(0);
        assertEquals(vendor, result[3]);
        assertEquals(paid, new AdcbHelper(host).checkPayment(result[1], result[3]));
        return result;
    }
}
