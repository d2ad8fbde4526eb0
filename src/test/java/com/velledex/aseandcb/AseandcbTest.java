/*
 * The tests call Aseandcb.AseandcbPay and AutoDetect.DetectMyNumber on the host from
 * BillingTestBase, set the SIM through the inherited sim(), and read the dialogs and toasts these
 * show. Dialogs stay in Robolectric's shown list, so closeAll dismisses them between calls.
 */
package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;

import standin.AseandcbEndpoints;

/** The entry's checks before any carrier, the key hash, and AutoDetect. */
public class AseandcbTest extends BillingTestBase {
    /**
     * Store prices for the overload that takes a price list; where a country and the single price
     * 5 are passed, the other overload is used.
     */
    static final String[] STORE_PRICES = { "300", "10000", "30", "0", "100" };

    static void closeAll() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    @Test
    public void simCountryAndPricesEndInThePopupsTheCodeShows() throws Exception {
        // An empty SIM country and a "us" SIM both stop at the SIM error before any carrier is
        // tried.
        sim("", null);
        new Aseandcb(host, ID, KEY).AseandcbPay("Thank you", STORE_PRICES, "100 Coins");
        assertTrue(popup("Error").startsWith("Error detecting SIM"));
        closeAll();
        sim("us", "310260000000001");
        new Aseandcb(host, ID, KEY).AseandcbPay("Thank you", STORE_PRICES, "100 Coins");
        assertTrue(popup("Error").startsWith("Error detecting SIM"));
        closeAll();
        // Vietnam with price 5 finds no telco, a "th" SIM with the store prices asks for prices,
        // and an "sg" SIM is not supported.
        new Aseandcb(host, ID, KEY).AseandcbPay("Vietnam", "5", "Thank you", "100 Coins");
        assertEquals("No Available Telco", popup("Sorry"));
        closeAll();
        sim("th", "520010000000001");
        new Aseandcb(host, ID, KEY).AseandcbPay("Thank you", STORE_PRICES, "100 Coins");
        assertEquals("Please specify prices", popup("Error"));
        closeAll();
        sim("sg", null);
        new Aseandcb(host, ID, KEY).AseandcbPay("Singapore", "5", "Thank you", "100 Coins");
        assertEquals("SIM Card Not Supported", popup("Error"));
    }

    @Test
    public void aGameTheServerDoesNotKnowStopsAtTheTitle() throws Exception {
        sim("my", "502120000000001");
        // The title lookup for an unknown game ends in the Game Not Exist toast, and no result
        // reaches the host.
        new Aseandcb(host, "unknown", KEY).AseandcbPay("Thank you", STORE_PRICES, "100 Coins");
        waitFor(() -> "Game Not Exist".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.results.isEmpty());
    }

    @Test
    public void aBase64SecretFindsTheGameTitle() throws Exception {
        // A key holding +, / and = still finds the registered title, shown in the header text,
        // which ends in four spaces.
        AseandcbEndpoints.registerGame(ID, "k+e/y=", "Guess What");
        sim("my", "502120000000001");
        new Aseandcb(host, ID, "k+e/y=").AseandcbPay("Thank you", STORE_PRICES, "100 Coins");
        assertEquals("100 Coins (Guess What)    ", text(dialogWith(10), 1));
    }

    @Test
    public void testKeyHashIsTheSha1OfTheSigningCertificate() throws Exception {
        PackageInfo info = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
        // SHA-1 of the certificate bytes, Base64-encoded with DEFAULT flags, which put a line
        // break at the end.
        byte[] sha1 = MessageDigest.getInstance("SHA").digest(new byte[] { 1, 2, 3 });
        assertEquals(Base64.encodeToString(sha1, Base64.DEFAULT), new Aseandcb(host, ID, KEY).testKeyHash());
    }

    @Test
    public void autoDetectShowsTheOperatorOfTheNumber() throws Exception {
        TelephonyManager tm = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("DiGi");
        // With a 60 number the button shows the SIM's operator name in capitals, even for a bare
        // "60"; the 62 number shows TELKOMSEL though the SIM says MAXIS.
        new AutoDetect().DetectMyNumber(host, "60161234567");
        assertEquals("DIGI", ((Button) ShadowDialog.getLatestDialog().findViewById(5)).getText().toString());
        shadowOf(tm).setSimOperatorName("MAXIS");
        new AutoDetect().DetectMyNumber(host, "60");
        assertEquals("MAXIS", ((Button) ShadowDialog.getLatestDialog().findViewById(5)).getText().toString());
        new AutoDetect().DetectMyNumber(host, "62812345678");
        assertEquals("TELKOMSEL", ((Button) ShadowDialog.getLatestDialog().findViewById(5)).getText().toString());
    }

    @Test
    public void autoDetectShowsThePhilippineOperatorOfTheListedPrefix() throws Exception {
        String[][] numbers = { { "639251234567", "SMART" }, { "639071234567", "GLOBE" }, { "639221234567", "SUN" } };
        for (String[] number : numbers) {
            new AutoDetect().DetectMyNumber(host, number[0]);
            assertEquals(number[1], ((Button) ShadowDialog.getLatestDialog().findViewById(5)).getText().toString());
        }
        int shown = ShadowDialog.getShownDialogs().size();
        // A prefix missing from the list opens no new dialog, so the shown count stays the same.
        new AutoDetect().DetectMyNumber(host, "639011234567");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
