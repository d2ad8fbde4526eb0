/*
 * Exercises the TuneDCB library outside the game through a bare host activity that records each
 * charging result code. Before each test a StandInServer is started, AseandcbEndpoints is reset,
 * pointed at it and given a registered game, and phone-state permission is granted. The tests
 * check how the subscriber id decides CheckSim's answer and run a payment through the form and PIN
 * dialogs. The host receives the result.
 */
package com.velledex.tunedcb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AseandcbEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TuneDCBTest {
    /** A host of the stand-alone library. */
    public static class Host extends Activity implements TuneDCBResult {
        final List<String> results = new ArrayList<>();

        @Override
        public void TuneDCBChargingResult(String code, String msg) {
            // Only the code is kept; the tests never check the message.
            results.add(code);
        }
    }

    StandInServer server;
    Host host;
    TelephonyManager tm;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        // Clears the paid flag, accounts and codes left by other tests before this test registers
        // "forest-1".
        AseandcbEndpoints.reset();
        AseandcbEndpoints.pointAt(server.url());
        AseandcbEndpoints.registerGame("forest-1", "key-1", "Guess What");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        host = Robolectric.buildActivity(Host.class).setup().get();
        tm = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @After
    public void stop() {
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of 500 ms on the main clock plus 10 ms of real sleep, which leaves the
        // server thread time to answer.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    static Dialog withVisible(int id) throws InterruptedException {
        // The view must be visible as well as present, since the library's dialogs contain views
        // that are not always shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null
                && ShadowDialog.getLatestDialog().findViewById(id).getVisibility() == View.VISIBLE);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkSimTellsTuneTalkOtherAndNone() {
        shadowOf(tm).setSubscriberId("502195512345678");
        // A new TuneDCB each time, so nothing is carried between the three checks; this id gives
        // "1".
        assertEquals("1", new TuneDCB().CheckSim(host));
        shadowOf(tm).setSubscriberId("502120000000001");
        assertEquals("0", new TuneDCB().CheckSim(host));
        shadowOf(tm).setSubscriberId(null);
        // With no subscriber id the answer is "2".
        assertEquals("2", new TuneDCB().CheckSim(host));
    }

    @Test
    public void payRegistersThenChargesWithThePinToTheHost() throws Exception {
        shadowOf(tm).setSubscriberId("502195512345678");
        AseandcbEndpoints.setPaid(true);
        // The two account strings the server holds for the game are passed as the last two
        // arguments of the payment.
        String[] account = AseandcbEndpoints.tuneDcbAccount("forest-1");
        new TuneDCB().TuneDCBPay(host, "300", "100 Coins", account[0], account[1]);
        Dialog form = withVisible(4);
        // The title view shows the item, then the game name in brackets, then four trailing
        // spaces.
        assertEquals("100 Coins (Guess What)    ", ((TextView) form.findViewById(1)).getText().toString());
        ((TextView) form.findViewById(4)).setText("60111222333");
        ((TextView) form.findViewById(5)).setText("900101-14-5678");
        ((TextView) form.findViewById(6)).setText("Ali");
        form.findViewById(8).performClick();
        // The server issues a code once the filled form is sent; the PIN dialog needs that value.
        waitFor(() -> AseandcbEndpoints.lastCode() != null);
        // The PIN dialog is recognised by view 6 being visible; ids 6 and 8 are reused here for
        // the PIN field and its button.
        Dialog pin = withVisible(6);
        ((TextView) pin.findViewById(6)).setText(AseandcbEndpoints.lastCode());
        pin.findViewById(8).performClick();
        waitFor(() -> !host.results.isEmpty());
        // Paid on the server, so the first result reaching the host is "OK".
        assertEquals("OK", host.results.get(0));
    }
}
