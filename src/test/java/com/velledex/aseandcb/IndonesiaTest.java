/*
 * Drives the library's pay call on an Indonesian SIM through the helpers of BillingTestBase.
 * payFromStore puts in the SIM and calls AseandcbPay, buy then picks a service and a carrier in
 * the two spinner dialogs, and each test reads the popup and the host's result, first unpaid and
 * then, after nextPurchasePaid, paid. The last three tests use system properties to move the
 * carriers' result requests. With them they show that polling repeats while the result server is
 * out of reach, that a transaction save still goes out when the subscriber id cannot be read, and
 * that cancelling the progress dialog stops polling.
 */
package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import org.junit.Test;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** The store's call on an Indonesian SIM: operator billing, ATM and vouchers. */
public class IndonesiaTest extends BillingTestBase {

    /** The store's call with the given Indonesian price, in rupiah, up to the service dialog. */
    void payFromStore(String rupiah) {
        sim("id", "510100000000001");
        // The price array holds one price per country: the rupiah price goes at index 1, which the
        // service dialog shows as "RP 50000", while index 0 is the Malaysian price used by
        // MalaysiaTest.
        new Aseandcb(host, ID, KEY).AseandcbPay("Thank you", new String[] { "300", rupiah, "30", "0", "100" }, "100 Coins");
    }

