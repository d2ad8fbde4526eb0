/*
 * Drives a phone-bill payment flow from a caller-supplied Context, chaining background HTTP GET
 * requests and dialogs. TuneDCBPay stores the request, GetAppName fetches the app name, and
 * TuneDCBPayProceed checks the SIM's IMSI against stored preferences to pick registration
 * (RegisterUser, then CheckRegisteredUser) or PIN entry (CheckPin). A PIN is fetched with
 * SendVerificationCode and compared with the typed one before DoCharging sends the payment request
 * and hands the status and reference back through TuneDCBResult. Each step keeps its results in
 * shared instance fields that later steps read, so the steps only work in this order.
 */
package com.velledex.tunedcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Used as a plain object driven by method calls: every UI and preference call goes through
 * CONTEXT, not through this Activity's own window. MODE_PRIVATE below is reached through
 * Activity's inherited Context constants.
 */
public class TuneDCB extends Activity  {

    /**
     * Request and user data. AMOUNT is a string in hundredths, so "150" is shown as "RM 1.50";
     * APP_ID and APP_SECRET are sent to the app-info and payment requests.
     */
    private String APP_ID, APP_SECRET, AMOUNT, ITEM, APP_NAME, IMSI, USER_MSISDN, USER_IC, USER_NAME;
    /**
     * Results parsed from server replies. PIN comes from the verification reply and is what the
     * PIN dialog compares against; CHARGING_STATUS_CODE and REFERENCE_CODE are passed to the
     * result callback.
     */
    private String RESULT, VERIFICATION_STATUS, VERIFICATION_TAG, PIN, CHARGING_STATUS_CODE, REFERENCE_CODE;
    private String CHECK_REGISTERED_USER_STATUS, CHECK_USER_PIN;
    /**
     * Context used for every dialog, preference, telephony and window lookup; DoCharging also
     * casts it to TuneDCBResult.
     */
    private Context CONTEXT;
    /**
     * Logo view of the most recently built dialog; LoadImage writes into whatever this points to
     * when its download finishes.
     */
    ImageView img;
    /**
     * Written from LoadImage's background thread and returned from there, so it keeps the last
     * decoded logo even if a later download fails.
     */
    Bitmap bitmap;

    /**
     * Entry point. All arguments must be non-null, since each is later URL-encoded or compared
     * with equals. The call returns at once; the rest of the flow runs as async callbacks.
     */
    public void TuneDCBPay(Context context, String amount, String item, String forest_id, String forest_key){
        CONTEXT = context;
        AMOUNT = amount;
        ITEM = item;
        APP_ID = forest_id;
        APP_SECRET = forest_key;

        // Starts the chain: the app-info reply arrives in AppName, which continues to
        // TuneDCBPayProceed.
        GetAppName();
    }

