/*
 * Drives the pay call on Malaysian SIMs and the separate Mife entry point. payFromStore puts in
 * the SIM and passes the Malaysian price in sen at index 0 of the price array, and operatorBilling
 * picks the service and the carrier on the first SIM. The tests then run verify, the popup and the
 * host's result. The server's paid state is set with setPaid before a single purchase, or with
 * nextPurchasePaid between an unpaid and a paid one.
 */
package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.AseandcbEndpoints;
import standin.StandInServer;

/** The store's call on a Malaysian SIM, through each Malaysian carrier. */
public class MalaysiaTest extends BillingTestBase {
    /**
     * With the second IMSI no service or carrier is chosen: tuneTalk goes straight to a form of
     * its own.
     */
    static final String MAXIS_SIM = "502120000000001", TUNETALK_SIM = "502195500000001";

    /** The store's call (its prices by country) with the given Malaysian price, in sen. */
    void payFromStore(String price, String imsi) {
        sim("my", imsi);
        // Index 0 carries the price in sen, so 300 is shown as "RM 3" on the service dialog and as
        // "RM 3.0" on the carrier dialog.
        new Aseandcb(host, ID, KEY).AseandcbPay("Thank you", new String[] { price, "10000", "30", "0", "100" }, "100 Coins");
    }

    void operatorBilling(String price, String telco) throws Exception {
        payFromStore(price, MAXIS_SIM);
        choose("Operator Billing");
        choose(telco);
    }

    @Test
    public void digiChargesAfterTheCodeAndPaysWhenTheServerSaysSo() throws Exception {
        // The server is set to paid before the first purchase, so this test needs no unpaid round
        // first.
        AseandcbEndpoints.setPaid(true);
        payFromStore("300", MAXIS_SIM);
        Dialog service = dialogWith(10);
        // The title is compared exactly, including its four trailing spaces.
        assertEquals("100 Coins (Guess What)    ", text(service, 1));
        assertEquals("RM 3", text(service, 3));
        choose("Operator Billing");
        assertEquals("RM 3.0", text(dialogWith(10), 3));
        choose("Digi");
        verify("60123456789", true);
        assertEquals("Billing Successful", popup("Digi"));
        assertEquals("300", result("Digi", true)[2]);
    }

    @Test
    public void digiUnpaid() throws Exception {
        operatorBilling("300", "Digi");
        verify("60123456789", true);
        assertEquals("Billing Failed", popup("Digi"));
        result("Digi", false);
    }

    @Test
    public void digiChargeWithTheNetworkGoneFails() throws Exception {
        // Starting and then stopping a server yields a URL where nothing listens.
        StandInServer gone = StandInServer.start();
        gone.stop();
        operatorBilling("300", "Digi");
        verify("60123456789", true);
        // The property is set after the code is entered but before the popup, so only the step
        // that follows verification meets the stopped server, and the popup reports failure.
        System.setProperty("aseandcb.url.203.0.113.10", gone.url());
        assertEquals("Billing Failed", popup("Digi"));
        result("Digi", false);
    }

    @Test
    public void digiWrongCodeChargesNothing() throws Exception {
        operatorBilling("300", "Digi");
        verify("60123456789", false);
        assertEquals("Error: Invalid Verification Code\nPlease try again", popup("Digi"));
        assertTrue(host.results.isEmpty());
    }

    @Test
    public void maxisPaidAndUnpaid() throws Exception {
        operatorBilling("500", "Maxis");
        // This carrier asks for no phone number or code, so the popup follows the carrier choice
        // directly.
        assertEquals("Billing Failed", popup("Maxis"));
        result("Maxis", false);
        nextPurchasePaid();
        operatorBilling("500", "Maxis");
        assertEquals("Billing Successful", popup("Maxis"));
        assertEquals("500", result("Maxis", true)[2]);
    }

    @Test
    public void uMobilePaidAndUnpaid() throws Exception {
        operatorBilling("500", "UMobile");
        verify("60198765432", true);
        assertEquals("Billing Failed", popup("UMobile"));
        result("UMobile", false);
        nextPurchasePaid();
        operatorBilling("500", "UMobile");
        verify("60198765432", true);
        assertEquals("Billing Successful", popup("UMobile"));
        result("UMobile", true);
    }

    @Test
    public void uMobileWrongCode() throws Exception {
        operatorBilling("500", "UMobile");
        verify("60198765432", false);
        assertEquals("Error: Invalid Verification Code\nPlease try again", popup("UMobile"));
        assertTrue(host.results.isEmpty());
    }

    /** A TuneTalk SIM at a TuneTalk price: registration unless done, then the PIN the server sends (or a wrong one). */
    void tuneTalk(boolean register, boolean rightPin) throws Exception {
        payFromStore("300", TUNETALK_SIM);
        if (register) {
            // Fields 4 and 5 are filled directly, then field 6 is typed and button 8 tapped; the
            // PIN step below reuses that same field and button pair.
            Dialog form = dialogWith(4);
            ((TextView) form.findViewById(4)).setText("60111222333");
            ((TextView) form.findViewById(5)).setText("900101-14-5678");
            type(6, "Ali", 8);
        }
        // Waits until the server has sent a PIN, so that the right one can be typed.
        waitFor(() -> AseandcbEndpoints.lastCode() != null);
        type(6, rightPin ? AseandcbEndpoints.lastCode() : "0", 8);
    }

    @Test
    public void tuneTalkRegistersThenChargesWithThePin() throws Exception {
        tuneTalk(true, true);
        result("TuneTalk", false);
        nextPurchasePaid();
        tuneTalk(false, true);
        result("TuneTalk", true);
    }

    @Test
    public void tuneTalkWrongPin() throws Exception {
        tuneTalk(true, false);
        // A wrong PIN is reported in a support AlertDialog instead of the library popup, so its
        // text is read from android.R.id.message, and that text begins with a space.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(" Sorry, PIN Not Match. Please try again.", message.getText().toString());
        assertTrue(host.results.isEmpty());
    }

    /** A host that also takes MIFE results. */
    public static class MifeHost extends HostActivity implements MifeResult {
        /**
         * Statuses in arrival order; the test checks only the first.
         */
        final List<String> statuses = new ArrayList<>();

        @Override
        public void MifeChargingResult(String status, String reference) {
            statuses.add(status);
        }
    }

    @Test
    public void mifeChargesAfterTheCodeAndGivesThePlainStatus() throws Exception {
        // A separate host activity, so the status reaches MifeChargingResult and not the base
        // host.
        MifeHost mifeHost = Robolectric.buildActivity(MifeHost.class).setup().get();
        AseandcbEndpoints.setPaid(true);
        // Mife takes the price as a plain string and needs no SIM, so the phone step comes right
        // after the call.
        new Mife().MifePay(mifeHost, "Thank you", "300", "100 Coins", ID, KEY);
        verify("60123456789", true);
        waitFor(() -> !mifeHost.statuses.isEmpty());
        assertEquals("success", mifeHost.statuses.get(0));
    }

    @Test
    public void priceNotOnTheListShowsThePopup() throws Exception {
        payFromStore("7", MAXIS_SIM);
        // 7 is not a listed price, so the popup shows the rejected value after its fixed text.
        assertEquals("Unavailable price for : 7", popup("Sorry!"));
    }
}