    /**
     * Returns every spinner entry in order, including the placeholder at position 0, so the tests
     * can compare the whole offer list.
     */
    static List<String> services() throws InterruptedException {
        Spinner spin = (Spinner) dialogWith(10).findViewById(10);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < spin.getCount(); i++) {
            entries.add(spin.getItemAtPosition(i).toString());
        }
        return entries;
    }

    @Test
    public void serviceDialogOffersWhatThePriceAllows() throws Exception {
        payFromStore("50000");
        // At 50000 the list includes ATM, and at 10000 (the next purchase) it does not, so which
        // services appear depends on the price.
        assertEquals(List.of("Select Service Type", "Operator Billing", "ATM", "Voucher"), services());
        assertEquals("RP 50000", text(dialogWith(10), 3));
        // Dismissing the first dialogs matters here: showing() looks for the newest dialog still
        // showing, and an old spinner left open could be picked up instead of the new one.
        nextPurchasePaid();
        payFromStore("10000");
        assertEquals(List.of("Select Service Type", "Operator Billing", "Voucher"), services());
    }

    /**
     * choose waits until some showing spinner offers the entry, so the second call also waits for
     * the carrier dialog that the first choice opens.
     */
    void buy(String rupiah, String service, String telco) throws Exception {
        payFromStore(rupiah);
        choose(service);
        choose(telco);
    }

    @Test
    public void telkomselPaysThroughThePurchaseLibrary() throws Exception {
        buy("10000", "Operator Billing", "Telkomsel");
        // The unpaid result carries "0" in its status field at index 1, and the paid one carries
        // the price as its amount at index 2.
        assertEquals("0", result("Telkomsel", false)[1]);
        nextPurchasePaid();
        buy("10000", "Operator Billing", "Telkomsel");
        assertEquals("10000", result("Telkomsel", true)[2]);
    }

    void xl(boolean rightCode) throws Exception {
        buy("10000", "Operator Billing", "XL Axiata");
        verify("6281712345678", rightCode);
    }

    @Test
    public void xlChargesAfterTheCode() throws Exception {
        xl(true);
        // The popup title is the short carrier name, while the vendor in the result is the longer
        // name.
        assertEquals("Billing Failed, Check Balance", popup("XL"));
        result("XL Axiata", false);
        nextPurchasePaid();
        xl(true);
        assertEquals("Billing Successful", popup("XL"));
        result("XL Axiata", true);
    }

    @Test
    public void xlWrongCode() throws Exception {
        xl(false);
        assertEquals("Error: Invalid Verification Code\nPlease try again", popup("XL"));
        // A wrong code shows the error popup and delivers no result to the host.
        assertTrue(host.results.isEmpty());
    }

    @Test
    public void atmBcaIsPaidWhenTheMimopayResultSaysSo() throws Exception {
        buy("50000", "ATM", "ATM BCA");
        // The ATM vendor names in results have no space, so "ATM BCA" comes back as "ATMBCA".
        assertEquals("Payment Was Rejected / Charging Failed", popup("Result"));
        result("ATMBCA", false);
        nextPurchasePaid();
        buy("50000", "ATM", "ATM BCA");
        assertEquals("OK", popup("Result"));
        assertEquals("50000", result("ATMBCA", true)[2]);
    }

    @Test
    public void atmBersamaIsPaidWhenTheMimopayResultSaysSo() throws Exception {
        buy("50000", "ATM", "ATM Bersama");
        result("ATMBersama", false);
        nextPurchasePaid();
        buy("50000", "ATM", "ATM Bersama");
        assertEquals("OK", popup("Result"));
        result("ATMBersama", true);
    }

    @Test
    public void smartfrenVoucher() throws Exception {
        buy("10000", "Voucher", "Smartfren");
        // An unpaid voucher reports "Failed" as its status instead of "0".
        assertEquals("Failed", result("Smartfren", false)[1]);
        nextPurchasePaid();
        buy("10000", "Voucher", "Smartfren");
        assertEquals("OK", popup("Result"));
        result("Smartfren", true);
    }

    @Test
    public void sevelinVoucher() throws Exception {
        buy("10000", "Voucher", "Sevelin");
        assertEquals("Failed", result("Sevelin", false)[1]);
        nextPurchasePaid();
        buy("10000", "Voucher", "Sevelin");
        assertEquals("OK", popup("Result"));
        result("Sevelin", true);
    }

    /** Starts a paid purchase through the given carrier; XLVoucher, which no dialog offers, through its own entry. */
    void pay(String telco) throws Exception {
        nextPurchasePaid();
        if (telco.equals("XLVoucher")) {
            new XLVoucher().XLVoucherPayment(host, "Thank you", "100 Coins", ID, KEY);
        } else {
            // ATM purchases use 50000, since at 10000 the service dialog does not offer ATM (see
            // serviceDialogOffersWhatThePriceAllows).
            buy(telco.startsWith("ATM") ? "50000" : "10000", telco.startsWith("ATM") ? "ATM" : "Voucher", telco);
        }
    }

    /** Points every carrier's Mimopay result request at the given base address. */
    static void resultsAt(String base) {
        // Each of the four host names gets the same base, under a property key of "aseandcb.url."
        // plus the name.
        for (String name : new String[] { "dcb-gateway.example", "api.payments.example", "developer.dcb-gateway.example",
                "developer.payments.example" }) {
            System.setProperty("aseandcb.url." + name, base);
        }
    }

    /** Runs the main thread through the given seconds, as time and the server's answers pass. */
    static void idle(int seconds) throws InterruptedException {
        // Each step advances the main looper by 500 ms and sleeps 10 ms of real time so that
        // server threads can answer; idle(12) makes 24 steps, or 12 s of looper time.
        for (int i = 0; i < seconds * 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
    }

    static Dialog progress() {
        // Returns the newest showing progress dialog, or null when none shows.
        return showing(d -> d instanceof ProgressDialog);
    }

    @Test
    public void resultServerOutOfReachIsAskedAgainUntilItAnswers() throws Exception {
        int closed;
        // Port 0 asks for any free port, and try-with-resources closes the socket again, so
        // nothing listens on that port and requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        for (String telco : new String[] { "ATM BCA", "ATM Bersama", "Sevelin", "Smartfren", "XLVoucher" }) {
            // The redirect is set before each pay so that the carrier's first result request
            // already goes to the closed port.
            resultsAt("http://127.0.0.1:" + closed);
            pay(telco);
            idle(12);
            // After 12 s with no answer, no result has arrived and the progress dialog is still
            // up, so the library keeps polling and does not give up.
            assertTrue(telco, host.results.isEmpty());
            assertNotNull(telco, progress());
            // Once the requests are pointed back at the server, the next poll succeeds and a paid
            // result arrives.
            resultsAt(server.url());
            result(telco.replace(" ", ""), true);
        }
    }

    @Test
    public void paymentIsSavedWhenTheSimCannotBeRead() throws Exception {
        // A copy-on-write list, because the handler adds from server threads while the test thread
        // scans it in waitFor.
        List<String> saves = new CopyOnWriteArrayList<>();
        for (String api : new String[] { "AseanDCBAPI", "PaymentAPI", "DcbApi" }) {
            // The same handler serves all three API paths: it records the raw query and answers
            // "OK".
            server.httpServer().createContext("/" + api + "/Request/AddTransaction.aspx", exchange -> {
                saves.add(exchange.getRequestURI().getRawQuery());
                StandInServer.send(exchange, 200, "OK");
            });
        }
        // as on Android 10 and later, where an app may not read the subscriber id
        shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        for (String telco : new String[] { "ATM BCA", "ATM Bersama", "Sevelin", "XLVoucher" }) {
            pay(telco);
            String vendor = telco.replace(" ", "");
            result(vendor, true);
            // Passes once some saved query has an empty msisdn parameter and ends with this
            // vendor, for example "telco=ATMBersama" for "ATM Bersama".
            waitFor(() -> saves.stream().anyMatch(q -> q.contains("&msisdn=&") && q.endsWith("telco=" + vendor)));
        }
    }

    @Test
    public void cancelStopsThePollingWithARequestUnderway() throws Exception {
        // The semaphore starts with no permits, so each result request blocks in the handler until
        // the test releases it, and asked counts the requests that arrive.
        Semaphore answer = new Semaphore(0);
        AtomicInteger asked = new AtomicInteger();
        server.httpServer().createContext("/held/", exchange -> {
            asked.incrementAndGet();
            answer.acquireUninterruptibly();
            StandInServer.send(exchange, 200, "Error");
        });
        // The "/held" prefix sends the result requests to the handler's context instead of the
        // server's usual answers.
        resultsAt(server.url() + "/held");
        for (String telco : new String[] { "ATM BCA", "Smartfren" }) {
            // Drains the permits left from the earlier release(100), so the next request blocks
            // again.
            answer.drainPermits();
            asked.set(0);
            pay(telco);
            // Waits until exactly one request is held, then cancels through the progress dialog's
            // negative button while that request is still underway.
            waitFor(() -> asked.get() == 1);
            ((ProgressDialog) progress()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Lets the held request finish after the cancel; if polling went on, asked would rise
            // above 1 during the idle that follows.
            answer.release(100);
            idle(15);
            assertEquals(telco, 1, asked.get());
            assertNull(telco, progress());
            assertTrue(telco, host.results.isEmpty());
        }
    }
}
