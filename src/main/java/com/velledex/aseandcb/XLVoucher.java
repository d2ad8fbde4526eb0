/*
 * Runs one XL voucher payment through Mimopay and then waits for its result by polling a result
 * endpoint. XLVoucherPayment must be called first, because it stores the context, app credentials
 * and item that initMimoPay and the save step read. initMimoPay starts the charge, shows a
 * non-cancelable progress dialog and schedules runPing on a Handler. Each ping runs a background
 * GET for the transaction ID and hands the reply to handleResult, which either reschedules itself
 * or parses a "...;code:amount" reply. On a parsed reply it reports through the context's
 * AseandcbResult callback and records the transaction with a second GET.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

class XLVoucher extends Activity {

	public Mimopay mMimopay = null;
	public boolean mbGateway = false;		

	public Context CONTEXT;
	public String MESSAGE;
	public String APP_ID; 
	public String APP_SECRET;
	public String ITEM;
	
	private AdcbHelper helper;
	public String GAME_NAME;
	public String AMOUNT;
	public String REFERENCE;
	
	public String statuses;
	public String transID;
	public String transResult;
	public String STATUS_CODE;
	/**
	 * True only while a payment is awaited: initMimoPay sets it and the Cancel button clears it,
	 * and handleResult only reschedules polling while it holds.
	 */
	public boolean bGetResult = false;
	public ProgressDialog progressDialog; 
	/**
	 * Counts rescheduled polls and is compared with the limit in handleResult.
	 */
	public int pingCount = 0;
	
	/**
	 * The Handler is bound to the thread that creates this object, so runPing, and with it each
	 * new PingServerTask, starts on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * A single Runnable instance is kept so that removeCallbacks(runPing) can drop a pending poll
	 * before another is posted or when the user cancels.
	 */
	private Runnable runPing = new Runnable() {
		public void run() {
			pingServer();
		}
	};
	
	/**
	 * The context must implement AseandcbResult, because handleResult casts CONTEXT to it.
	 * AdcbHelper is built here, before initMimoPay, since the save step later reads the IMSI from
	 * it.
	 */
	public void XLVoucherPayment(Context context, String message, String item, String appID, String appSecret){
		CONTEXT = context;
		MESSAGE = message;
		APP_ID = appID;
		APP_SECRET = appSecret;
		ITEM = item;
		
		helper = new AdcbHelper(CONTEXT);
		
		initMimoPay();
	}
    
    public void initMimoPay() {
        String item = ITEM;
        // The transaction ID is the clock in whole seconds; for example 5,000,999 ms becomes
        // "5000". The same string is given to Mimopay and later used as trid when polling.
        long l = System.currentTimeMillis()/1000L;
        String transID2 = Long.toString(l);
        
        String encryptedPrimaryValue = null;
        String encryptedSecondaryValue = null;
        
        try {
            // Both values must come back non-null or no payment starts. An exception here leaves
            // them null and leads to the "secretKey problem!" toast.
            encryptedPrimaryValue = Merchant.get(true,"1QvNRZ7WLFR/FHA4NVf96Q==");
            encryptedSecondaryValue = Merchant.get(false,"BBSZFxHxpmoSXj6ucFohaw==");
        } catch(Exception e) {
            Log.d("staging error", "e: "+e.toString());
        }
        
        if ( (encryptedPrimaryValue != null) && (encryptedSecondaryValue != null) ) {
            mMimopay = new Mimopay(CONTEXT, "YOUR_MIMOPAY_USER_ID", "YOUR_MERCHANT_CODE", item, transID2, encryptedPrimaryValue, encryptedSecondaryValue, "IDR", new MimopayInterface() {
                @Override
                public void onReturn(String method, ArrayList<String> msg) {
                    Log.d("MimopayInterface", "onReturn: "+method);
                    
                    String message;
                    // The callback only logs: each returned entry is logged with its index, and
                    // the summary text is built only when msg is non-null.
                    if ( msg != null ) {
                        message = method+"\n\n";
                        for( int ii=0; ii<msg.size(); ii++ ) {
                            String s = msg.get(ii);
                            message += s+"\n";
                            Log.d("Return String", String.format("[%d] %s", ii, s));                            
                        }
                    }
                }
            });
            // transID and bGetResult are set before the first ping is posted, so the poll URL
            // carries this ID and handleResult keeps polling.
            transID = transID2;
            bGetResult = true;

            mMimopay.enableGateway(true);
            mMimopay.enableLog(true);
            mMimopay.executeXLHrn();
            
          	progressDialog = new ProgressDialog(CONTEXT);        
          	progressDialog.setCancelable(false);
          	progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
            // Cancel stops the loop by clearing bGetResult and removing any pending ping. A poll
            // already running still reaches handleResult, but it will not reschedule unless the
            // reply parses as a result.
            progressDialog.setButton(Dialog.BUTTON_NEGATIVE,"Cancel",new DialogInterface.OnClickListener() {		
            	public void onClick(DialogInterface arg0, int arg1) {
            		bGetResult = false;
            		handler.removeCallbacks(runPing);
            		progressDialog.dismiss();
            	}
            });
          	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);	
            
            // Removing first keeps at most one ping queued. The first poll runs 1 second after the
            // dialog appears, and later ones run 5 seconds apart.
            handler.removeCallbacks(runPing);
            progressDialog.show();
            handler.postDelayed(runPing, 1000);
        } else {
            Toast.makeText(CONTEXT, "secretKey problem!", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * A new task is built for each poll because an AsyncTask instance can be executed only once.
     * The base URL can be overridden by a system property.
     */
    public void pingServer(){
		PingServerTask pingServer = new PingServerTask();
		pingServer.applicationContext = this;
		pingServer.execute(
	    		System.getProperty("aseandcb.url.developer.dcb-gateway.example", "https://developer.dcb-gateway.example") + "/API/GetMimopayResult.aspx?trid=" + transID
	    	);
	}

	public void handleResult(String result) {
		// A reply counts as a result only when it has a ';' and no "Error". For example, "Failed
		// Connect to server!" from getRequest has no ';', so it falls through to another poll.
		if (!result.contains("Error") && result.contains(";")) {
			progressDialog.dismiss();
			// STATUS_CODE and AMOUNT must be set before SaveTransactionAseanDCB, because that
			// method builds its query from these fields rather than from its parameter.
			STATUS_CODE = getResultStatus(result);
			AMOUNT = getResultAmount(result);
			popup("Result", getResultStatus(result));
			((AseandcbResult)CONTEXT).AseandcbChargingResult(transID, getResultStatus(result), getResultAmount(result), "XLVoucher");
			SaveTransactionAseanDCB(getResultAmount(result));
		} else if (bGetResult) {
			// no result yet: poll again every 5 seconds until pingCount runs out, unless the user cancelled
			if (pingCount < 14500) {
				// pingCount is checked before it is incremented, so 14500 polls are rescheduled
				// and the next reply that is not a result ends with the Timeout toast.
				pingCount++;
				handler.removeCallbacks(runPing);
				handler.postDelayed(runPing, 5000);
			} else {
				Toast.makeText(CONTEXT, "Timeout", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		}
	}
    
    protected void popup(String title, String message){
    	AdcbHelper helper = new AdcbHelper(CONTEXT);
    	helper.popup(title, message);
    }
    
    /**
     * Builds a vertical layout with a title, message and button inside an inner layout, wrapped in
     * an outer one. The view ids 1, 2 and 3 let a caller find each child.
     */
    protected LinearLayout popUpBuilder(){

    	//getting the DisplayMetrics
    	Resources resources = CONTEXT.getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	// Margins are converted from dp to pixels as dp * density + 0.5, truncated to int; for
    	// example, 30 dp at density 1.5 gives 45.5, which becomes 45 px.
    	float scale = metrics.density;
    	
    	TextView title = new TextView(CONTEXT);
    	title.setId(1);
    	LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	lp1.gravity = Gravity.CENTER_HORIZONTAL;
    	title.setLayoutParams(lp1);
    	title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    	title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
    	title.setText("Title");
    	title.setTextColor(Color.BLACK);
    	
    	TextView message = new TextView(CONTEXT);
    	message.setId(2);
    	LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp2.setMargins((int) (30 * scale + 0.5f), (int) (20 * scale + 0.5f), (int) (30 * scale + 0.5f), (int) (30 * scale + 0.5f));
    	lp2.gravity = Gravity.CENTER_HORIZONTAL;
    	message.setLayoutParams(lp2);
    	message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    	message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    	message.setText("This is the message that is going to be displayed");
    	message.setTextColor(Color.GRAY);
    	
    	Button button = new Button(CONTEXT);
    	button.setId(3);
    	LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp3.setMargins(0, (int) (10 * scale + 0.5f), 0, (int) (10 * scale + 0.5f));
    	lp3.gravity = Gravity.CENTER_HORIZONTAL;
    	button.setLayoutParams(lp3);
    	button.setBackgroundColor(Color.parseColor("#47ae33"));
    	button.setText("CONTINUE");
    	button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    	button.setTextColor(Color.WHITE);
    	

    	LinearLayout inner = new LinearLayout(CONTEXT);
    	inner.setOrientation(LinearLayout.VERTICAL);
    	LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	lp4.setMargins(0, (int) (30 * scale + 0.5f), 0, (int) (30 * scale + 0.5f));
    	inner.setLayoutParams(lp4);

    	inner.addView(title);
    	inner.addView(message);
    	inner.addView(button);
    	
    	LinearLayout outer = new LinearLayout(CONTEXT);
    	outer.setOrientation(LinearLayout.VERTICAL);
    	LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	outer.setLayoutParams(lp5);

    	outer.addView(inner);
    	
    	return outer;
    }

    //HTTP REQUEST HANDLER
    public String getRequest(String ws){
    	// This text is returned when execute throws. A body that fails to read comes back as
    	// "Error" from request instead, and handleResult treats the two differently.
    	String response = "Failed Connect to server!";
        HttpClient httpclient = new DefaultHttpClient();           
        HttpGet getRequest = new HttpGet(ws);
       
        try{
        	HttpResponse serverResponse = httpclient.execute(getRequest);
        	response = request(serverResponse);
        }catch( Exception ex ) { }    
        // The client is built and shut down on every call, so no connection is reused between
        // polls.
        httpclient.getConnectionManager().shutdown();
        return response;          	
    }

	public static String request(HttpResponse response){
	    String result = "Error";
	    try{
	        InputStream in = response.getEntity().getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	        StringBuilder str = new StringBuilder();
	        String line = null;
	        while((line = reader.readLine()) != null){
	            // Each line gets a '\n' appended, so a one-line reply always ends with a newline.
	            str.append(line + "\n");
	        }
	        in.close();
	        result = str.toString();
	    }catch(Exception ex){
	        result = "Error";
	    }
	    return result;
	}
		
	//RAW RESULT
	public String getResultStatus(String result){			
		// Takes the part after the first ';' and before its first ':'. For example,
		// "x;50000:10000\n" gives "50000", which decipherRetCode maps to "OK".
		String transResult = result.split(";")[1].split(":")[0];			
		return decipherRetCode(transResult);
	}
	
	public String getResultAmount(String result){			
		// Uses the same split but takes the text after the ':'; for "x;50000:10000\n" that is
		// "10000\n", with the trailing newline from request kept.
		String transResult = result.split(";")[1].split(":")[1];			
		return transResult;
	}

	//DECIPHER RETURN CODE 
	public String decipherRetCode(String retCode){
		String status = "Error";

		// Any code not listed leaves the status as "Error".
		switch (retCode){
    		case "50000":
    			status = "OK";
    			break;
    		case "50001":
    			status = "Pending Transaction";
    			break;
    		case "50002": 
    			status = "Transaction ID invalid";
    			break;
    		case "50004": 
    			status = "Retry (Only after pending has been resolved)";
    			break;
    		case "50005": 
    			status = "Reversed (Not applicable to soft pins/ scratch cards )";
    			break;	
    		case "50006": 
    			status = "This topup code is invalid for this product";
    			break;	    		    			
    		case "51001": 
    			status = "Invalid Reload Card";
    			break;	
    		case "51002": 
    			status = "Topup code Expired/ QR code expired";
    			break;	
    		case "51003": 
    			status = "Used Reload Card";
    			break;	
    		case "51004": 
    			status = "Insufficient Fund";
    			break;	
    		case "51005": 
    			status = "Invalid Phone Number / Invalid Account Details / Invalid Qr Code";
    			break;	
    		case "51006": 
    			status = "Payment Was Rejected / Charging Failed";
    			break;	
    		case "51007": 
    			status = "Quota Limit Reached";
    			break;	    		    			
    		case "51008": 
    			status = "This transactions has been paid";
    			break;	    		   			    		    			    		
    		case "51009": 
    			status = "Waiting for confirmation";
    			break;	    		   			
    		case "51999": 
    			status = "Reload Failed.Unknown Error";
    			 break;
    		case "10000": 
    			status = "USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)";
    			break;
    		case "10001": 
    			status = "HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)";
    			break;
    		case "81001": 
    			status = "Database Connection Timeout";
    			break;
    		case "81002": 
    			status = "Database Error";
    			break;
    		 
    		case "82001":
    			status = "Timeout";
    	}
		return status;
	}
	
	//SAVE TRANSACTION FOR ASEANDCB
	public void SaveTransactionAseanDCB(String Amount){
		SaveTask saveTask = new SaveTask();
		saveTask.applicationContext = CONTEXT;
		String msisdn = null;
		
		try {
			// If reading the IMSI throws, the user is told to insert a SIM and msisdn stays null,
			// which is then sent as an empty string.
			msisdn = helper.getImsi();
		} catch (Exception ex) {
			ex.printStackTrace();
			popup("XL Voucher","Error Detecting SIM\nPlease insert a SIM Card");
		}
		
        String url ="";
        try {
			// Every query value is URL-encoded as UTF-8. If encoding fails, a popup is shown and
			// url keeps its initial empty value.
			url = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/AseanDCBAPI/Request/AddTransaction.aspx?" +
					"forestid="+URLEncoder.encode(APP_ID,"UTF-8") +
					"&transactionid="+URLEncoder.encode(transID,"UTF-8")+
					"&msisdn="+URLEncoder.encode(msisdn == null ? "" : msisdn,"UTF-8") +
					"&amount="+URLEncoder.encode(AMOUNT,"UTF-8") +
					"&description="+URLEncoder.encode("MIMOPAY","UTF-8") +
					"&status="+URLEncoder.encode(STATUS_CODE,"UTF-8") +
					"&telco="+URLEncoder.encode("XLVoucher","UTF-8");
		} catch (UnsupportedEncodingException e) {
			popup("XL Voucher","Error Saving Transaction");
		}
        
        // The GET runs on a background thread, and SaveTask only shows and dismisses a wait dialog
        // around it.
        saveTask.execute(url);		
	}
    
    public void paymentResult() {
        String[] lastResult;
        String s;
        
        s = "";
        // Joins the last result lines from Mimopay into one newline-separated string and does
        // nothing when there are none.
        lastResult = mMimopay.getLastResult();
        if ( lastResult != null ) {
            for(String ss: lastResult) {
                   s+= ss+"\n";
            }
        }
    }
	
    /**
     * Runs executeXLHrn off the UI thread and has no follow-up once it finishes.
     */
    private class paymentTask extends AsyncTask<Void, Void, Void> {
    	@Override
    	protected Void doInBackground(Void... params) {
    		mMimopay.executeXLHrn();
    		return null;
    	}
    	@Override
	    protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	    }
	}
    
    private class PingServerTask extends AsyncTask<String, Void, String> {
    	private ProgressDialog dialog;
    	protected Context applicationContext;
	    
	    protected void onPreExecute() {
	    	// Shows the shared progress dialog again before every poll, so it stays up across the
	    	// whole polling loop.
	    	progressDialog.show();
	    }
	    
	    protected String doInBackground(String... urls) {
	       return ping(urls[0]);
	    }
	    
	    public String ping(String url) {
	    	String result = getRequest(url);
		   	// The raw reply is also kept in the outer transResult field. This write happens on the
		   	// background thread.
		   	transResult = result;
		   	return result;				
	    }
	    
	    // can use UI thread here
	    protected void onPostExecute(String result) {
	       // Runs on the UI thread, so handleResult can dismiss dialogs, show toasts and post the
	       // next ping.
	       handleResult(result);
	    }
 
	}
    
    private class SaveTask extends AsyncTask<String, Void, String> {
    	private ProgressDialog dialog;
    	protected Context applicationContext;
	    
	    protected void onPreExecute() {
	    	// The indeterminate dialog is shown on the context passed in and is cancelled in
	    	// onPostExecute, whatever the save request returns.
	    	dialog = ProgressDialog.show(applicationContext,"Initializing", "Please Wait...", true);
	    }
	    	    
	    protected String doInBackground(String... urls) {
	       return getRequest(urls[0]);
	    }
	    
	    // can use UI thread here
	    protected void onPostExecute(String result) {
	       dialog.cancel();
	    }
 
	}
}
