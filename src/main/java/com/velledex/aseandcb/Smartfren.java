/*
 * Runs one Mimopay voucher top-up, then polls a payment-results endpoint until the transaction is
 * decided. SmartfrenVoucher stores the caller's context, app keys, item and helper, and then
 * initMimoPay starts the top-up behind a blocking progress dialog. When the Mimopay callback
 * reports OK/Sukses, runPing is posted after 5 seconds. Each ping runs PingServerTask off the UI
 * thread and passes the response to handleResult. A response holding a status and an amount ends
 * polling, reports the outcome through the context's AseandcbResult callback and saves the
 * transaction with SaveTask. The shared handler, runPing, bGetResult, pingCount and transID tie
 * these steps together.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;
import com.mimopay.merchant.Merchant;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * No lifecycle method is overridden, so all work starts from SmartfrenVoucher. The Context passed
 * there must implement AseandcbResult, because results are delivered by casting it.
 */
class Smartfren extends Activity{

    public Mimopay mMimopay = null;
    public boolean mbGateway = false;
    /**
     * Set when a top-up starts and cleared by the dialog's Cancel button; while it is false, a
     * failed poll is not rescheduled.
     */
    public boolean bGetResult = false;
    public ProgressDialog progressDialog;
    public String ITEM;
    public String AMOUNT;
    /**
     * Raw body of the most recent poll, written by PingServerTask.ping on its background thread.
     */
    public String transResult;
    public String statuses;
    /**
     * Unix time in seconds taken at the start of initMimoPay, as text. It is used as the Mimopay
     * trade id, as the poll query value and as the saved transaction id.
     */
    public String transID;
    public String MESSAGE;
    public String APP_ID ;
    public String GAME_NAME;
    public String APP_SECRET;
    public String REFERENCE;
    /**
     * Holds the decoded status text from decipherRetCode rather than the numeric code, and that
     * text is sent as the saved status.
     */
    public String STATUS_CODE;
    public Context CONTEXT;
    /**
     * Counts rescheduled polls over the object's life; nothing shown resets it, so a second top-up
     * on the same instance starts from the earlier count.
     */
    public int pingCount = 0;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs
     * this object. Every postDelayed of runPing goes through it, which lets removeCallbacks cancel
     * a pending poll.
     */
    final private Handler handler = new Handler();
    private AdcbHelper helper;
    private Runnable runPing = new Runnable() {
        @Override
        public void run() {
            pingServer();
        }
    };

    public Smartfren() {}

    /**
     * Must run before any other method, because it sets CONTEXT and helper, which nearly every
     * other path dereferences; it then starts the top-up at once.
     */
    public void SmartfrenVoucher(Context context, String message, String item, String app_id, String app_secret, AdcbHelper adcbHelper) {
        CONTEXT = context;
        MESSAGE = message;
        APP_ID = app_id;
        APP_SECRET = app_secret;
        ITEM = item;
        helper = adcbHelper;
        initMimoPay();
    }

    public void initMimoPay() {
        String secretKey = null;
        String privateKey = null;
        // Boxed so that toString can produce the trade id; for example, 1234567890 ms becomes
        // "1234567".
        Long timestamp = System.currentTimeMillis() / 1000;
        String trade_item = ITEM;
        String trade_id = timestamp.toString();
        // Both keys come from Merchant.get. If either call throws, that key stays null and the
        // else branch below reports the problem instead of starting a payment.
        try {
            secretKey = Merchant.get(true,"1QkJCZ7ONPP/SRZ9OPe49V==");
            privateKey = Merchant.get(false,"BBSZFxHxpmoSXj6ucFohaw==");
        } catch (Exception e){
            Log.d("staging error", "e: " + e.toString());
            helper.logger("Smartfren: Exception: " + e.toString());
        }

        if (secretKey != null && privateKey != null) {
            mMimopay = new Mimopay(CONTEXT,
                    "YOUR_USER_ID",
                    "YOUR_MERCHANT_CODE",
                    trade_item,
                    trade_id,
                    secretKey,
                    privateKey,
                    "IDR",
                    new MimopayInterface() {
                        @Override
                        public void onReturn(String resultcode, ArrayList<String> dataExtra) {
                            Log.d("MimopayInterface", "onReturn: " + resultcode);

                            // A null dataExtra is ignored entirely, so no poll is scheduled and no
                            // result is reported.
                            if (dataExtra != null) {
                                try {
                                    String msg = resultcode + "\n\n";

                                    int i;
                                    String s;
                                    // Logs each entry with its index, for example "[1] OK".
                                    for (i = 0, s = ""; i < dataExtra.size(); i++) {
                                        s = dataExtra.get(i);
                                        msg = msg + s + "\n";
                                        Log.d("Return String", String.format("[%d] %s", i, s));
                                    }

                                    handleMimoResult(dataExtra);
                                } catch (IndexOutOfBoundsException ex) {
                                    ex.printStackTrace();
                                    ((AseandcbResult)CONTEXT).AseandcbChargingResult(transID, "Failed", "0", "Smartfren");
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    }
            );
            // Set before executeTopup so that the callback and the later polls already see this
            // run's id.
            transID = trade_id;
            mMimopay.enableGateway(true);
            mMimopay.enableLog(true);
            bGetResult = true;
            mMimopay.executeTopup("smartfren");
            // The dialog is built after executeTopup starts. setCancelable(false) means only the
            // Cancel button below can close it early.
            progressDialog = new ProgressDialog(CONTEXT);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stops future retries and drops a pending poll. A ping already in flight
                    // still reaches handleResult, which still accepts a complete result but no
                    // longer reschedules on failure.
                    bGetResult = false;
                    handler.removeCallbacks(runPing);
                    progressDialog.dismiss();
                }
            });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            // Clears any poll left pending from an earlier top-up on this instance, since handler
            // and runPing are shared.
            handler.removeCallbacks(runPing);
            progressDialog.show();
        } else {
            Toast.makeText(CONTEXT, "secretKey problem!", Toast.LENGTH_LONG).show();
            helper.logger("Smartfren: Secret Key Problem");
        }
    }

