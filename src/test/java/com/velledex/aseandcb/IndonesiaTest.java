package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The store's call on an Indonesian SIM: operator billing, ATM and vouchers. */
public class IndonesiaTest extends BillingTestBase {

    /** The store's call with the given Indonesian price, in rupiah, up to the service dialog. */
    void payFromStore(String rupiah) {
        sim("id", "510100000000001");
        new Aseandcb(host, ID, KEY).AseandcbPay("Thank you", new String[] { "300", rupiah, "30", "0", "100" }, "100 Coins");
    }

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
        assertEquals(List.of("Select Service Type", "Operator Billing", "ATM", "Voucher"), services());
        assertEquals("RP 50000", text(dialogWith(10), 3));
        nextPurchasePaid();
        payFromStore("10000");
        assertEquals(List.of("Select Service Type", "Operator Billing", "Voucher"), services());
    }

    void buy(String rupiah, String service, String telco) throws Exception {
        payFromStore(rupiah);
        choose(service);
        choose(telco);
    }

    @Test
    public void telkomselPaysThroughThePurchaseLibrary() throws Exception {
        buy("10000", "Operator Billing", "Telkomsel");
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
        assertTrue(host.results.isEmpty());
    }

    @Test
    public void atmBcaIsPaidWhenTheMimopayResultSaysSo() throws Exception {
        buy("50000", "ATM", "ATM BCA");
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
}
