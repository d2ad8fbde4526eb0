/*
 * Runs a carrier-billing purchase flow as a chain of popups and background HTTP GETs. DialogPay
 * stores the purchase details in shared fields, then fetches the game title. Next come a
 * phone-number dialog, a request for a verification code, a code-entry dialog and a server-side
 * code check. Only a VALID check leads to the charge. Each request runs in its own AsyncTask whose
 * onPostExecute calls the next step on the UI thread, so the steps happen strictly in order and
 * read fields such as PHONE_NUMBER and STATUS_CODE that earlier steps set.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Only DialogPay starts the flow; every later method relies on the fields it fills, so calling
 * them directly first reads nulls.
 */
class AxiataDialog extends Activity{
    /**
     * Used both to build views and toasts and, in doCharging, cast to AseandcbResult, so the
     * context passed in must implement that interface.
     */
    public Context CONTEXT;
    /**
     * Set only by requestVerificationCode, then read by the code check, the charge and the
     * transaction save.
     */
    public String PHONE_NUMBER;
    public String MESSAGE;
    public String APP_ID;
    public String APP_SECRET;
    public String GAME_NAME;
    public String ITEM;
    public String statuses;
    public String AMOUNT;
    /**
     * Used for logging in every task and catch block.
     */
    AdcbHelper helper;

    /**
     * Entry point: it only stores its arguments and starts the title lookup, and the user sees the
     * phone-number dialog only after that lookup answers.
     */
    public void DialogPay(Context context, String billMessage, String amount, String itemDescription, String appId, String appSecret, AdcbHelper adcbHelper){
        CONTEXT=context;
        MESSAGE=billMessage;
        AMOUNT=amount;
        APP_ID=appId;
        APP_SECRET=appSecret;
        ITEM=itemDescription;
        helper=adcbHelper;

        // The task reads its context from this field in onPreExecute, so the field must be set
        // before execute.
        GetAppNameTask gfn=new GetAppNameTask();
        gfn.applicationContext=context;
        // Only the secret is escaped here; APP_ID is put into the query as given. The base address
        // can be replaced through a JVM system property.
        String url=System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/Game/API/GetTitle.aspx?forestID="+APP_ID+"&forestKey="+android.net.Uri.encode(appSecret);
        gfn.execute(url);
    }

    /**
     * Runs on the worker thread, called from each task's doInBackground. If execute throws, the
     * exception is dropped and the sentinel text comes back instead, and callers detect that by
     * its "Failed Connect" substring.
     */
    public String getRequest(String url){
        String result ="Failed Connect to server!";
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);