    /**
     * Expects the status at index 1 and the message at index 2, and both must match
     * case-insensitively. For example, [x, "ok", "SUKSES"] schedules the first poll after 5000 ms,
     * while anything else reports "Failed" with amount "0" and closes the dialog.
     */
    private void handleMimoResult(ArrayList<String> dataExtra) {
        String status = dataExtra.get(1);
        String message = dataExtra.get(2);

        if (status.equalsIgnoreCase("OK") && message.equalsIgnoreCase("Sukses")) {
            helper.logger("MimoResult calling runnable");
            handler.postDelayed(runPing, 5000);
        } else {
            ((AseandcbResult)CONTEXT).AseandcbChargingResult(transID, "Failed", "0", "Smartfren");
            progressDialog.dismiss();
        }
    }

    /**
     * Creates a new AsyncTask for each poll, because an AsyncTask instance can run only once; the
     * transaction id goes into the trid query parameter.
     */
    public void pingServer() {
        PingServerTask pingServer = new PingServerTask();
        pingServer.applicationContext = this;
        pingServer.execute(System.getProperty("aseandcb.url.developer.payments.example", "https://developer.payments.example") + "/API/GetMimopayResult.aspx?trid=" +transID);
    }

    /**
     * Accepts a body only if it contains no "Error" and at least one ';'. The sentinels fail this
     * test: "Error" directly, and "Failed Connect to server!" because it has no ';'. Failures
     * repoll every 5000 ms while bGetResult holds, for up to 14500 retries (72500 s, roughly 20
     * hours), and then show Timeout.
     */
    public void handleResult(String result) {
        if (!result.contains("Error") && result.contains(";")) {
            progressDialog.dismiss();
            handler.removeCallbacks(runPing);
            // STATUS_CODE and AMOUNT must be set here before SaveTransactionAseanDCB runs, since
            // it builds its URL from these fields.
            STATUS_CODE = getResultStatus(result);
            AMOUNT = getResultAmount(result);
            Log.d("AseanDCB", "StatusCode " +getResultStatus(result));
            popup("Result", getResultStatus(result));
            ((AseandcbResult) CONTEXT).AseandcbChargingResult(transID, getResultStatus(result), getResultAmount(result), "Smartfren");
            SaveTransactionAseanDCB(getResultAmount(result));
        } else if (bGetResult) {
            if (pingCount < 14500) {
                pingCount += 1;
                // Removing first keeps at most one poll queued.
                handler.removeCallbacks(runPing);
                helper.logger("PingCount Calling Runnable");
                handler.postDelayed(runPing, 5000);
            } else {
                Toast.makeText(CONTEXT,"Timeout", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }
    }

    protected void popup(String title, String text) {
        helper.popup(title, text);
    }

    /**
     * Builds a title, a grey message and a green CONTINUE button stacked vertically inside a
     * wrapper layout, using view ids 1, 2 and 3. No click listener is attached here.
     */
    protected LinearLayout popUpBuilder()
    {
        final float scale = CONTEXT.getResources().getDisplayMetrics().density;
        int px;
        int padding;
        LinearLayout mainLayout;
        final LinearLayout popupLayout;

        final TextView title = new TextView(CONTEXT); //TextBox Title
        title.setId(1);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        title.setLayoutParams(params1);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setText("Title");
        title.setTextColor(Color.BLACK);

        final TextView messageBox = new TextView(CONTEXT); //TextBox Message
        messageBox.setId(2);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, 30 dp gives
        // (int)60.5 = 60 px, and the 20 dp top margin gives 40 px.
        px = (int) (30 * scale + 0.5f);  // Converting 30dp to pixels
        params2.setMargins(px, (int) (20 * scale + 0.5f), px, px);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        messageBox.setLayoutParams(params2);
        messageBox.setGravity(Gravity.CENTER);
        messageBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageBox.setText("This is the message that is going to be displayed");
        messageBox.setTextColor(Color.GRAY);

        final Button cont = new Button(CONTEXT);//Button
        cont.setId(3);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        padding = (int) (10 * scale + 0.5f); //padding
        params3.setMargins(0, padding, 0, padding);
        params3.gravity = Gravity.CENTER_HORIZONTAL;
        cont.setLayoutParams(params3);
        cont.setBackgroundColor(Color.parseColor("#47ae33"));
        cont.setText("CONTINUE");
        cont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cont.setTextColor(Color.WHITE);

        mainLayout = new LinearLayout(CONTEXT); //Popup
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Reuses the 30 dp pixel value for the outer top and bottom margins.
        params4.setMargins(0, px, 0, px);
        mainLayout.setLayoutParams(params4);
        mainLayout.addView(title);
        mainLayout.addView(messageBox);
        mainLayout.addView(cont);

        popupLayout = new LinearLayout(CONTEXT);
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupLayout.setLayoutParams(params);
        popupLayout.addView(mainLayout);
        return popupLayout;
    }

    /**
     * Each call makes its own client and shuts its connection manager down afterward. An exception
     * from execute leaves the sentinel text, so callers get text back rather than that exception.
     */
    public String getRequest(String url){
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);

        String result="Failed Connect to server!";
        try {
            HttpResponse response = httpclient.execute(request);
            result= request(response);
        } catch(Exception ex) {}
        httpclient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Reads the whole body line by line and appends a newline after each line, so a body
     * "a;50000:100" comes back as "a;50000:100\n". A read failure returns "Error".
     */
    public static String request(HttpResponse response){
        String result = "Error";
        try{
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                str.append(line + "\n");
            }
            in.close();
            result = str.toString();
        }catch(Exception ex){}
        return result;
    }

    /**
     * Takes the second ';'-separated field and decodes the part before its first ':'. For
     * "T;51004:5000;x" that part is "51004", which is returned as "Insufficient Fund". The text
     * needs at least two ';'-separated fields.
     */
    public String getResultStatus(String text) {
        String[] parts = text.split(";");
        String[] innerParts = parts[1].split(":");

        return(decipherRetCode(innerParts[0]));
    }

    /**
     * Uses the same split as getResultStatus but returns the text after the first ':'. For
     * "T;51004:5000;x" that is "5000". The field must contain a ':' so that innerParts[1] exists.
     */
    public String getResultAmount(String text) {
        String[] parts = text.split(";");
        String[] innerParts = parts[1].split(":");

        return(innerParts[1]);
    }

    /**
     * Maps a code to an index in the first switch and the index to text in the second. A code not
     * listed keeps index -1 and yields "Error". A null statusCode throws, because a switch on a
     * String calls hashCode.
     */
    public String decipherRetCode(final String statusCode) {
        int inti = -1;
        String result = "";

        switch (statusCode) {
            case "50000": inti = 0; break;
            case "50001": inti = 1; break;
            case "50002": inti = 2; break;
            case "50004": inti = 3; break;
            case "50005": inti = 4; break;
            case "50006": inti = 5; break;
            case "51001": inti = 6; break;
            case "51002": inti = 7; break;
            case "51003": inti = 8; break;
            case "51004": inti = 9; break;
            case "51005": inti = 10; break;
            case "51006": inti = 11; break;
            case "51007": inti = 12; break;
            case "51008": inti = 13; break;
            case "51009": inti = 14; break;
            case "51999": inti = 15; break;
            case "81001": inti = 16; break;
            case "81002": inti = 17; break;
            case "82001": inti = 18; break;
            case "10000": inti = 19; break;
            case "10001": inti = 20; break;
        }

        switch (inti) {
            case 0: result = "OK"; break;
            case 1: result = "Pending Transaction"; break;
            case 2: result = "Transaction ID invalid"; break;
            case 3: result = "Retry (Only after pending has been resolved)"; break;
            case 4: result = "Reversed (Not applicable to soft pins/ scratch cards )"; break;
            case 5: result = "This topup code is invalid for this product"; break;
            case 6: result = "Invalid Reload Card"; break;
            case 7: result = "Topup code Expired/ QR code expired"; break;
            case 8: result = "Used Reload Card"; break;
            case 9: result = "Insufficient Fund"; break;
            case 10: result = "Invalid Phone Number / Invalid Account Details / Invalid Qr Code"; break;
            case 11: result = "Payment Was Rejected / Charging Failed"; break;
            case 12: result = "Quota Limit Reached"; break;
            case 13: result = "This transactions has been paid"; break;
            case 14: result = "Waiting for confirmation"; break;
            case 15: result = "Reload Failed.Unknown Error"; break;
            case 16: result = "Database Connection Timeout"; break;
            case 17: result = "Database Error"; break;
            case 18: result = "Timeout"; break;
            case 19: result = "USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)"; break;
            case 20: result = "HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)"; break;
            default: result = "Error";
        }
        return result;
    }

    /**
     * Builds the save URL from APP_ID, transID, AMOUNT and STATUS_CODE, each URL-encoded as UTF-8,
     * and runs SaveTask with it.
     */
    public void SaveTransactionAseanDCB(final String status) {
        String msisdn = null;
        SaveTask save = new SaveTask();
        save.applicationContext = CONTEXT;
        String url = "";

        // A failure reading the SIM id shows a popup and leaves msisdn null, which is then sent as
        // an empty value.
        try {
            msisdn = helper.getImsi();
        } catch (Exception e) {
            e.printStackTrace();
            helper.logger("Smartfren: Exception: " + e.toString());
            popup("Smartfren", "Error Detecting SIM\nPlease insert a SIM Card");
        }

        // If any part fails to encode, a popup is shown and url keeps its empty initial value,
        // which is still passed to SaveTask.
        try {
            url = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/AseanDCBAPI/Request/AddTransaction.aspx?forestid="
                    +URLEncoder.encode(APP_ID, "UTF-8")
                    +"&transactionid="+URLEncoder.encode(transID, "UTF-8")
                    +"&msisdn="+URLEncoder.encode(msisdn == null ? "" : msisdn, "UTF-8")
                    +"&amount="+URLEncoder.encode(AMOUNT, "UTF-8")
                    +"&description="+URLEncoder.encode("MIMOPAY", "UTF-8")
                    +"&status="+URLEncoder.encode(STATUS_CODE, "UTF-8")
                    +"&telco="+URLEncoder.encode("Smartfren", "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            popup("Smartfren", "Error Saving Transaction");
            helper.logger("Smartfren: Exception: " + ex.toString());
        } catch (Exception ex) {
            helper.logger("Smartfren: Exception: " + ex.toString());
            popup("Smartfren", "Error Saving Transaction");
        }

        save.execute(url);
    }

    /**
     * Joins each entry of Mimopay's last result with a trailing newline; a null array leaves the
     * text empty.
     */
    public void paymentResult() {
        String[] array = mMimopay.getLastResult();
        String text = "";
        if (array != null) {
            for (String a : array)
                text = text + a + "\n";
        }
    }

    /**
     * Sends the save request off the UI thread behind an indeterminate progress dialog on
     * applicationContext, which must be set before execute.
     */
    private class SaveTask extends AsyncTask<String,Void,String>
    {
        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
            helper.logger("Smartfren: Save Transaction Initiated");
        }

        @Override
        protected String doInBackground(final String... args) {

            return getRequest(args[0]);

        }
        @Override
        protected void onPostExecute(final String result) {
            // Runs on the UI thread after the request, and only logs the server's response or the
            // sentinel string.
            dialog.cancel();
            helper.logger("Smartfren: Save Transaction Completed: " + result);
        }

    }

    /**
     * Performs one poll of the results endpoint: it shows the shared progress dialog, fetches in
     * the background, then hands the body to handleResult on the UI thread.
     */
    private class PingServerTask extends AsyncTask<String,Void,String> {
        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            helper.logger("Smartfren: Ping Server Initiated");
            // Shows the shared dialog on every poll, which keeps it up across the whole polling
            // period.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(final String... args) {

            return ping(args[0]);

        }
        public String ping(String url) {
            String transResult = getRequest(url);

            // Stores the raw body on the outer instance from the worker thread.
            Smartfren.this.transResult = transResult;
            return transResult;
        }

        @Override
        protected void onPostExecute(final String result) {
            helper.logger("Smartfren: Ping Server Completed: " + result);
            handleResult(result);
        }
    }

    /**
     * Runs executeTopup for the same channel as initMimoPay on a background thread, with nothing
     * done afterward.
     */
    private class paymentTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            mMimopay.executeTopup("smartfren");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
