/*
 * Runs a Telkomsel carrier-billing charge through the DuniaGamesPurchase library and reports the
 * outcome. TelkomselPay stores the forest ID, amount, context and helper, then fetches a
 * semicolon-separated record from the GetInfo endpoint on a background task. That record is split
 * into status, user ID, program ID and password, which go to doPurchase with a time-stamped
 * reference code. The library then calls onPurchase, which stores the status, posts the
 * transaction to AddTransaction.aspx and passes the result to the context as an AseandcbResult.
 * Later steps read fields that earlier steps fill, so the calls depend on this order.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telkomsel.duniagamespurchaselib.DuniaGamesPurchase;
import com.telkomsel.duniagamespurchaselib.DuniaGamesPurchaseListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class Telkomsel extends Activity implements DuniaGamesPurchaseListener {

    /**
     * Status code from onPurchase. getStatusCode and getStatus read it, and getStatus throws
     * NullPointerException if it is called before the callback sets this field.
     */
    public String x;
    public String y;
    public String userID;
    public String statuses;
    public String programID;
    public String password;
    public String contentPrice;
    public String referenceCode;
    public String ID;
    public String amount;
    AseandcbResult AR;
    public Context con;
    private AdcbHelper helper;

    public void TelkomselPay(Context con, String ForestID, String appSecret, String Amount, AdcbHelper helper) {
        this.ID = ForestID;
        this.amount = Amount;
        this.con = con;
        this.helper = helper;

        CallWebPageTasks webPageTask = new CallWebPageTasks();
        webPageTask.applicationContext = con;
        // A system property with this key can replace the base URL. The fetched body comes back
        // through CallWebPageTasks.onPostExecute into passToTelkomsel.
        webPageTask.execute(System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/Game/API/GetInfo.aspx?telco=telkomsel&forestID=" + ForestID);
    }

    //Call Activity pass to Telkomsel Payment Library
    public void passToTelkomsel(String x) {
        // The parts map by position. For example, "1;u;p;pw" sets statuses "1", userID "u",
        // programID "p" and password "pw". A failed fetch yields "Failed Connect to server!",
        // which has no semicolon, so only statuses changes and the other fields keep their earlier
        // values.
        String values[] = x.split(";");
        for (int i = 0; i < values.length; i++) {
            if (i == 0) statuses = values[i];
            else if (i == 1) userID = values[i];
            else if (i == 2) programID = values[i];
            else if (i == 3) password = values[i];
        }

        // The amount comes from TelkomselPay, not from the fetched record.
        payTelkomSel(getContext(), getUserID(), getPassword(), getProgramID(), getAmount());
    }

    public void payTelkomSel(Context con, String userID, String password, String programID, String price) {
        // The pattern is day, abbreviated month, two-digit year, then hours, minutes and seconds.
        // Two purchases started in the same second get the same reference code.
        referenceCode = "T" + new SimpleDateFormat("ddMMMyyHHmmss").format(Calendar.getInstance().getTime());

        helper.logger("Telkomsel: DuniaGamesPurchase Initializing");
        DuniaGamesPurchase dugamespurchaseobj = new DuniaGamesPurchase(con, this);
        dugamespurchaseobj.doPurchase(userID, password, programID, getReferenceCode().toString(), price);
    }

    @Override
    public void onPurchase(String statusCode, String statusDesc) {
        // The status code and description are kept in x and y so that later getters and
        // SaveTransactions can read them.
        helper.logger("Telkomsel: onPurchase Callback: " + statusCode + "\n" + statusDesc);
        x = statusCode;
        y = statusDesc;
        if (x.equals("1")) {
            SaveTransactions();
        } else {
            SaveTransactions();
        }
        // The context given to TelkomselPay must implement AseandcbResult, or this cast throws
        // ClassCastException.
        AR = (AseandcbResult) con;
        AR.AseandcbChargingResult(referenceCode, getStatusCode(), amount, "Telkomsel");
    }

    public void SaveTransactions() {
        CallWebPageTask10 webPage = new CallWebPageTask10();
        webPage.applicationContext = con;
        String url, msisdn = null;
        try {
            // If the IMSI lookup throws, msisdn stays null and is sent as an empty string below.
            msisdn = helper.getImsi();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(con, "Error Detecting SIM", Toast.LENGTH_SHORT).show();
            helper.logger("Telkomsel: Exception: " + e.toString());
        }

        try {
            // Every value is UTF-8 URL-encoded. The status is "OK" only for status code "1" and
            // "FAILED" otherwise.
            url = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/AseanDCBAPI/Request/AddTransaction.aspx?" +
                    "forestid=" + URLEncoder.encode(ID, "UTF-8") + "&" +
                    "transactionid=" + URLEncoder.encode(referenceCode, "UTF-8") + "&" +
                    "msisdn=" + URLEncoder.encode(msisdn == null ? "" : msisdn, "UTF-8") + "&" +
                    "amount=" + URLEncoder.encode(amount, "UTF-8") + "&" +
                    "description=" + URLEncoder.encode("Dunia Games", "UTF-8") + "&" +
                    "status=" + URLEncoder.encode(getStatus(), "UTF-8") + "&" +
                    "telco=" + URLEncoder.encode("TelkomSel", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            helper.logger("Telkomsel: Exception: " + e.toString());
            // An empty URL makes getRequest fail, so it returns its fallback text.
            url = "";
        }

        webPage.execute(url);
    }

    //Call Game name and other info
    private class CallWebPageTasks extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // This indeterminate dialog shows on the UI thread before the fetch starts and is
            // cancelled in onPostExecute.
            dialog = ProgressDialog.show(this.applicationContext, "Initializing", "Please Wait...", true);
            helper.logger("Telkomsel: Get Game Name Initialized");
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            helper.logger("Telkomsel: Get Game Name Completed: " + result);
            // This runs on the UI thread and starts the purchase, so the library callback follows
            // from here.
            passToTelkomsel(result);
        }
    }

    //Call Activity Report to ASEAN DCB API
    private class CallWebPageTask10 extends AsyncTask<String, Void, String> {
        protected Context applicationContext;

        @Override
        protected void onPreExecute() {
            helper.logger("Telkomsel: Save Transaction Initialized");
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            helper.logger("Telkomsel: Save Transaction Completed: " + result);
        }
    }

    /**
     * Never returns null: the result is the body text, "Failed Connect to server!" if execute
     * throws, or "Error" if reading the body fails.
     */
    public String getRequest(String url) {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        String request = "Failed Connect to server!";
        try {
            HttpResponse response = client.execute(get);
            request = request(response);
        } catch (Exception localException) {
        }
        return request;
    }

    public static String request(HttpResponse response) {
        String result = "Error";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Every line gets a trailing newline, so the body "a;b" becomes "a;b\n". The last
                // field split by passToTelkomsel keeps that newline.
                str.append(line + "\n");
            }
            in.close();
            result = str.toString();
        } catch (Exception localException) {
        }
        return result;
    }

    public String getStatusCode() {
        return x;
    }

    public String getStatus() {
        // Only the code "1" counts as success.
        if (x.equalsIgnoreCase("1")) return "OK";
        else return "FAILED";
    }

    public String getStatusCodeDescription() {
        return y;
    }

    public String getUserID() {
        return userID;
    }

    public String getStatuses() {
        return statuses;
    }

    public String getPassword() {
        return password;
    }

    public String getProgramID() {
        return programID;
    }

    public String getContentPrice() {
        return contentPrice;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public String getID() {
        return ID;
    }

    public String getAmount() {
        return amount;
    }

    public Context getContext() {
        return con;
    }
}