    /**
     * Builds the app-info URL from a system property with a fallback host. CallWebPageTas fetches
     * it off the main thread and passes the body to AppName.
     */
    public void GetAppName() {
        String url = null;
        TuneDCB.CallWebPageTas networkTask = new TuneDCB.CallWebPageTas();
        // Must be set before execute, because onPreExecute uses it to show the progress dialog.
        networkTask.applicationContext = CONTEXT;

        try {
            // Both values are URL-encoded as UTF-8. If encoding throws, url stays null and the
            // null is still passed to execute.
            url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/Game/API/TuneDCB/GetInfo.aspx?appsid="
                    + URLEncoder.encode(APP_ID, "UTF-8") + "&appssecret=" + URLEncoder.encode(APP_SECRET, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        networkTask.execute(url);
    }

    /**
     * Parses the app-info reply as ';'-separated fields. For example "1;Space Run\n" gives
     * APP_NAME "Space Run". The first field is ignored, and APP_NAME stays unchanged when there is
     * no second field.
     */
    public void AppName(String response) {
        String[] splitStr = response.split(";");

        // getRequest returns "Failed Connect to server!" when the request throws, so this branch
        // catches network failures.
        if (response.contains("Failed Connect")) {
            popup("Error!", response);
        } else if (response.contains("Error")) {
            // Matches request's "Error" fallback as well as any reply that contains the word, so
            // an app name containing "Error" also stops the flow here.
            popup("Error!", response);
        } else if (response.contains("Game not Exist")) {
            popup("Service Unavailable", "Invalid ForestID and ForestKey");
        } else {

            // Keeps only index 1, trimmed to drop the newline that request appends to each line.
            for (int s = 0; s < splitStr.length; s++) {
                if (s == 0) {

                } else {
                    if (s == 1) {
                        APP_NAME = splitStr[s].trim();
                    }
                }
            }
            // Only reached when none of the error substrings matched.
            TuneDCBPayProceed();
        }
    }

    /**
     * Chooses the next step from SIM state and the preferences file "TunetalkData". A matching
     * IMSI with "registered" equal to "1" skips straight to PIN entry. A changed IMSI or an
     * unregistered user goes to registration. Other SIM codes only show a message.
     */
    public void TuneDCBPayProceed(){
        // Defaults of "0" mean a first run is treated as unregistered and the stored IMSI never
        // matches a real one.
        SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("TunetalkData", MODE_PRIVATE);
        String strCurrentUser = sharedPreferences.getString("registered", "0");
        String strCurrentIMSI = sharedPreferences.getString("imsi", "0");

        // CheckSim also overwrites CONTEXT and IMSI as a side effect.
        String CheckTuneTalkSim = CheckSim(CONTEXT);
        if (CheckTuneTalkSim.equals("1")) {
            // Compares against a fresh getIMSI call rather than the IMSI field. If the subscriber
            // ID is null, equals returns false and the flow goes to registration.
            if (strCurrentIMSI.equals(getIMSI(CONTEXT))) {
                if (strCurrentUser.equals("0")) {
                    RegisterUser();
                } else if (strCurrentUser.equals("1")) {
                    CheckPin();
                }
            } else {
                // Swapping SIMs forces registration again, because ProcessCheckRegisteredUser
                // stores the IMSI alongside the registered flag.
                RegisterUser();
            }
        } else if (CheckTuneTalkSim.equals("0")) {
            popup("Service not Available", "This service is for TuneTalk user only.");
        } else if (CheckTuneTalkSim.equals("2")) {
            popup("No SIM detected", "Please insert SIM Card.");
        }

    }

    /**
     * Returns TelephonyManager's subscriber ID, which may be null, for example with no SIM.
     */
    public String getIMSI(Context context){
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getSubscriberId();
    }

    /**
     * Classifies the SIM as a string code: "2" when there is no IMSI, "1" when it is inside the
     * numeric range below, "0" otherwise.
     */
    public String CheckSim(Context context){
        CONTEXT = context;
        IMSI = getIMSI(CONTEXT);
        if(IMSI != null && !IMSI.equals(null) && !IMSI.equals("")){
            // Inclusive range over the whole 15-digit IMSI. For example 502195512345678 returns
            // "1" and 502190000000000 returns "0".
            if(Long.parseLong(IMSI) >= 502195500000000L && Long.parseLong(IMSI) <= 502195599999999L){
                return "1";
            }else{
                return "0";
            }
        }else{
            return "2";
        }
    }

    /**
     * Shows the registration dialog. On submit it stores the phone number, IC and name in fields
     * and calls CheckRegisteredUser, whose reply decides whether PIN entry follows.
     */
    public void RegisterUser(){
        final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // DialogLayout builds the views with fixed numeric IDs, and the findViewById calls below
        // rely on those IDs: 1 app text, 2 amount, 3 details, 33 resend text, 4 to 6 inputs, 7
        // logo, 8 submit.
        dialog.setContentView(DialogLayout());

        Display display = ((WindowManager) CONTEXT.getSystemService(CONTEXT.WINDOW_SERVICE)).getDefaultDisplay();
        // Portrait wraps content. For 90 or 270 degree rotation the width is two thirds of the
        // screen, for example 1920 px wide gives 1280 px. A 180 degree rotation keeps the dialog's
        // default attributes.
        if(display.getRotation() == Surface.ROTATION_0)
        {
            final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            final Window window = dialog.getWindow();
            wmlp.copyFrom(window.getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wmlp);
        }
        else if(display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270)
        {
            final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            final Window window = dialog.getWindow();
            wmlp.copyFrom(window.getAttributes());
            // Multiplies before dividing in integer arithmetic, so the result is rounded down
            // once.
            wmlp.width = CONTEXT.getResources().getDisplayMetrics().widthPixels * 2/3;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wmlp);
        }

        // Points the shared img field at this dialog's logo so LoadImage fills the visible dialog.
        img = (ImageView )dialog.findViewById(7);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        // The logo URL host comes from a system property with a fallback; the download is
        // asynchronous and does not block the dialog from showing.
        new LoadImage().execute(System.getProperty("aseandcb.url.assets.example", "http://assets.example") + "/images/tunedcblogo.png");

        TextView amount_text = (TextView )dialog.findViewById(2);
        TextView apps_text = (TextView )dialog.findViewById(1);
        TextView pin_text = (TextView )dialog.findViewById(3);
        TextView pin_resend = (TextView )dialog.findViewById(33);
        LinearLayout submit = (LinearLayout )dialog.findViewById(8);
        final EditText msisdn = (EditText )dialog.findViewById(4);
        final  EditText ic = (EditText )dialog.findViewById(5);
        final EditText name = (EditText )dialog.findViewById(6);
        // Registration hides the PIN heading and reuses the resend view as an instruction line.
        pin_text.setVisibility(View.GONE);
        pin_resend.setText("Please Input Your Details Below");

        // Maps only the listed hundredths amounts to display text. Any other value, for example
        // "120", leaves DialogLayout's placeholder "RM 2".
        if(AMOUNT.equals("10")){
            amount_text.setText("RM 0.10");
        }else if(AMOUNT.equals("20")){
            amount_text.setText("RM 0.20");
        }else if(AMOUNT.equals("30")){
            amount_text.setText("RM 0.30");
        }else if(AMOUNT.equals("40")){
            amount_text.setText("RM 0.40");
        }else if(AMOUNT.equals("50")){
            amount_text.setText("RM 0.50");
        }else if(AMOUNT.equals("60")){
            amount_text.setText("RM 0.60");
        }else if(AMOUNT.equals("70")){
            amount_text.setText("RM 0.70");
        }else if(AMOUNT.equals("80")){
            amount_text.setText("RM 0.80");
        }else if(AMOUNT.equals("90")){
            amount_text.setText("RM 0.90");
        }else if(AMOUNT.equals("100")){
            amount_text.setText("RM 1.00");
        }else if(AMOUNT.equals("150")){
            amount_text.setText("RM 1.50");
        }else if(AMOUNT.equals("200")){
            amount_text.setText("RM 2.00");
        }else if(AMOUNT.equals("250")){
            amount_text.setText("RM 2.50");
        }else if(AMOUNT.equals("300")){
            amount_text.setText("RM 3.00");
        }else if(AMOUNT.equals("350")){
            amount_text.setText("RM 3.50");
        }else if(AMOUNT.equals("400")){
            amount_text.setText("RM 4.00");
        }else if(AMOUNT.equals("450")){
            amount_text.setText("RM 4.50");
        }else if(AMOUNT.equals("500")){
            amount_text.setText("RM 5.00");
        }else if(AMOUNT.equals("550")){
            amount_text.setText("RM 5.50");
        }else if(AMOUNT.equals("600")){
            amount_text.setText("RM 6.00");
        }else if(AMOUNT.equals("650")){
            amount_text.setText("RM 6.50");
        }else if(AMOUNT.equals("700")){
            amount_text.setText("RM 7.00");
        }else if(AMOUNT.equals("750")){
            amount_text.setText("RM 7.50");
        }else if(AMOUNT.equals("800")){
            amount_text.setText("RM 8.00");
        }else if(AMOUNT.equals("850")){
            amount_text.setText("RM 8.50");
        }else if(AMOUNT.equals("900")){
            amount_text.setText("RM 9.00");
        }else if(AMOUNT.equals("950")){
            amount_text.setText("RM 9.50");
        }else if(AMOUNT.equals("1000")){
            amount_text.setText("RM 10.00");
        }else if(AMOUNT.equals("1500")){
            amount_text.setText("RM 15.00");
        }else if(AMOUNT.equals("2000")){
            amount_text.setText("RM 20.00");
        }else if(AMOUNT.equals("3000")){
            amount_text.setText("RM 30.00");
        }else if(AMOUNT.equals("4000")){
            amount_text.setText("RM 40.00");
        }else if(AMOUNT.equals("5000")){
            amount_text.setText("RM 50.00");
        }

        // APP_NAME is null here if the app-info reply had no second field.
        apps_text.setText(ITEM + " (" + APP_NAME + ")    ");
        submit.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // All three inputs are required; an empty one keeps the dialog open and
                        // only shows a toast.
                        if(msisdn.getText().toString().equals("") || ic.getText().toString().equals("") || name.getText().toString().equals("")){
                            Toast.makeText(CONTEXT, "Please fill all the form", Toast.LENGTH_SHORT).show();
                        }else{
                            USER_IC = ic.getText().toString();
                            USER_MSISDN = msisdn.getText().toString();
                            USER_NAME = name.getText().toString();
                            dialog.dismiss();
                            // The fields must be set before this call, because CheckRegisteredUser
                            // encodes all three into its URL.
                            CheckRegisteredUser();
                        }
                    }
                }
        );

        // Cancelling the dialog ends the flow without calling back into TuneDCBResult.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Sends the entered phone number, full name and IC number for validation; CallWebPageTask
     * delivers the body to ProcessCheckRegisteredUser.
     */
    public void CheckRegisteredUser() {
        String url = null;
        TuneDCB.CallWebPageTask networkTask = new TuneDCB.CallWebPageTask();
        networkTask.applicationContext = CONTEXT;

        try {
            url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/TuneDCBAPI/TuneDCB/ValidateMSISDN.aspx?msisdn="
                    + URLEncoder.encode(USER_MSISDN, "UTF-8") + "&fullname=" + URLEncoder.encode(USER_NAME, "UTF-8") + "&icnumber="
                    + URLEncoder.encode(USER_IC, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        networkTask.execute(url);
    }

    /**
     * Only a trimmed, case-insensitive "valid" continues. Any other reply, including network error
     * text, shows the same error popup.
     */
    public void ProcessCheckRegisteredUser(String response) {
        if (response.trim().equalsIgnoreCase("valid")) {

            // Saving the registered flag, phone number and current IMSI is what lets
            // TuneDCBPayProceed skip registration next time on the same SIM.
            SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("TunetalkData", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("registered", "1");
            editor.putString("msisdn", USER_MSISDN);
            editor.putString("imsi", getIMSI(CONTEXT));
            // commit writes synchronously, so the values are stored before CheckPin reads
            // "msisdn".
            editor.commit();

            CheckPin();
        } else if (response.trim().equalsIgnoreCase("invalid")) {
            popup("Error", "Sorry, you are not a valid user. Please try again.");
        } else {
            popup("Error", "Sorry, you are not a valid user. Please try again.");
        }
    }

    /**
     * Reuses the registration layout as a PIN dialog: the phone and IC fields are hidden and the
     * name field becomes the PIN input. Opening it also requests a PIN at once.
     */
    public void CheckPin(){
        final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same ID-based layout as RegisterUser, so the same view IDs apply.
        dialog.setContentView(DialogLayout());

        Display display = ((WindowManager) CONTEXT.getSystemService(CONTEXT.WINDOW_SERVICE)).getDefaultDisplay();
        if(display.getRotation() == Surface.ROTATION_0)
        {
            final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            final Window window = dialog.getWindow();
            wmlp.copyFrom(window.getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wmlp);
        }
        else if(display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270)
        {
            final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            final Window window = dialog.getWindow();
            wmlp.copyFrom(window.getAttributes());
            wmlp.width = CONTEXT.getResources().getDisplayMetrics().widthPixels * 2/3;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wmlp);
        }

        img = (ImageView )dialog.findViewById(7);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        new LoadImage().execute(System.getProperty("aseandcb.url.assets.example", "http://assets.example") + "/images/tunedcblogo.png");

        TextView amount_text = (TextView )dialog.findViewById(2);
        TextView apps_text = (TextView )dialog.findViewById(1);
        LinearLayout submit = (LinearLayout )dialog.findViewById(8);
        final EditText msisdn = (EditText )dialog.findViewById(4);
        final  EditText ic = (EditText )dialog.findViewById(5);
        final EditText name = (EditText )dialog.findViewById(6);
        TextView pin_text = (TextView )dialog.findViewById(3);
        TextView pin_resend = (TextView )dialog.findViewById(33);
        // In this dialog the details text and the resend text swap roles compared with
        // registration.
        pin_text.setText("Please input your PIN below");
        pin_resend.setText("Resend PIN?");
        pin_resend.setTextColor(Color.parseColor("#3F51B5"));
        pin_resend.setTypeface(null, Typeface.ITALIC);

        // Runs before the user types. The reply sets PIN in CallWebPageTask1, so a submit made
        // before that reply arrives compares against the previous PIN value or null.
        SendVerificationCode("request");
        // The resend link asks for confirmation first, then sends with tag "reset", which is the
        // only tag that shows a sent or failed popup.
        pin_resend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(CONTEXT)
                        .setTitle("Resend PIN?")
                        .setMessage("Are you sure want to resend PIN?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                SendVerificationCode("reset");
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // No additional logic
                            }
                        })
                        .show();
            }
        });

        // The fields stay in the layout but are hidden; the name field with ID 6 holds the PIN.
        msisdn.setVisibility(View.GONE);
        ic.setVisibility(View.GONE);
        // name holds the typed PIN, and the submit handler below reads it.
        name.setHint("PIN");

        // Same hundredths-to-text mapping as in RegisterUser. Unlisted amounts keep the "RM 2"
        // placeholder.
        if(AMOUNT.equals("10")){
            amount_text.setText("RM 0.10");
        }else if(AMOUNT.equals("20")){
            amount_text.setText("RM 0.20");
        }else if(AMOUNT.equals("30")){
            amount_text.setText("RM 0.30");
        }else if(AMOUNT.equals("40")){
            amount_text.setText("RM 0.40");
        }else if(AMOUNT.equals("50")){
            amount_text.setText("RM 0.50");
        }else if(AMOUNT.equals("60")){
            amount_text.setText("RM 0.60");
        }else if(AMOUNT.equals("70")){
            amount_text.setText("RM 0.70");
        }else if(AMOUNT.equals("80")){
            amount_text.setText("RM 0.80");
        }else if(AMOUNT.equals("90")){
            amount_text.setText("RM 0.90");
        }else if(AMOUNT.equals("100")){
            amount_text.setText("RM 1.00");
        }else if(AMOUNT.equals("150")){
            amount_text.setText("RM 1.50");
        }else if(AMOUNT.equals("200")){
            amount_text.setText("RM 2.00");
        }else if(AMOUNT.equals("250")){
            amount_text.setText("RM 2.50");
        }else if(AMOUNT.equals("300")){
            amount_text.setText("RM 3.00");
        }else if(AMOUNT.equals("350")){
            amount_text.setText("RM 3.50");
        }else if(AMOUNT.equals("400")){
            amount_text.setText("RM 4.00");
        }else if(AMOUNT.equals("450")){
            amount_text.setText("RM 4.50");
        }else if(AMOUNT.equals("500")){
            amount_text.setText("RM 5.00");
        }else if(AMOUNT.equals("550")){
            amount_text.setText("RM 5.50");
        }else if(AMOUNT.equals("600")){
            amount_text.setText("RM 6.00");
        }else if(AMOUNT.equals("650")){
            amount_text.setText("RM 6.50");
        }else if(AMOUNT.equals("700")){
            amount_text.setText("RM 7.00");
        }else if(AMOUNT.equals("750")){
            amount_text.setText("RM 7.50");
        }else if(AMOUNT.equals("800")){
            amount_text.setText("RM 8.00");
        }else if(AMOUNT.equals("850")){
            amount_text.setText("RM 8.50");
        }else if(AMOUNT.equals("900")){
            amount_text.setText("RM 9.00");
        }else if(AMOUNT.equals("950")){
            amount_text.setText("RM 9.50");
        }else if(AMOUNT.equals("1000")){
            amount_text.setText("RM 10.00");
        }else if(AMOUNT.equals("1500")){
            amount_text.setText("RM 15.00");
        }else if(AMOUNT.equals("2000")){
            amount_text.setText("RM 20.00");
        }else if(AMOUNT.equals("3000")){
            amount_text.setText("RM 30.00");
        }else if(AMOUNT.equals("4000")){
            amount_text.setText("RM 40.00");
        }else if(AMOUNT.equals("5000")){
            amount_text.setText("RM 50.00");
        }

        apps_text.setText(ITEM + " (" + APP_NAME + ")    ");
        submit.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // An empty PIN keeps the dialog open with a toast.
                        if(name.getText().toString().equals("")){
                            Toast.makeText(CONTEXT, "Please input the PIN", Toast.LENGTH_SHORT).show();
                        }else{
                            // The dialog is dismissed before the comparison, so a mismatch ends at
                            // the error popup and another attempt needs a new entry into the flow.
                            dialog.dismiss();
                            // Exact string match against the PIN from the verification reply. For
                            // example a reply "ok,x,4821" needs "4821" typed.
                            if (name.getText().toString().equals(PIN)) {
                                DoCharging();
                            } else {
                                popup("Error", " Sorry, PIN Not Match. Please try again.");
                            }
                        }
                    }
                }
        );

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Requests a PIN for the stored phone number. status is kept in VERIFICATION_TAG so
     * CallWebPageTask1 can decide whether to show a popup.
     */
    public void SendVerificationCode(String status){
        // Shared field: if two requests overlap, both replies are handled with the tag of the
        // later call.
        VERIFICATION_TAG = status;
        SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("TunetalkData", MODE_PRIVATE);
        // Prefers the saved "msisdn" and falls back to the number typed during registration in
        // this session.
        String strCurrentMSISDN = sharedPreferences.getString("msisdn", USER_MSISDN);

        String url = null;
        TuneDCB.CallWebPageTask1 networkTask = new TuneDCB.CallWebPageTask1();
        networkTask.applicationContext = CONTEXT;

        try {
            // The username and password query values are fixed in the string; only the phone
            // number is encoded.
            url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/TuneDCBAPI/TuneDCB/Notification.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&msisdn="
                    + URLEncoder.encode(strCurrentMSISDN, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        networkTask.execute(url);
    }

    /**
     * Maps a PIN-check reply word to a charge or an error popup. The match is trimmed and
     * case-insensitive. Replies outside the four listed words do nothing.
     */
    public void ProcessCheckPINUser(String response) {
        if (response.trim().equalsIgnoreCase("valid")) {
            DoCharging();
        } else if (response.trim().equalsIgnoreCase("invalid")) {
            popup("Error", " Sorry, PIN Not Match. Please try again.");
        } else if (response.trim().equalsIgnoreCase("expired")) {
            popup("Error", " Sorry, PIN is expired. Please try again.");
        } else if (response.trim().equalsIgnoreCase("notdeliver")) {
            popup("Error", " Sorry, PIN could Not deliver. Please try again.");
        }
    }

    /**
     * Sends the payment request and reports the outcome through TuneDCBResult. It uses the saved
     * phone number, falling back to USER_MSISDN like SendVerificationCode.
     */
    public void DoCharging(){
        SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences("TunetalkData", MODE_PRIVATE);
        String strCurrentMSISDN = sharedPreferences.getString("msisdn", USER_MSISDN);

        String url = null;
        // CONTEXT must implement TuneDCBResult, otherwise this cast throws before any request is
        // made.
        TuneDCB.CallWebPageTask2 networkTask = new TuneDCB.CallWebPageTask2((TuneDCBResult) CONTEXT);
        networkTask.applicationContext = CONTEXT;

        try {
            // Amount is sent in the same hundredths form the caller passed, for example "150" and
            // not "1.50".
            url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/TuneDCBAPI/TuneDCB/Payment.aspx?forestid="
                    + URLEncoder.encode(APP_ID, "UTF-8") + "&forestkey=" + URLEncoder.encode(APP_SECRET, "UTF-8")
                    + "&msisdn=" + URLEncoder.encode(strCurrentMSISDN, "UTF-8") + "&amount="
                    + URLEncoder.encode(AMOUNT, "UTF-8") + "&username=YOUR_USERNAME&password=YOUR_PASSWORD&description=charged";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        networkTask.execute(url);
    }

    /**
     * Splits the payment reply on commas: field 0, trimmed, becomes CHARGING_STATUS_CODE and field
     * 1, untrimmed, becomes REFERENCE_CODE. For example "00,REF1" gives "00" and "REF1". Fields
     * that are missing leave the earlier values in place.
     */
    public void ProcessDoCharging(String response) {
        String[] splitStr = response.split(",");

        // Loop is equivalent to reading indexes 0 and 1 when present; later fields are ignored.
        for (int s = 0; s < splitStr.length; s++) {
            if (s == 0) {
                CHARGING_STATUS_CODE = splitStr[s].trim();
            } else {
                if (s == 1) {
                    REFERENCE_CODE =  splitStr[s];
                }
            }
        }
    }

    /**
     * Builds the shared dialog view tree in code. Callers find children by the numeric IDs set
     * here, so changing an ID requires changing every findViewById that uses it.
     */
    public LinearLayout DialogLayout(){
        TextView apps_text = new TextView(CONTEXT);
        // The IDs are plain small integers set by hand and are looked up inside the dialog's own
        // view tree.
        apps_text.setId(1);
        LinearLayout.LayoutParams paramstitle= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        apps_text.setLayoutParams(paramstitle);
        apps_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        apps_text.setText("Apps Name");
        apps_text.setTextColor(Color.BLACK);

        LinearLayout text_container = new LinearLayout(CONTEXT);
        text_container.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 lets the title column take the spare width so the amount stays at the right
        // edge.
        LinearLayout.LayoutParams align_appstitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        align_appstitle.setMargins(30, 20, 0, 0);
        text_container.setLayoutParams(align_appstitle);
        text_container.addView (apps_text);

        TextView amount_text = new TextView(CONTEXT);
        amount_text.setId(2);
        // The amount view's placeholder "RM 2" stays visible whenever the callers' amount mapping
        // has no match.
        LinearLayout.LayoutParams paramsappstitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsappstitle.setMargins(5, 20, 30, 0);
        amount_text.setLayoutParams(paramsappstitle);
        amount_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        amount_text.setText("RM 2");
        amount_text.setTextColor(Color.parseColor("#47ae33"));

        LinearLayout label_container = new LinearLayout(CONTEXT);
        label_container.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams contain = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contain.setMargins(0, 0, 0, 10);
        label_container.setLayoutParams(contain);
        label_container.addView(text_container);
        label_container.addView(amount_text);

        TextView txt_details = new TextView(CONTEXT);
        txt_details.setId(3);
        LinearLayout.LayoutParams paramsdetails = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsdetails.setMargins(30, 0, 0, 10);
        txt_details.setLayoutParams(paramsdetails);
        txt_details.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt_details.setText("Please Input Your Details Below");
        txt_details.setTextColor(Color.GRAY);

        TextView pin_resend = new TextView(CONTEXT);
        // ID 33 is looked up by both dialogs: registration uses it as an instruction line, PIN
        // entry as the clickable resend link.
        pin_resend.setId(33);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        para.setMargins(30, 0, 0, 70);
        pin_resend.setLayoutParams(para);
        pin_resend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        pin_resend.setText("Resend PIN?");
        pin_resend.setTextColor(Color.GRAY);

        final EditText msisdn = new EditText(CONTEXT);
        msisdn.setId(4);
        LinearLayout.LayoutParams text_msisdn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text_msisdn.setMargins(30, 0, 30, 10);
        msisdn.setLayoutParams(text_msisdn);
        msisdn.setHint("60xxx");
        msisdn.setGravity(Gravity.CENTER);

        final EditText ic = new EditText(CONTEXT);
        ic.setId(5);
        // ic shares the msisdn layout params object, so both get the same 30/0/30/10 margins.
        ic.setLayoutParams(text_msisdn);
        ic.setHint("IC / Passport");
        ic.setGravity(Gravity.CENTER);

        final EditText name = new EditText(CONTEXT);
        name.setId(6);
        LinearLayout.LayoutParams name_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        name_text.setMargins(30, 0, 30, 30);
        name.setLayoutParams(name_text);
        name.setHint("Registered Name");
        name.setGravity(Gravity.CENTER);

        ImageView logo = new ImageView(CONTEXT);
        logo.setId(7);
        LinearLayout.LayoutParams paramslogo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        // Converts dp to pixels: a 63 by 20 dp logo at density 2.0 becomes 126 by 40 px, with
        // +0.5f rounding to the nearest pixel.
        final float scale = CONTEXT.getResources().getDisplayMetrics().density;
        int pixels = (int) (20 * scale + 0.5f);
        int halfpixels = (int) (63 * scale + 0.5f);
        paramslogo.width = halfpixels;
        paramslogo.height = pixels;
        paramslogo.setMargins(30, 0, 0, 0);
        logo.setLayoutParams(paramslogo);

        TextView submit_text = new TextView(CONTEXT);
        LinearLayout.LayoutParams acceptparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        acceptparams.setMargins(0, 10, 0, 10);
        submit_text.setLayoutParams(acceptparams);
        submit_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        submit_text.setText("CONTINUE");
        submit_text.setTextColor(Color.WHITE);

        // The submit "button" is a coloured LinearLayout with ID 8; the click listeners are
        // attached to this layout, not to the text inside it.
        LinearLayout submit = new LinearLayout(CONTEXT);
        submit.setId(8);
        submit.setOrientation(LinearLayout.VERTICAL);
        final int buttonColor = Color.parseColor("#47ae33");
        submit.setBackgroundColor(buttonColor);
        LinearLayout.LayoutParams btn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        btn.setMargins(5, 0, 30, 0);
        submit.setLayoutParams(btn);
        submit.setGravity(Gravity.CENTER);
        submit.addView (submit_text);

        LinearLayout detail_logo = new LinearLayout(CONTEXT);
        detail_logo.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams detail = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detail.setMargins(0, 0, 0, 30);
        detail_logo.setLayoutParams(detail);
        detail_logo.setGravity(Gravity.CENTER);
        detail_logo.addView(logo);
        detail_logo.addView(submit);

        // Child order here is the on-screen top-to-bottom order of the dialog.
        LinearLayout view_container = new LinearLayout(CONTEXT);
        view_container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view_container.setLayoutParams(mainLayoutParams);
        view_container.addView(label_container);
        view_container.addView(txt_details);
        view_container.addView(pin_resend);
        view_container.addView(msisdn);
        view_container.addView(ic);
        view_container.addView(name);
        view_container.addView(detail_logo);

        return view_container;
    }

    /**
     * Blocking GET meant for doInBackground. Any exception leaves the "Failed Connect to server!"
     * text, which AppName checks for by substring.
     */
    public String getRequest(String url) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        String responseBody = "Failed Connect to server!";
        try {
            HttpResponse httpResponse = httpclient.execute(httpget);
            // A reply that connects but cannot be read comes back as "Error" from request.
            responseBody = request(httpResponse);
        } catch (Exception e) {
        }
        return responseBody;
    }

    /**
     * Reads the whole response body line by line. Each line gets a trailing newline, which is why
     * callers trim before comparing. On any exception the result is "Error".
     */
    public static String request(HttpResponse response) {
        String result = "Error";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                // For example a body "valid" becomes "valid\n".
                str.append(line + "\n");
            }
            in.close();
            result = str.toString();
        } catch(Exception ex){
        }
        return result;
    }

    /**
     * Shows a one-button alert on CONTEXT; this is the end point of every error branch in the
     * flow.
     */
    public void popup(String title, String msg){
        new AlertDialog.Builder(CONTEXT)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        //OK button
                    }
                })
                .show();
    }

    /**
     * Downloads and decodes the logo off the main thread, then sets it on the img field on the
     * main thread.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap>{

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // On failure bitmap keeps its previous value, so an earlier logo can still be
                // shown.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
        protected void onPostExecute(Bitmap image) {
            // A null image, from a first failed download, leaves the logo view empty.
            if(image != null){
                img.setImageBitmap(image);
            }
        }
    }

    /**
     * Runs the app-info request with a progress dialog and passes the body to AppName.
     * applicationContext must be set before execute.
     */
    private class CallWebPageTas extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        protected Context applicationContext;

        @Override
        protected void onPreExecute() {
            // Indeterminate progress dialog, shown on the main thread before the request starts.
            this.dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed before the next step opens any dialog or popup.
            dialog.cancel();
            AppName(result);
        }

    }

    /**
     * Runs the registration check request and passes the body to ProcessCheckRegisteredUser.
     */
    private class CallWebPageTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        protected Context applicationContext;

        @Override
        protected void onPreExecute() {
            this.dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            // Any body, including error text, goes to the validity check, which treats non-"valid"
            // replies as a failure.
            ProcessCheckRegisteredUser(result);
        }

    }

    /**
     * Runs the PIN request and stores the status and PIN from its comma-separated reply into
     * shared fields.
     */
    private class CallWebPageTask1 extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        protected Context applicationContext;

        @Override
        protected void onPreExecute() {
            this.dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            // Field 0 is the status, field 1 is skipped and field 2 is the PIN. For example
            // "ok,abc,4821\n" gives status "ok" and PIN "4821". A reply with fewer fields leaves
            // PIN unchanged.
            String[] splitStr = result.split(",");

            for(int s=0; s<splitStr.length; s++){
                if (s==0){
                    VERIFICATION_STATUS = splitStr[s].trim();
                }else{
                    if(s == 1){
                        // second field is not used
                    }else{
                        if(s == 2){
                            PIN = splitStr[s].trim();
                        }
                    }
                }
            }

            // Initial "request" sends stay silent; only a "reset" shows whether the status was
            // "ok".
            if(VERIFICATION_TAG.equals("reset")){
                if(VERIFICATION_STATUS.equalsIgnoreCase("ok")){
                    popup("PIN Sent", "You will receive your PIN via SMS shortly.");
                }else{
                    popup("PIN not Send", "Sorry, PIN is unable to send.");
                }
            }

        }

    }

    /**
     * Runs the payment request, parses the reply into the shared charging fields, then calls the
     * TuneDCBResult given at construction.
     */
    private class CallWebPageTask2 extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        protected Context applicationContext;
        /**
         * Set once in the constructor; DoCharging passes CONTEXT cast to this type.
         */
        TuneDCBResult tuneResult;

        CallWebPageTask2(TuneDCBResult tuneResult){
            this.tuneResult = tuneResult;
        }

        @Override
        protected void onPreExecute() {
            this.dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            ProcessDoCharging(result);
            // Called after ProcessDoCharging, so it receives this reply's values, or the earlier
            // ones for any field the reply lacked.
            tuneResult.TuneDCBChargingResult(CHARGING_STATUS_CODE, REFERENCE_CODE);
        }

    }
}
