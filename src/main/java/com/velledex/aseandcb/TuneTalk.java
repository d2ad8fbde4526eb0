/*
 * Runs a carrier-billing payment as a chain of HTTP GET calls, each sent from a small AsyncTask
 * whose onPostExecute passes the response body to the next step on the UI thread. TuneTalkPay
 * stores the caller's message, amount, item and ids, and then the chain runs in order: it looks up
 * app credentials, looks up the app name, shows a phone-number dialog and checks the number. It
 * may then send and verify a four-digit code, and it ends by charging and recording the
 * transaction twice. Every step reads and writes the shared public fields, so TuneTalkPay must run
 * first and the steps only work in this order. Failures show up as popups or toasts, or end the
 * chain with no message.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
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

class TuneTalk extends Activity {

    /**
     * Set from field 0 of the credential lookup reply in getAppsID.
     */
    public String statuses;
    /**
     * REFERENCE and STATUS_CODE come from the charge reply, PHONE_NUMBER from the number dialog,
     * and MESSAGE, AMOUNT and ITEM from TuneTalkPay. AMOUNT is the raw price string, for example
     * "200", which the dialogs show as "RM 2.00" and which goes unchanged into the charge and save
     * URLs.
     */
    public String REFERENCE, STATUS_CODE,PHONE_NUMBER,MESSAGE,AMOUNT,ITEM;
    /**
     * APPS_ID and APPS_SECRET are the values the caller passed in. APP_ID and APP_SECRET are
     * fields 1 and 2 of the first lookup reply, used for the name lookup and SaveTransactions.
     * GAME_NAME comes from the second lookup, and API_RESULTS keeps the raw number-check reply.
     */
    public String APPS_ID,APPS_SECRET,APP_ID,APP_SECRET,REAL_PRICE,GAME_NAME,API_RESULTS;

    /**
     * Last logo bitmap decoded by LoadImage; because it is a field, a failed download returns
     * whatever an earlier load left here, or null if none succeeded.
     */
    Bitmap bitmap;
    /**
     * Points at the icon view of the most recently built dialog; LoadImage draws into whichever
     * dialog set it last.
     */
    ImageView img;

    /**
     * Context for every dialog, toast, popup and progress dialog; doCharging also casts it to
     * AseandcbResult, so it must implement that type.
     */
    public Context CONTEXT;

    AutoDetect auto;

    /**
     * Leaves every field null, so TuneTalkPay must be called before any other method.
     */
    public TuneTalk() {}

    /**
     * Entry point: stores the inputs, then starts the credential lookup for appsID, whose reply
     * goes to getAppsID. appsSECRET is stored but not part of this request.
     */
    public void TuneTalkPay(Context baseContext, String msg, String amount, String item, String appsID, String appsSECRET){

        CONTEXT =baseContext;
        MESSAGE=msg;
        AMOUNT=amount;
        APPS_ID=appsID;
        APPS_SECRET=appsSECRET;
        ITEM=item;

        CallWebPageTasks t = new CallWebPageTasks();
        // The task reads applicationContext in onPreExecute, which runs inside execute, so it must
        // be set before execute is called.
        t.applicationContext = baseContext;

        // The host comes from a system property with a fixed fallback; APPS_ID is appended as is.
        t.execute(System.getProperty("aseandcb.url.203.0.113.102", "http://203.0.113.102") + "/Game/API/GetInfo.aspx?telco=tunetalk&forestID="+APPS_ID);

    }

    /**
     * Parses the credential reply. getRequest returns "Failed Connect to server!" when the request
     * throws, and request returns "Error" when the body cannot be read, so the first two checks
     * catch those results; they also fire if the server's own text contains those words.
     */
    public void getAppsID(String result) {

        // A reply "OK;abc;xyz\n" splits into "OK", "abc" and "xyz\n"; the trailing newline comes
        // from request and is why the secret is trimmed.
        String[] separated = result.split(";");

        if(result.contains("Failed Connect")){
            popup("Error!", result);
        }
        else if(result.contains("Error")){
            popup("Error!",result);
        }
        else if(result.contains("Game not Exist")){
            popup("Service Unavailable","Invalid ForestID and ForestKey");
        }

        else {

            // Only the first three fields are kept; extra fields are ignored, and missing ones
            // leave any earlier APP_ID or APP_SECRET in place.
            for (int i = 0; i < separated.length; i++) {

                if(i==0){

                    statuses = separated[i];

                }else if(i==1){

                    APP_ID = separated[i];

                }else if(i==2){

                    APP_SECRET= separated[i].trim();

                }
            }
            // Chains to the app-name lookup with the parsed credentials.
            reqAppsName(APP_ID,APP_SECRET);
        }
    }

    /**
     * Both values are URL-encoded as UTF-8; if that throws, the exception is printed and the chain
     * stops with no popup.
     */
    public void reqAppsName(String appsId, String appsSecret) {

        CallWebPageTask0 t = new CallWebPageTask0();
        t.applicationContext = CONTEXT;

        try {

            t.execute(System.getProperty("aseandcb.url.203.0.113.102", "http://203.0.113.102") + "/Game/API/TuneDCB/GetInfo.aspx?appsid="+ URLEncoder.encode(appsId, "UTF-8")+"&appssecret="+URLEncoder.encode(appsSecret, "UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the app-name reply with the same checks as getAppsID. Only field 1 of the ';' split
     * is kept, trimmed, as GAME_NAME; for example "OK;My Game\n" gives "My Game". Then the number
     * dialog opens.
     */
    public void AppsName(String result) {
        String[] separated = result.split(";");

        if (result.contains("Failed Connect")) {
            popup("Error!", result);
        } else if (result.contains("Error")) {
            popup("Error!", result);
        } else if (result.contains("Game not Exist")) {
            popup("Service Unavailable", "Invalid ForestID and ForestKey");
        } else {
            for (int i = 0; i < separated.length; i++) {
                if (i == 1) {

                    GAME_NAME = separated[i].trim();

                }
            }
            loadDialog(CONTEXT);
        }
    }


    /**
     * Builds the shared dialog content in code. Both dialogs call this and then find views by the
     * ids set here: 1 title text, 3 price, 4 instruction, 5 input, 21 continue button and 210
     * logo. Any change to an id must be matched in loadDialog and loadVerivicationDialog.
     */
    public LinearLayout DialogLayout(){

        //Item Text

        final TextView item = new TextView(CONTEXT);
        item.setId(1);
        LinearLayout.LayoutParams txt_item = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(txt_item);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // The dialogs overwrite this text with ITEM and GAME_NAME.
        item.setText("Apps Name");
        item.setTextColor(Color.BLACK);

        LinearLayout text_layout = new LinearLayout(CONTEXT);
        text_layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams txt_layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        txt_layout.setMargins(30,20,0,0);
        text_layout.setLayoutParams(txt_layout);
        text_layout.addView(item);

        //Amount Text

        final TextView amount = new TextView(CONTEXT);
        amount.setId(3);
        LinearLayout.LayoutParams txt_amount = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        txt_amount.setMargins(5,20,30,0);
        amount.setLayoutParams(txt_amount);
        amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // Stays visible when AMOUNT is none of the values the dialogs map to a price.
        amount.setText("RM 2");
        amount.setTextColor(Color.parseColor("#47ae33"));

        LinearLayout amount_layout = new LinearLayout(CONTEXT);
        amount_layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams amt_layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        amt_layout.setMargins(0,0,0,10);
        amount_layout.setLayoutParams(amt_layout);
        amount_layout.addView(text_layout);
        amount_layout.addView(amount);

        //Instruction

        final TextView ins = new TextView(CONTEXT);
        ins.setId(4);
        LinearLayout.LayoutParams txt_ins = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txt_ins.setMargins(30,0,0,70);
        ins.setLayoutParams(txt_ins);
        ins.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ins.setText("Please Input Your Mobile Number Below");
        ins.setTextColor(Color.GRAY);

        //input mobile number
        final EditText mobile_num = new EditText(CONTEXT);
        mobile_num.setId(5);
        LinearLayout.LayoutParams txt_pono = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txt_pono.setMargins(30,0,30,30);
        mobile_num.setLayoutParams(txt_pono);
        mobile_num.setHint("60xxx");
        mobile_num.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        //image view

        ImageView icon_tunedcb = new ImageView(CONTEXT);

        icon_tunedcb.setId(210);
        // Converts 63 by 20 density-independent pixels to pixels with +0.5 rounding. At density
        // 1.5 the width is 63*1.5+0.5 = 95 and the height 20*1.5+0.5 = 30.5, truncated to 30.
        final float scale = CONTEXT.getResources().getDisplayMetrics().density;
        int pixels = (int) (63 * scale + 0.5f); //width
        int pixels2 = (int) (20 * scale + 0.5f); //height
        LinearLayout.LayoutParams txt_icon_forestDCB = new LinearLayout.LayoutParams(
                pixels, pixels2, 1);
        txt_icon_forestDCB.setMargins(30, 0, 0, 0);
        icon_tunedcb.setLayoutParams(txt_icon_forestDCB);

        //Continue
        final TextView cont = new TextView(CONTEXT);
        LinearLayout.LayoutParams txt_cont = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        txt_cont.setMargins(0,10,0,10);
        cont.setLayoutParams(txt_cont);
        cont.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cont.setText("CONTINUE");
        cont.setTextColor(Color.WHITE);

        LinearLayout cont_layout = new LinearLayout(CONTEXT);
        // The clickable button is this LinearLayout, found later by id 21, so the click listener
        // goes on the layout and not on the text inside it.
        cont_layout.setId(21);//set id to button
        cont_layout.setOrientation(LinearLayout.VERTICAL);
        cont_layout.setBackgroundColor(Color.parseColor("#47ae33"));//set colour to button
        LinearLayout.LayoutParams lay_cont = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lay_cont.setMargins(5,0,30,0);
        cont_layout.setLayoutParams(lay_cont);
        cont_layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        cont_layout.addView(cont);

        LinearLayout continue_layout = new LinearLayout(CONTEXT);
        continue_layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams con_layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        con_layout.setMargins(0,0,0,30);
        continue_layout.setLayoutParams(con_layout);
        continue_layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        continue_layout.addView(icon_tunedcb);
        continue_layout.addView(cont_layout);


        // Root column, from top to bottom: price row, instruction, input, then the
        // logo-and-continue row.
        LinearLayout tl2 = new LinearLayout(CONTEXT);
        tl2.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tl2.setLayoutParams(param1);
        tl2.addView(amount_layout);
        tl2.addView(ins);
        tl2.addView(mobile_num);
        tl2.addView(continue_layout);

        return tl2;
    }

    /**
     * Delegates to AdcbHelper with the shared context.
     */
    public void popup(String title,String text){
        new AdcbHelper(CONTEXT).popup(title, text);
    }

    /**
     * Shows the phone-number dialog. The content comes from DialogLayout and is then filled in by
     * id, while the logo downloads in the background into img.
     */
    public void loadDialog(Context context){
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogLayout());

        WindowManager windowManager = (WindowManager)CONTEXT.getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // In portrait (ROTATION_0) the window wraps its content. At 90 or 270 degrees it is fixed
        // to two thirds of the screen width, so 1920 px becomes 1280 px. ROTATION_180 keeps the
        // theme's default size.
        int orientation = display.getRotation();

        if (orientation==Surface.ROTATION_0) {

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);

        } else if (orientation==Surface.ROTATION_90 || orientation==Surface.ROTATION_270) {

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = (CONTEXT.getResources().getDisplayMetrics().widthPixels * 2)/3;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
        }


        // img must be set before LoadImage starts, since its onPostExecute writes into whatever
        // img holds at that point.
        img =(ImageView)dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        new LoadImage().execute(System.getProperty("aseandcb.url.www.logo-host.example", "http://www.logo-host.example") + "/wp-content/uploads/2015/07/tunedcblogo.png");

        final TextView apps_name =(TextView)dialog.findViewById(1);
        final TextView price = (TextView)dialog.findViewById(3);

        final EditText number = (EditText)dialog.findViewById(5);
        // The number input type brings up a numeric keyboard; the flags also allow sign and
        // decimal characters.
        number.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);

        apps_name.setText(ITEM+" ("+GAME_NAME+")"+"    ");

        // Maps AMOUNT to a display price, so "50" shows "RM 0.50"; any other value leaves the "RM
        // 2" placeholder.
        if(AMOUNT.equals("50")){
            price.setText("RM 0.50");
        }else if(AMOUNT.equals("100")){
            price.setText("RM 1.00");
        }else if(AMOUNT.equals("200")){
            price.setText("RM 2.00");
        }else if(AMOUNT.equals("300")){
            price.setText("RM 3.00");
        }else if(AMOUNT.equals("400")){
            price.setText("RM 4.00");
        }else if(AMOUNT.equals("500")){
            price.setText("RM 5.00");
        }else if(AMOUNT.equals("800")){
            price.setText("RM 8.00");
        }

        LinearLayout continue_button = (LinearLayout) dialog.findViewById(21);

        continue_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Checks in order: empty text gets a toast; otherwise the length must be 9 to 13
                // characters, with no '+' and "60" somewhere in it. "60123456789" (11 characters)
                // passes. "+60123456789" fails on the '+', "0123456789" for lacking "60", and
                // "60123" on length.
                if(number.getText().toString().equals("")){
                    Toast toast= Toast.makeText(CONTEXT, "Please Input Your Phone Number", Toast.LENGTH_SHORT);
                    toast.show();
                }else if(number.getText().toString().length()>=9&&number.getText().toString().length()<=13){

                    if(number.getText().toString().contains("+")){
                        Toast toast= Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT);
                        toast.show();
                    }else if(!number.getText().toString().contains("60")){
                        Toast toast= Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        // The dialog closes before the check starts, so a failed check leaves no
                        // dialog on screen.
                        dialog.dismiss();
                        checkToServer(number.getText().toString());
                    }

                }else{

                    Toast toast= Toast.makeText(CONTEXT, "Please Check Your Number", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        // Cancelable, so dismissing it with back ends the flow with no callback.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Stores the number in PHONE_NUMBER for the later code and charge calls, then checks it; the
     * reply goes to setApiResult. The number is appended as is.
     */
    public void checkToServer(String mobileNumber){

        PHONE_NUMBER = mobileNumber;

        CallWebPageTask t = new CallWebPageTask();
        t.applicationContext = CONTEXT;

        t.execute(System.getProperty("aseandcb.url.203.0.113.105", "http://203.0.113.105") + "/DCB_CheckMsisdn/CheckMsisdn.aspx?userID=YOUR_USER_ID&password=YOUR_PASSWORD&msisdn="+mobileNumber+"&Keyword=DCB");

    }

    /**
     * Substring checks: a reply containing "True" charges at once; otherwise a reply containing
     * "105" asks for a verification code. Any other reply ends the flow with no message.
     */
    public void setApiResult(String result){


        API_RESULTS=result;

        if(result.contains("True")){

           doCharging();

        }else if(result.contains("105")){

            reqVerificationCode();
        }

    }

    /**
     * Sends a code to PHONE_NUMBER; the reply goes to setVerificationResult.
     */
    public void reqVerificationCode(){

        CallWebPageTask1 t = new CallWebPageTask1();
        t.applicationContext = CONTEXT;

        t.execute(System.getProperty("aseandcb.url.203.0.113.105", "http://203.0.113.105") + "/DCB_SendCode/SendCode.aspx?userID=YOUR_USER_ID&password=YOUR_PASSWORD&msisdn="+PHONE_NUMBER+"&Keyword=DCB");

    }

    /**
     * Checks run in order, so a reply containing "100" opens the code dialog even if it also
     * contains "105" or "True". "101" and "105" give popups, "True" charges directly, and other
     * replies do nothing.
     */
    public void setVerificationResult(String result){

        if(result.contains("100")){

            loadVerivicationDialog();

        }else if(result.contains("101")){

            popup("TuneDCB","Error, Missing parameter");

        }else if(result.contains("105")){

            popup("TuneDCB", "Error, Wrong MSISDN");

        }else if(result.contains("True")){

            doCharging();
        }
    }

    /**
     * Reuses DialogLayout and relabels it to ask for a code; unlike loadDialog, it cannot be
     * cancelled.
     */
    public void loadVerivicationDialog(){
        final Dialog dialog = new Dialog(this.CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogLayout());




        WindowManager windowManager = (WindowManager)CONTEXT.getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int orientation = display.getRotation();

        if (orientation==Surface.ROTATION_0) {

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);

        } else if (orientation==Surface.ROTATION_90 || orientation==Surface.ROTATION_270) {

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = (CONTEXT.getResources().getDisplayMetrics().widthPixels * 2)/3;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
        }

        img =(ImageView)dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        new LoadImage().execute(System.getProperty("aseandcb.url.www.logo-host.example", "http://www.logo-host.example") + "/wp-content/uploads/2015/07/tunedcblogo.png");

        final TextView apps_name =(TextView)dialog.findViewById(1);
        final TextView price = (TextView)dialog.findViewById(3);

        final TextView instruction = (TextView)dialog.findViewById(4);
        // View id 4 is the instruction line built in DialogLayout.
        instruction.setText("Please Input Verivication Code Below");


        final EditText verivication = (EditText)dialog.findViewById(5);
        // The same input view, id 5, now takes the code, under a new hint.
        verivication.setHint("Verification Code");
        verivication.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        apps_name.setText(ITEM+" ("+GAME_NAME+")"+"    ");

        if(AMOUNT.equals("50")){
            price.setText("RM 0.50");
        }else if(AMOUNT.equals("100")){
            price.setText("RM 1.00");
        }else if(AMOUNT.equals("200")){
            price.setText("RM 2.00");
        }else if(AMOUNT.equals("300")){
            price.setText("RM 3.00");
        }else if(AMOUNT.equals("400")){
            price.setText("RM 4.00");
        }else if(AMOUNT.equals("500")){
            price.setText("RM 5.00");
        }else if(AMOUNT.equals("800")){
            price.setText("RM 8.00");
        }

        LinearLayout continue_button = (LinearLayout) dialog.findViewById(21);
        continue_button .setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Only a code of exactly four characters goes on to the server; empty text and any
                // other length each get a toast. "1234" is sent, while "123" shows "Verification
                // Code is not Complete".
                if(verivication.getText().toString().equals("")){
                    Toast toast= Toast.makeText(CONTEXT, "Please Input the Verification Code", Toast.LENGTH_SHORT);
                    toast.show();
                }else if(verivication.getText().toString().length()>=4&&verivication.getText().toString().length()<=4){

                    if(verivication.getText().toString().length()==4){

                        dialog.dismiss();
                        checkVerificationCode(verivication.getText().toString());
                    }

                }else{

                    Toast toast= Toast.makeText(CONTEXT, "Verification Code is not Complete", Toast.LENGTH_SHORT);
                    toast.show();
                }

            }

        });
        // The back key cannot close this dialog.
        dialog.setCancelable(false);
        dialog.setTitle("Enter Verification Code");
        dialog.show();


    }

    /**
     * Sends the entered code with PHONE_NUMBER; the reply goes to setVerificationCodeResult.
     */
    public void checkVerificationCode(String verivication){

        CallWebPageTask2 t = new CallWebPageTask2();
        t.applicationContext = CONTEXT;

        t.execute(System.getProperty("aseandcb.url.203.0.113.105", "http://203.0.113.105") + "/DCB_VerifyCode/CheckCode.aspx?userID=YOUR_USER_ID&password=YOUR_PASSWORD&msisdn="+PHONE_NUMBER+"&Code="+verivication+"&Keyword=DCB");


    }

    /**
     * "100" charges and "101" reports a missing parameter. Every other reply, including one
     * containing "False", shows the mismatch popup.
     */
    public void setVerificationCodeResult(String result){

        if(result.contains("100")){


            doCharging();

        }else if(result.contains("101")){

            popup("TuneDCB","Error, Missing parameter");

        }else if(result.contains("False")){

            popup("TuneDCB", "Error, The Code You entered is not matched");

        }else{

            popup("TuneDCB", "Error, The Code You entered is not matched");

        }
    }

    /**
     * Builds the charge URL with MESSAGE URL-encoded and AMOUNT as given; the task's reply goes to
     * passToTuneTalk. The cast needs CONTEXT to implement AseandcbResult, otherwise it throws
     * before any request is sent.
     */
    public void doCharging(){

        CallWebPageTask5 t = new CallWebPageTask5((AseandcbResult) CONTEXT);
        t.applicationContext = CONTEXT;

        String URL;
        try {

            URL = System.getProperty("aseandcb.url.203.0.113.105", "http://203.0.113.105") + "/dcbBilling/tuneBilling.aspx?userID=YOUR_USER_ID&password=YOUR_PASSWORD&msisdn="+PHONE_NUMBER+"&msg="+ URLEncoder.encode(MESSAGE, "UTF-8")+"&keyword=DCB&price="+AMOUNT;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            URL = null;
        }

        t.execute(URL);

    }

    /**
     * Splits the charge reply on ','; field 0 becomes REFERENCE and field 1, trimmed, becomes
     * STATUS_CODE. For example "R1, 100\n" gives "R1" and "100", which passes the check below and
     * saves the transaction.
     */
    public void passToTuneTalk(String result){

        String cont = result;
        String[] separated = cont.split(",");

        for(int i=0;i<separated.length;i++){
            if(i==0){

                REFERENCE = separated[i];

            }else if(i==1){

                STATUS_CODE= separated[i].trim();

            }
        }

        // Only a status containing "100" records the sale. The null check covers a reply with no
        // comma on the first charge; a reply without a second field keeps any earlier STATUS_CODE.
        if(STATUS_CODE != null && STATUS_CODE.contains("100")){

            // Both saves start one after the other, and CallWebPageTask10 discards their replies.
            SaveTransactions();
            SaveTransactionAseanDCB();
        }

    }

    /**
     * Records the sale against the caller's APPS_ID with the charge reference, currency MYR and a
     * fixed Success status.
     */
    public void SaveTransactionAseanDCB(){

        CallWebPageTask10 t = new CallWebPageTask10();
        t.applicationContext = CONTEXT;

        String rcode_save= getReferenceCode();


        t.execute(System.getProperty("aseandcb.url.203.0.113.102", "http://203.0.113.102") + "/Game/API/Addtransaction.aspx?forestID="+APPS_ID+"&rcode="+rcode_save+"&amount="+AMOUNT+"&cur=MYR&telco=TuneTalk&status=Success");

    }

    /**
     * Records the sale against APP_ID and APP_SECRET from the credential lookup; the secret and
     * the reference are appended as is.
     */
    public void SaveTransactions(){


        CallWebPageTask10 t = new CallWebPageTask10();
        t.applicationContext = CONTEXT;

        // Unlike the other calls, the fallback host here uses https.
        t.execute(System.getProperty("aseandcb.url.203.0.113.102", "https://203.0.113.102") + "/Game/API/TuneDCB/AddTransaction.aspx?appsid="+APP_ID+"&appssecret="+APP_SECRET+"&amount="+AMOUNT+"&cur=MYR&status=Success&rcode="+REFERENCE);

    }


    /**
     * Null until passToTuneTalk has parsed a charge reply that has a second field.
     */
    public String getStatusCode(){

        return  STATUS_CODE;
    }

    public String getReferenceCode(){

        return  REFERENCE;
    }

    /**
     * Runs one synchronous GET with a fresh DefaultHttpClient, so it must run off the UI thread,
     * as every task here does in doInBackground. Any exception during the request is swallowed,
     * and the caller gets "Failed Connect to server!", which getAppsID and AppsName test for.
     */
    public String getRequest(String myurl){
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(myurl);
        String line="Failed Connect to server!";
        HttpResponse response;
        try {
            response = httpclient.execute(httpget);

            line = request(response);
        }
        catch(Exception e)
        {

        }
        return line;
    }

    /**
     * Reads the whole body line by line and adds "\n" after each line, so a non-empty result ends
     * with a newline, which is why the parsers trim. A failure while reading returns "Error". The
     * reader uses the platform default charset.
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
        }catch(Exception e){

        }
        return result;
    }

    /**
     * First task in the chain: it shows an indeterminate progress dialog, fetches in the
     * background, then closes the dialog before passing the body to getAppsID.
     */
    private class CallWebPageTasks extends AsyncTask<String, Void, String> {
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
            getAppsID(result);
        }
    }


    //Do Service Call
    private class CallWebPageTask10 extends AsyncTask<String, Void, String> {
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

            // The reply is not used; this task only shows progress while a save request runs.
            dialog.cancel();


        }
    }
    //End Service Call

    //Do Service Call
    private class CallWebPageTask5 extends AsyncTask<String, Void, String> {
        protected Context applicationContext;
        private ProgressDialog dialog;
        AseandcbResult aseandcbResult;

        CallWebPageTask5(AseandcbResult aseandcbResult)
        {
            this.aseandcbResult = aseandcbResult;
        }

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

            String s = result;

            dialog.cancel();

            // Passes the charge reply to passToTuneTalk after the progress dialog closes.
            passToTuneTalk(s);
        }
    }
    //End Service Call

    //Do Service Call
    private class CallWebPageTask2 extends AsyncTask<String, Void, String> {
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

            // Passes the code-check reply on after the progress dialog closes.
            setVerificationCodeResult(result);
        }
    }
    //End Service Call

    //Do Service Call
    private class CallWebPageTask1 extends AsyncTask<String, Void, String> {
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

            // Passes the code-send reply on after the progress dialog closes.
            setVerificationResult(result);
        }
    }
    //End Service Call

    //Do Service Call
    private class CallWebPageTask extends AsyncTask<String, Void, String> {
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

            // Passes the number-check reply to setApiResult, which also stores it in API_RESULTS.
            setApiResult(result);
        }
    }
    //End Service Call


    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            try {

                // Decodes the logo straight from the URL stream; on any exception the error is
                // printed and the bitmap field keeps its earlier value.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // A null image, from a failed first download or data that does not decode, leaves the
            // icon empty.
            if (image != null) {

                img.setImageBitmap(image);

            }
        }
    }



    //Do Service Call
    private class CallWebPageTask0 extends AsyncTask<String, Void, String> {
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
            // Passes the app-name reply to AppsName, which opens the number dialog on success.
            AppsName(result);
        }
    }
    //End Service Call

}
