/*
 * Drives the coin store through Robolectric the way a player reaches it: a screen's store button
 * starts InAppActivity, and helpers tap an offer, pick a payment route in the options dialog and
 * run the main looper so the purchase result lands. Coins are read back as "Money" from the "WWE"
 * preferences. Google purchases depend on the store's mHelper being set paid. Carrier billing
 * depends on a StandInServer that AseandcbEndpoints points the library at and marks paid. The
 * Facebook share depends on a result handed back for the share activity. A test that starts the
 * server leaves it in the field for stopServer to stop.
 */
package com.velledex.guesswhat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.Profile;
import com.facebook.internal.NativeProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AseandcbEndpoints;
import standin.StandInServer;

/** The coin store, opened from the game's screens as a player does. */
@RunWith(RobolectricTestRunner.class)
public class InAppActivityTest {
    /**
     * The same "WWE" file the app keeps its coins and share time in, so tests can seed and read
     * them directly.
     */
    SharedPreferences settings;
    /**
     * Null unless a test starts the server; stopServer checks for that.
     */
    StandInServer server;

    @Before
    public void setUp() {
        // Taken again before each test; Robolectric gives each test a fresh application, so values
        // from earlier tests do not carry over.
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("WWE", Context.MODE_PRIVATE);
        // No Google Play services on this phone: the Facebook SDK's bind for the advertising id fails.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The store's network paths, Google and carrier billing, run in a process that holds this
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Taps the opener's store button and starts the store it asks for. */
    static InAppActivity openStore(Activity opener) {
        // The store button both starts the store and finishes the opener, which the next line
        // checks.
        opener.findViewById(R.id.store_btn).performClick();
        assertTrue(opener.isFinishing());
        Intent intent = shadowOf(opener).getNextStartedActivity();
        // Built from the opener's own intent, so the store can tell where to return; setup() runs
        // it through create, start and resume.
        return Robolectric.buildActivity(InAppActivity.class, intent).setup().get();
    }

    static InAppActivity storeFromMain() {
        return openStore(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static void assertReturnedTo(InAppActivity store, Class<?> opener) {
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(opener.getName(), next.getComponent().getClassName());
        // Both cancel and back send the opener an intent flagged "previous" = "back".
        assertEquals("back", next.getStringExtra("previous"));
        assertTrue(store.isFinishing());
    }

    int money() {
        // A player who never bought anything has no key, so 0 is the starting balance.
        return settings.getInt("Money", 0);
    }

    @Test
    public void storeShowsTheCoinsAndCancelOrBackReturnsToTheOpener() {
        // Seeded before the store is built, because the coin label is filled when the store is
        // created.
        settings.edit().putInt("Money", 70).commit();
        InAppActivity store = storeFromMain();
        assertEquals("70", ((TextView) store.findViewById(R.id.money_txt)).getText().toString());
        store.findViewById(R.id.cancel_btn).performClick();
        assertReturnedTo(store, MainActivity.class);

        // Same check from the level list, showing the return target follows the opener rather than
        // always being MainActivity.
        store = openStore(Robolectric.buildActivity(SceneActivity.class).setup().get());
        store.onBackPressed();
        assertReturnedTo(store, SceneActivity.class);
    }

    /** Taps an offer, then the payment route's button in the options dialog. */
    static void buy(InAppActivity store, int offer, int route) {
        store.findViewById(offer).performClick();
        // The route button lives in the dialog the offer tap just showed, so getLatestDialog must
        // be read after the first click.
        ShadowDialog.getLatestDialog().findViewById(route).performClick();
        // Runs posted work such as the purchase callbacks; without it the money checks would see
        // the old balance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void googlePurchasesPayOnlyWhenThePlayerPays() throws Exception {
        server = StandInServer.start();
        // Needed even for Google purchases, because the carrier route below talks to this server.
        AseandcbEndpoints.pointAt(server.url());
        InAppActivity store = storeFromMain();
        buy(store, R.id.store_pouch, R.id.store_options_google_btn_ok);
        buy(store, R.id.store_pile, R.id.store_options_google_btn_ok);
        // Both purchases stayed unpaid while mHelper was not set paid, so nothing was credited.
        assertEquals(0, money());
        // A carrier-billing try first (it fails here: no SIM) must not make a Google purchase pay twice.
        buy(store, R.id.store_pouch, R.id.aseandcb_btn_ok);

        store.mHelper.setPaid(true);
        buy(store, R.id.store_pouch, R.id.store_options_google_btn_ok);
        // A pouch adds 100: 0 + 100.
        assertEquals(100, money());
        // The pile bought is consumed, so it can be bought again.
        buy(store, R.id.store_pile, R.id.store_options_google_btn_ok);
        buy(store, R.id.store_pile, R.id.store_options_google_btn_ok);
        // A pile adds 600, so two piles take 100 to 100 + 600 + 600 = 1300.
        assertEquals(1300, money());
    }

    /** Runs the main thread until the condition holds, as time and the server's answers pass. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds, each moving the main clock on 500 ms and sleeping 10 ms of real time
        // so the server thread can answer; the condition is rechecked after every round.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        // One last check gives a clear failure instead of a silent pass when the 400 rounds run
        // out.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Picks an entry in the library's shown spinner (id 10) and taps CONTINUE (id 21). */
    static void choose(String entry) throws InterruptedException {
        // A count above one means the spinner has been filled beyond its first entry, so the
        // wanted entry can be present.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(10) != null
                && ((Spinner) ShadowDialog.getLatestDialog().findViewById(10)).getCount() > 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spin = (Spinner) dialog.findViewById(10);
        for (int i = 0; i < spin.getCount(); i++) {
            if (spin.getItemAtPosition(i).equals(entry)) {
                spin.setSelection(i);
                // The listener is called by hand so the library reacts to the choice now, without
                // depending on when the spinner itself would report it. There is no break, so if
                // several entries match, the last one stays selected.
                spin.getOnItemSelectedListener().onItemSelected(spin, spin.getSelectedView(), i, i);
            }
        }
        dialog.findViewById(21).performClick();
    }

    /** Pays for an offer by Maxis operator billing and returns what the store then says. */
    static String payByCarrier(InAppActivity store, int offer) throws InterruptedException {
        // Clears the dialogs shown so far; otherwise storeAlert could find the previous payment's
        // alert and return its old message.
        ShadowDialog.reset();
        buy(store, offer, R.id.aseandcb_btn_ok);
        // The same spinner dialog is filled twice: first the billing type, then the carrier.
        choose("Operator Billing");
        choose("Maxis");
        waitFor(() -> storeAlert() != null);
        return shadowOf(storeAlert()).getMessage().toString();
    }

    /** The store's own "Buy Coins" alert, once shown. */
    static AlertDialog storeAlert() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", so untitled dialogs are skipped
            // without a NullPointerException.
            if (dialog instanceof AlertDialog && "Buy Coins".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void carrierBillingPaysOnlyWhenTheServerSaysPaid() throws Exception {
        server = StandInServer.start();
        AseandcbEndpoints.pointAt(server.url());
        // Reset before registering, so no paid flag or game from an earlier test applies.
        AseandcbEndpoints.reset();
        AseandcbEndpoints.registerGame("YOUR_ASEANDCB_KEY", "YOUR_ASEANDCB_SECRET", "Guess What");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The library reads the SIM country and subscriber id through TelephonyManager, so both
        // are set before the store opens.
        shadowOf(tm).setSimCountryIso("my");
        shadowOf(tm).setSubscriberId("502120000000001");
        InAppActivity store = storeFromMain();

        // Unpaid on the server means no coins and the failure message.
        assertEquals("Billing Unsuccessful", payByCarrier(store, R.id.store_pouch));
        assertEquals(0, money());
        AseandcbEndpoints.setPaid(true);
        assertEquals("Billing Successful", payByCarrier(store, R.id.store_pouch));
        assertEquals(100, money());
        assertEquals("Billing Successful", payByCarrier(store, R.id.store_pile));
        // 100 from the pouch plus 600 from the pile makes 700, and the label shows the same
        // figure.
        assertEquals(700, money());
        assertEquals("700", ((TextView) store.findViewById(R.id.money_txt)).getText().toString());
    }

    /** Taps the share offer; the share dialog starts and the Facebook activity answers that the post was made. */
    static void shareOnFacebook(InAppActivity store) {
        store.findViewById(R.id.store_fbshare).performClick();
        ShadowActivity.IntentForResult share = shadowOf(store).getNextStartedActivityForResult();
        Bundle results = new Bundle();
        results.putString("post_id", "10_20");
        // Wraps a post id in the Facebook protocol's result format for the share intent, as the
        // share activity would answer.
        Intent answer = NativeProtocol.createProtocolResultIntent(share.intent, results, null);
        // Delivered as the result of the very intent the store started, so the store's result
        // handling pairs it with the share.
        shadowOf(store).receiveResult(share.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void facebookShareLogsInFirstThenPaysThirtyThenTenOnceADay() {
        // No profile means not logged in, so the share tap shows the login dialog instead of
        // sharing.
        Profile.setCurrentProfile(null);
        InAppActivity store = storeFromMain();
        store.findViewById(R.id.store_fbshare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fb_auth_okbtn).performClick();
        Intent login = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // With a profile set, the next share goes straight to the share activity.
        Profile.setCurrentProfile(new Profile("10", "Ana", "M", "Cruz", "Ana Cruz", Uri.parse("https://profile.example/10")));
        shareOnFacebook(store);
        // The first share pays 30, and the offer text switches to the wording for later shares.
        assertEquals(30, money());
        assertEquals(store.getString(R.string.store_fbshare_successive),
                ((TextView) store.findViewById(R.id.store_fbshare_txt)).getText().toString());

        // Cleared so the null check below looks only at what this tap starts.
        shadowOf(store).clearNextStartedActivities();
        store.findViewById(R.id.store_fbshare).performClick();
        assertEquals(store.getString(R.string.store_time_limit_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(store).getNextStartedActivityForResult());

        // Moves the last post 25 hours back (90,000,000 ms), past a day, so a share is allowed
        // again.
        settings.edit().putLong("store_last_post", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        shareOnFacebook(store);
        // A later share pays 10: 30 + 10 = 40.
        assertEquals(40, money());
    }
}