        try{
            // Any exception thrown by execute leaves result at its sentinel value.
            result=request(httpclient.execute(httpget));
        }catch (Exception e){}
        return result;
    }

    /**
     * Reads the whole body line by line into one string and returns "Error" if anything throws
     * while reading.
     */
    public static String request(HttpResponse response){
        String result = "Error";
        try{
            HttpEntity entity = response.getEntity();
            InputStream inputStream;
            inputStream = entity.getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();

            String line = null;
            // Each line gets a newline added, so a nonempty body always ends in "\n". This is why
            // later checks trim or use contains.
            while ((line = bufferedReader.readLine()) != null){
                sb.append(line+"\n");
            }
            result = sb.toString();
            inputStream.close();
            return result;
        }catch (Exception e){
            return result;
        }
    }

    /**
     * Checks run in order and use substring matching, so any body that contains "Error" anywhere
     * is treated as an error, even inside a title.
     */
    public void AppName(String result){
        String[] info= result.split(";");
        // The connection sentinel is checked first and its own text is toasted, so the user sees
        // "Failed Connect to server!".
        boolean found=result.contains("Failed Connect");

        if (found){
            Toast.makeText(CONTEXT, result, Toast.LENGTH_SHORT).show();
        }else if (result.contains("Error")){
            Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
        }else if (result.contains("Game not Exist")){
            Toast.makeText(CONTEXT, "Game does not Exist", Toast.LENGTH_SHORT).show();
        }else{
            // Takes only field 1 of the semicolon-separated reply. For "7;Space Run;x\n",
            // GAME_NAME becomes "Space Run". With no semicolon, GAME_NAME keeps its earlier value.
            for (int i=0;i<info.length;i++){
                if (i==0){
                }
                else {
                    if (i==1){
                        GAME_NAME=info[i].trim();
                    }
                }
            }
            // Reached only when none of the three error substrings matched.
            loadDialog(CONTEXT);
        }
    }

    /**
     * Builds the phone-number dialog on the layout from DialogLayout and finds its views by the
     * numeric ids set there, so those ids must stay in step with DialogLayout.
     */
    public void loadDialog(Context context){
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogLayout());

        WindowManager wm= (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        Display display=wm.getDefaultDisplay();
        int rotation=display.getRotation();
        // Upright screens let the dialog size itself to its content. ROTATION_180 matches neither
        // branch and keeps the theme's own sizing.
        if (rotation== Surface.ROTATION_0) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } else if (rotation==Surface.ROTATION_90 || rotation==Surface.ROTATION_270) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            DisplayMetrics displayMetrics= CONTEXT.getResources().getDisplayMetrics();
            lp.width =2*(displayMetrics.widthPixels) / 3;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // img is a shared field, so the LoadImage started next writes into whichever logo view the
        // field holds when the download finishes.
        img= (ImageView) dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        // The logo loads in the background and the dialog is shown without waiting for it.
        new LoadImage().execute(System.getProperty("aseandcb.url.logos.example", "http://logos.example") + "/wp-content/uploads/2014/07/logo-axiata-300x100.png");

        final TextView title=(TextView) dialog.findViewById(1);
        TextView subtitle=(TextView) dialog.findViewById(3);
        final EditText msisdn=(EditText) dialog.findViewById(5);
        // The numeric keyboard also allows sign and decimal characters. The checks below catch "+"
        // but not others.
        msisdn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        title.setText(ITEM + " ("+GAME_NAME+")"+"    ");
        subtitle.setText("LKR "+ AMOUNT);

        LinearLayout nextButtonLayout=(LinearLayout) dialog.findViewById(21);
        nextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and the first failure shows its toast. The dialog stays
                // open so the user can correct the number.
                if (msisdn.getText().toString().equals("")){
                    Toast.makeText(CONTEXT,"Please Input Your Phone Number",Toast.LENGTH_SHORT).show();
                }else if (!msisdn.getText().toString().contains("94")){
                    Toast.makeText(CONTEXT,"Please Start with 94xxx",Toast.LENGTH_SHORT).show();
                }else if (msisdn.getText().toString().contains("+")){
                    Toast.makeText(CONTEXT,"Please Start with 94xxx",Toast.LENGTH_SHORT).show();
                }else if (msisdn.getText().toString().length()<11 || msisdn.getText().toString().length()>13){
                    Toast.makeText(CONTEXT,"Please Check Your Number",Toast.LENGTH_SHORT).show();
                }else {
                    // The dialog is dismissed before the request so it can't be submitted twice
                    // while the code request is running.
                    dialog.dismiss();
                    requestVerificationCode(msisdn.getText().toString());
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds a fresh view tree on each call, so both dialogs get separate views. The title and
     * subtitle texts here are placeholders that callers replace. Margins given to setMargins are
     * raw pixels, except that the logo's size is converted from dp.
     */
    public LinearLayout DialogLayout(){
        //Title And Subtitle Layout
        TextView title=new TextView(CONTEXT);
        // Ids 1, 3, 4, 5, 21 and 210 are the keys loadDialog and loadVerificationDialog use with
        // findViewById.
        title.setId(1);
        title.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setText("Apps Name");
        title.setTextColor(Color.BLACK);

        LinearLayout textLayout=new LinearLayout(CONTEXT);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 lets the title column take the width the price subtitle leaves free, which
        // keeps the price on the right.
        LinearLayout.LayoutParams textparam=
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
        textparam.setMargins(30,20,0,0);
        textLayout.setLayoutParams(textparam);
        textLayout.addView(title);

        TextView subtitle=new TextView(CONTEXT);
        subtitle.setId(3);
        LinearLayout.LayoutParams textLayoutparam=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textLayoutparam.setMargins(5,20,30,0);
        subtitle.setLayoutParams(textLayoutparam);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // Replaced by "LKR " plus the amount in both dialogs.
        subtitle.setText("RM 2");
        subtitle.setTextColor(Color.parseColor("#47ae33"));

        LinearLayout TextTitle=new LinearLayout(CONTEXT);
        TextTitle.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams textTitle=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textTitle.setMargins(0, 0, 0, 10);
        TextTitle.setLayoutParams(textTitle);
        TextTitle.addView(textLayout);
        TextTitle.addView(subtitle);


        //Text Layout
        TextView message=new TextView(CONTEXT);
        // Id 4 lets loadVerificationDialog reuse this line for its own instruction.
        message.setId(4);
        LinearLayout.LayoutParams tvparam=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tvparam.setMargins(30,0,0,70);
        message.setLayoutParams(tvparam);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setText("Please Input Your Mobile Number Below");
        message.setTextColor(Color.GRAY);

        //MSISDN editText
        EditText msisdn= new EditText(CONTEXT);
        // Id 5 is the phone field in the first dialog and the code field in the second.
        msisdn.setId(5);
        LinearLayout.LayoutParams msisdnparam=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msisdnparam.setMargins(30,0,30,30);
        msisdn.setLayoutParams(msisdnparam);
        msisdn.setHint("94xxx");
        msisdn.setGravity(Gravity.CENTER);

        //Payment Layout
        ImageView aseandcbLogo=new ImageView(CONTEXT);
        aseandcbLogo.setId(210);
        Resources resources=CONTEXT.getResources();
        // Density converts dp to pixels, so the logo keeps the same physical size on every screen.
        final float scale = resources.getDisplayMetrics().density;
        // The + 0.5f rounds to the nearest pixel. At density 2.0, 63 dp becomes 126.5, stored as
        // 126 px, and 20 dp becomes 40 px.
        int pixel_w=(int) (63 * scale + 0.5f);
        int pixel_h=(int) (20 * scale + 0.5f);
        LinearLayout.LayoutParams imageParams=new LinearLayout.LayoutParams(pixel_w, pixel_h, 1);
        imageParams.setMargins(30,0,0,0);
        aseandcbLogo.setLayoutParams(imageParams);

        TextView nextbtnText=new TextView(CONTEXT);
        LinearLayout.LayoutParams tvnextparam=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
        tvnextparam.setMargins(0,10,0,10);
        nextbtnText.setLayoutParams(tvnextparam);
        nextbtnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nextbtnText.setText("CONTINUE");
        nextbtnText.setTextColor(Color.WHITE);

        LinearLayout nextBtn=new LinearLayout(CONTEXT);
        nextBtn.setId(21);
        nextBtn.setOrientation(LinearLayout.VERTICAL);
        nextBtn.setBackgroundColor(Color.parseColor("#47ae33"));
        LinearLayout.LayoutParams nextparam=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
        nextparam.setMargins(5,0,30,0);
        nextBtn.setLayoutParams(nextparam);
        nextBtn.setGravity(Gravity.CENTER);
        nextBtn.addView(nextbtnText);

        LinearLayout paymentMethod=new LinearLayout(CONTEXT);
        paymentMethod.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paylayout=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paylayout.setMargins(0, 0, 0, 30);
        paymentMethod.setLayoutParams(paylayout);
        paymentMethod.setGravity(Gravity.CENTER);
        // The logo and the green CONTINUE block share one row. Both have weight 1.
        paymentMethod.addView(aseandcbLogo);
        paymentMethod.addView(nextBtn);


        //Main Layout
        LinearLayout mainLayout = new LinearLayout(CONTEXT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        mainLayout.addView(TextTitle);
        mainLayout.addView(message);
        mainLayout.addView(msisdn);
        mainLayout.addView(paymentMethod);

        return mainLayout;
    }

    /**
     * Saves the number for the later steps, then asks the server to send a verification code to
     * it. The operator path segment is fixed.
     */
    public void requestVerificationCode(String msisdn){
        String RequestServer="";
        String operator="Dialog";
        PHONE_NUMBER=msisdn;
        requestCodeTask drs= new requestCodeTask();
        drs.applicationContext=CONTEXT;

        try {
            String operatorURL= URLEncoder.encode(operator,"UTF-8");
            String usernameURL= URLEncoder.encode("YOUR_USERNAME","UTF-8");
            String msisdnURL= URLEncoder.encode(PHONE_NUMBER,"UTF-8");
            // Each value is URL-encoded, so a number like "94 77..." cannot break the query
            // string.
            RequestServer=System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/"+operatorURL+"/Notification.aspx?username="+
                    usernameURL+"&password=YOUR_PASSWORD&msisdn="+msisdnURL;
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            helper.logger("AxiataDialog: Request Verification Exception: "+e.toString());
            popup("Axiata Dialog","Error\nPlease try again");
        }
        // This runs even after the catch block, with whatever URL was built, which is empty if
        // encoding failed.
        drs.execute(RequestServer);
    }

    /**
     * Decides the next step from the code-request reply: a reply containing "OK" opens the
     * code-entry dialog.
     */
    public void requestVerificationResult(String statuscodes){
        String[]info= statuscodes.split(",");
        // The match is case-sensitive. The connection sentinel "Failed Connect to server!" has no
        // "OK" or "FAIL", so it falls through to the last branch.
        boolean found=statuscodes.contains("OK");

        if (found){
            loadVerificationDialog();
        }else if (statuscodes.contains("FAIL")){
            popup("Axiata Dialog","Server Error\nPlease try again");
        }else {
            // Shows the text before the first comma. "BLOCKED,x" gives "Error: BLOCKED", and a
            // reply without a comma is shown whole.
            popup("Axiata Dialog","Error: "+info[0]);
        }
    }

    /**
     * Reuses the phone-number layout and repurposes it: view 4 gets new instructions and view 5
     * becomes a plain-text code field.
     */
    public void loadVerificationDialog(){
        final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A new layout is built here, so nothing typed in the first dialog carries over.
        dialog.setContentView(DialogLayout());

        //Set Dialog Dimension
        WindowManager wm= (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
        Display display=wm.getDefaultDisplay();
        int rotation=display.getRotation();
        if (rotation== Surface.ROTATION_0) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } else if (rotation==Surface.ROTATION_90 || rotation==Surface.ROTATION_270) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            DisplayMetrics displayMetrics= CONTEXT.getResources().getDisplayMetrics();
            lp.width =2*(displayMetrics.widthPixels) / 3;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        //Set View
        img= (ImageView) dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        new LoadImage().execute(System.getProperty("aseandcb.url.logos.example", "http://logos.example") + "/wp-content/uploads/2014/07/logo-axiata-300x100.png");

        final TextView newTitle=(TextView) dialog.findViewById(1);
        TextView subtitle=(TextView) dialog.findViewById(3);
        // View 4 is the grey instruction line created in DialogLayout.
        TextView NewSubtitle=(TextView) dialog.findViewById(4);
        final EditText verification=(EditText) dialog.findViewById(5);

        NewSubtitle.setText("Please Input Verification Code Below");
        verification.setHint("Verification Code");
        // Plain text replaces the numeric input type, so codes with letters can be typed.
        verification.setInputType(InputType.TYPE_CLASS_TEXT);

        newTitle.setText(ITEM + " ("+GAME_NAME+")"+"    ");
        subtitle.setText("LKR "+ AMOUNT);

        LinearLayout nextButtonLayout=(LinearLayout) dialog.findViewById(21);
        nextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // No empty check here: an empty code is sent to the server as it is.
                checkVerificationCode(verification.getText().toString());
            }
        });
        // Cannot be cancelled, so the user leaves this dialog only by submitting a code.
        dialog.setCancelable(false);
        dialog.setTitle("Enter Verification Code");
        dialog.show();
    }

    /**
     * Needs PHONE_NUMBER from requestVerificationCode, because the server checks the code against
     * that number.
     */
    public void checkVerificationCode(String verifyCode){
        String RequestServer="";
        checkVerificationTask drs=new checkVerificationTask();
        drs.applicationContext=CONTEXT;

        try {
            String usernameURL= URLEncoder.encode("YOUR_USERNAME","UTF-8");
            String verifyURL= URLEncoder.encode(verifyCode,"UTF-8");
            String msisdnURL= URLEncoder.encode(PHONE_NUMBER,"UTF-8");
            // The code and the number are both URL-encoded before they go into the query.
            RequestServer=System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/Dialog/VerifyCode.aspx?username="+
                    usernameURL+"&password=YOUR_PASSWORD&code="+verifyURL+"&msisdn="+msisdnURL;
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            helper.logger("AxiataDialog: Verification Code Check Exception: "+e.toString());
            popup("Axiata Dialog","Error\nPlease try again");
        }
        drs.execute(RequestServer);
    }

    /**
     * Only VALID starts the charge. Replies that match none of the four words, such as "Error" or
     * the connection sentinel, show nothing and end the flow.
     */
    public void verificationResult(String statuscodes){
        // Trimming removes the newline that request appends, so "VALID\n" matches.
        String result= statuscodes.trim();
        if (result.equalsIgnoreCase("VALID")){
            doCharging();
        }else if (result.equalsIgnoreCase("INVALID")){
            popup("Axiata Dialog","Error: Invalid Verification Code\nPlease try again");
        }else if (result.equalsIgnoreCase("EXPIRED")){
            popup("Axiata Dialog","Error: Verification Code Expired\nPlease try again");
        }else if (result.equalsIgnoreCase("NOTDELIVER")){
            popup("Axiata Dialog","Error: Verification Code was not delivered\nPlease try again");
        }
    }

    /**
     * Sends the charge with the app credentials, the number, the amount and the bill message, all
     * encoded. Its reply goes to passtoDialogResult and then to the host's callback.
     */
    public void doCharging(){
        String RequestServer="";
        // Fails with ClassCastException if the context passed to DialogPay does not implement
        // AseandcbResult.
        chargingTask drs= new chargingTask((AseandcbResult)CONTEXT);
        drs.applicationContext=CONTEXT;

        try {
            String Fid= URLEncoder.encode(APP_ID,"UTF-8");
            String Fkey= URLEncoder.encode(APP_SECRET,"UTF-8");
            String msisdnURL= URLEncoder.encode(PHONE_NUMBER,"UTF-8");
            String Amount = URLEncoder.encode(AMOUNT,"UTF-8");
            String usernameURL= URLEncoder.encode("YOUR_USERNAME","UTF-8");
            String descURL= URLEncoder.encode(MESSAGE,"UTF-8");

            RequestServer=System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/Dialog/Payment.aspx?forestid="+Fid
                    +"&forestkey="+Fkey+"&msisdn="+msisdnURL+"&amount="+Amount+"&username="+usernameURL
                    +"&password=YOUR_PASSWORD&description="+descURL;
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            helper.logger("AxiataDialog: doCharging Exception: "+e.toString());
            popup("Axiata Dialog","Error Occured\nPlease try again");
        }
        drs.execute(RequestServer);
    }

    /**
     * Shows a blocking progress dialog while the title is fetched. The inner class shares the
     * outer fields and helper.
     */
    public class GetAppNameTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
            helper.logger("AxiataDialog: Get App Name Initialized");
        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL is used. Every task in this class is started with exactly one.
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner closes before AppName runs, so a toast or the next dialog is not hidden
            // under it.
            dialog.cancel();
            helper.logger("AxiataDialog: Get App Name Complete: "+result);
            AppName(result);
        }
    }

    /**
     * Holds the raw charge reply, with its trailing newline. The getters below split it on commas.
     */
    public String STATUS_CODE;
    public String REFERENCE;

    /**
     * Every branch records a reference text, shows a popup and saves the transaction. Only the
     * wording differs between outcomes.
     */
    public void passtoDialogResult(String status){
        STATUS_CODE=status;

        if (getStatusCode().equalsIgnoreCase("OK")){
            REFERENCE="User has been successfully charged";
            popup("Axiata Dialog","Billing Successful");
            // The save reads getTransactionId, so the reply must contain a comma. For example,
            // "OK,TX1\n" gives status "OK" and id "TX1".
            SaveTransactionAseanDCB();
        }else if (getStatusCode().equalsIgnoreCase("FAIL")){
            REFERENCE="Failed to charge user due to insufficient balance, security issues, etc";
            popup("Axiata Dialog","Billing Failed, Check Balance");
            SaveTransactionAseanDCB();
        }else {
            REFERENCE="Failed to Charge User";
            popup("Axiata Dialog","Billing Failed");
            SaveTransactionAseanDCB();
        }
    }

    /**
     * Holds the host callback passed in its constructor so it can report the result after the
     * charge.
     */
    private class chargingTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;
        AseandcbResult aseandcbresult;

        chargingTask(AseandcbResult activity){
            aseandcbresult=activity;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
            helper.logger("AxiataDialog: Charging Initialized");

        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            helper.logger("AxiataDialog: Charging Completed: "+result);
            // Must run before the callback, because it sets STATUS_CODE, which the getters on the
            // next line read.
            passtoDialogResult(result);
            // The host gets the transaction id, trimmed status, amount and fixed operator name
            // after the popup and the save request have already started.
            aseandcbresult.AseandcbChargingResult(getTransactionId(),getStatusCode().trim(),AMOUNT,"Dialog");
        }

    }

    /**
     * Valid only after passtoDialogResult. Before that, STATUS_CODE is null and split throws.
     */
    public String getStatusCode(){
        String code=STATUS_CODE.split(",")[0];
        return code.trim();
    }

    /**
     * Field 1 after a comma split. A reply with no comma splits into one element, so index 1
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getTransactionId(){
        String code=STATUS_CODE.split(",")[1];
        return code.trim();
    }

    public String getReferenceCode(){
        return REFERENCE;
    }

    /**
     * A new AdcbHelper is created for each message, built on the same context as the dialogs.
     */
    protected void popup (String title, String message){
        AdcbHelper adcbPopUp=new AdcbHelper(CONTEXT);
        adcbPopUp.popup(title, message);
    }

    /**
     * Builds a title, message and button column with ids 1, 2 and 3. Unlike DialogLayout, all its
     * margins are converted from dp.
     */
    protected LinearLayout popUpBuilder(){
        final float scale = CONTEXT.getResources().getDisplayMetrics().density;

        //Title
        TextView title=new TextView(CONTEXT);
        title.setId(1);
        LinearLayout.LayoutParams titleparam=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleparam.gravity=Gravity.CENTER_HORIZONTAL;
        // At density 3.0, 15 dp gives 45.5, stored as 45 px.
        int titleMargin=(int) (15 * scale + 0.5f);
        titleparam.setMargins(titleMargin,0,titleMargin,0);
        title.setLayoutParams(titleparam);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setText("Title");
        title.setTextColor(Color.BLACK);

        //Message
        TextView message=new TextView(CONTEXT);
        message.setId(2);
        LinearLayout.LayoutParams messageparam=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin=(int) (30 * scale + 0.5f);
        messageparam.setMargins(margin,(int) (20 * scale + 0.5f),margin,margin);
        messageparam.gravity=Gravity.CENTER_HORIZONTAL;
        message.setLayoutParams(messageparam);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setText("This is the message that is going to be displayed");
        message.setTextColor(Color.GRAY);

        //Continue Button
        Button continueBtn=new Button(CONTEXT);
        continueBtn.setId(3);
        LinearLayout.LayoutParams btnparam=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int btnMargin=(int) (10 * scale + 0.5f);
        btnparam.setMargins(0,btnMargin,0,btnMargin);
        btnparam.gravity=Gravity.CENTER_HORIZONTAL;
        continueBtn.setLayoutParams(btnparam);
        continueBtn.setBackgroundColor(Color.parseColor("#47ae33"));
        continueBtn.setText("CONTINUE");
        continueBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        continueBtn.setTextColor(Color.WHITE);

        LinearLayout contentLayout=new LinearLayout(CONTEXT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentparam=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentparam.setMargins(0,margin,0,margin);
        contentLayout.setLayoutParams(contentparam);
        contentLayout.addView(title);
        contentLayout.addView(message);
        contentLayout.addView(continueBtn);

        //Main Layout
        LinearLayout mainLayout = new LinearLayout(CONTEXT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(contentLayout);

        return mainLayout;
    }

    /**
     * Reports the finished charge to the server's transaction log, for every outcome, with the
     * status and transaction id parsed from STATUS_CODE.
     */
    public void SaveTransactionAseanDCB(){
        String RequestServer="";
        saveTransactionTask drs= new saveTransactionTask();
        drs.applicationContext=CONTEXT;

        try {
            String Fid= URLEncoder.encode(APP_ID,"UTF-8");
            // Despite its name, this holds the transaction id parsed from the charge reply, not
            // the app secret.
            String Fkey= URLEncoder.encode(getTransactionId(),"UTF-8");
            String msisdnURL= URLEncoder.encode(PHONE_NUMBER,"UTF-8");
            String Amount = URLEncoder.encode(AMOUNT,"UTF-8");
            String descURL= URLEncoder.encode(MESSAGE,"UTF-8");
            String statusURL= URLEncoder.encode(getStatusCode(),"UTF-8");
            String telcoURL= URLEncoder.encode("Dialog","UTF-8");

            RequestServer=System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/AseanDCBAPI/Request/AddTransaction.aspx?forestid="+Fid
                    +"&transactionid="+Fkey+"&msisdn="+msisdnURL+"&amount="+Amount+"&description="+descURL+
                    "&status="+statusURL+"&telco="+telcoURL;
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            helper.logger("AxiataDialog: Saving Transaction Exception: "+e.toString());
            popup("Axiata Dialog","Failed to save transaction");
        }
        // The reply to this request is not read. The task only closes its spinner.
        drs.execute(RequestServer);
    }

    /**
     * Fire-and-forget save: the reply is discarded and nothing is logged.
     */
    private class saveTransactionTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
        }

    }

    /**
     * Runs the verification-code request and passes the reply to requestVerificationResult.
     */
    public class requestCodeTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
            helper.logger("AxiataDialog: Request Verification Code Initialized");
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            // The next dialog may open before this log line is written.
            requestVerificationResult(result);
            helper.logger("AxiataDialog: Request Verification Code Completed: "+result);
        }
    }

    /**
     * Runs the code check and passes the reply to verificationResult, which may start the charge.
     */
    private class checkVerificationTask extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
            helper.logger("AxiataDialog: Check Verification Code Initialized");
        }

        @Override
        protected String doInBackground(String... urls) {
            return getRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.cancel();
            verificationResult(result);
            helper.logger("AxiataDialog: Check Verification Code Completed: "+result);
        }

    }

    /**
     * Shared by every LoadImage run. If a later download fails, bitmap still holds the earlier
     * image, and that image is shown again.
     */
    Bitmap bitmap;
    ImageView img;
    /**
     * Downloads the logo on a worker thread and sets it into img on the UI thread.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Any failure is only printed, and the method returns whatever bitmap held before.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // A null result occurs only when no download has ever succeeded. Then the failure is
            // logged and the view stays empty.
            if(image != null){
                img.setImageBitmap(image);

            }else{
                helper.logger("AxiataDialog: Error Retrieving Image");
            }
        }
    }
}
