/*
 * Each test buys twice, unpaid and then paid, using the BillingTestBase helpers. It covers three
 * entry points: a pay call naming the country with one price, the pay call with a price array
 * where the SIM picks the country, and a country pay that starts at the carrier dialog.
 */
package com.velledex.aseandcb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Singapore, the Philippines, Sri Lanka and Thailand, each through its carrier. */
public class OtherCountriesTest extends BillingTestBase {

    void m1ForNamedCountry() throws Exception {
        sim("sg", "525030000000001");
        // This call names the country and gives one price, "5", which the dialog shows as "SGD
        // 5.00" and the paid result returns as its amount.
        new Aseandcb(host, ID, KEY).AseandcbPay("Singapore", "5", "Thank you", "100 Coins");
        assertEquals("SGD 5.00", text(dialogWith(10), 3));
        choose("Operator Billing");
        choose("M1 Post-Paid");
    }

    @Test
    public void m1ForANamedCountry() throws Exception {
        m1ForNamedCountry();
        assertEquals("Billing Failed", popup("M1"));
        result("M1", false);
        nextPurchasePaid();
        m1ForNamedCountry();
        assertEquals("Billing Successful", popup("M1"));
        assertEquals("5", result("M1", true)[2]);
    }

    void codapayFromStore() throws Exception {
        sim("ph", "515020000000001");
        // On this SIM the paid result's amount is "30", the array's entry at index 2.
        new Aseandcb(host, ID, KEY).AseandcbPay("Thank you", new String[] { "300", "10000", "30", "0", "100" }, "100 Coins");
        choose("Operator Billing");
        choose("Smart, Sun & Globe");
    }

    @Test
    public void codapayOnAPhilippineSim() throws Exception {
        codapayFromStore();
        assertEquals("Billing Failed", popup("CodapayPhilippines"));
        result("CodapayPhilippines", false);
        nextPurchasePaid();
        codapayFromStore();
        assertEquals("Billing Successful", popup("CodapayPhilippines"));
        assertEquals("30", result("CodapayPhilippines", true)[2]);
    }

    void dialogForCountry(boolean rightCode) throws Exception {
        sim("lk", "413020000000001");
        // The country pay shows no service dialog, so only the carrier is chosen before the phone
        // step.
        new Aseandcb(host, ID, KEY).AseandcbCountryPay("Sri Lanka", "Thank you", "100", "100 Coins");
        choose("Dialog");
        verify("94771234567", rightCode);
    }

    @Test
    public void dialogChargesAfterTheCode() throws Exception {
        dialogForCountry(true);
        // The popup title differs from the vendor name in the result.
        assertEquals("Billing Failed, Check Balance", popup("Axiata Dialog"));
        result("Dialog", false);
        nextPurchasePaid();
        dialogForCountry(true);
        assertEquals("Billing Successful", popup("Axiata Dialog"));
        result("Dialog", true);
    }

    @Test
    public void dialogWrongCode() throws Exception {
        dialogForCountry(false);
        assertEquals("Error: Invalid Verification Code\nPlease try again", popup("Axiata Dialog"));
        assertTrue(host.results.isEmpty());
    }

    void aisOnAThaiSim() throws Exception {
        sim("th", "520010000000001");
        // This array has a sixth entry; when paid, the result's status field reads "Completed" and
        // not the amount.
        new Aseandcb(host, ID, KEY).AseandcbPay("Thank you", new String[] { "300", "10000", "30", "3", "100", "20" }, "100 Coins");
        choose("Operator Billing");
        choose("AIS");
    }

    @Test
    public void aisIsPaidWhenCompleted() throws Exception {
        aisOnAThaiSim();
        assertEquals("Billing Failed", popup("AIS"));
        result("AIS", false);
        nextPurchasePaid();
        aisOnAThaiSim();
        assertEquals("Billing Successful", popup("AIS"));
        assertEquals("Completed", result("AIS", true)[1]);
    }
}
