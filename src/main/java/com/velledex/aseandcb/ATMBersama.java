/*
 * Starts an ATM Bersama payment through the Mimopay library, then polls a payment server until a
 * result comes back, and records it. ATMBersamaPayment stores the order fields and calls
 * initMimoPay. initMimoPay builds the Mimopay client, launches the ATM flow, shows a progress
 * dialog that the user cannot dismiss by tapping outside it, and posts runPing after one second.
 * Each ping runs PingServerTask off the UI thread. handleResult then either finishes the order
 * (dialog dismissed, popup shown, result reported to the hosting context, transaction saved
 * through SaveTask) or reposts runPing every five seconds while bGetResult stays true.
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

class ATMBersama extends Activity{
	
	AdcbHelper helper;
	
	public ProgressDialog progressDialog;	
	public Context CONTEXT;
    public String MESSAGE;
    public String ITEM;
    public String AMOUNT;
    public String APP_ID;
    public String APP_SECRET;
	public String GAME_NAME;
	public String statuses;
	public String transID;
	public String REFERENCE;
	public String STATUS_CODE;
	
	/**
	 * Written by PingServerTask.ping on the background thread with the raw response of the latest
	 * poll.
	 */
	public String transResult;

	       
    public Mimopay mMimopay = null;
    public boolean mbGateway = false;
    /**
     * Gates repolling in handleResult; set true just before launch and cleared by the dialog's
     * Cancel button.
     */
    public boolean bGetResult = false;
	/**
	 * Counts reposted polls against the limit of 14500 in handleResult.
	 */
	public int pingCount = 0;
    
    /**
     * Bound to the thread that constructs this object; runPing and its reposts run on that thread.
     */
    private final Handler handler = new Handler();

	public ATMBersama() {}
	
	/**
	 * Entry point that must run before any other method here, since every later step reads these
	 * fields. CONTEXT must also implement AseandcbResult, because handleResult casts it to report
	 * the outcome.
	 */
	public void ATMBersamaPayment(Context context, String sHargaOrder, String sNamaGame, String sRefName, String sAppID, String sSecret, AdcbHelper DevHelper) {
		CONTEXT = context;
		MESSAGE = sNamaGame;
		AMOUNT  = sHargaOrder;
		APP_ID  = sAppID;
		APP_SECRET = sSecret;
		ITEM = sRefName;
		
		helper = DevHelper;
		
		initMimoPay();
	}

	public void initMimoPay() {
       
	  	// The order ID is the current time in whole seconds, e.g. 12345678 ms gives "12345", so
	  	// two orders started in the same second share an ID.
	  	Long tsLong = System.currentTimeMillis()/1000;
      	String ts = tsLong.toString();
     
    	String item = ITEM;
   
    	String developerID = "YOUR_DEVELOPER_ID";
    	String appID = "YOUR_APP_ID";
    	String orderID = ts;   
    	String api_key = null;
    	String api_secret = null;
    	String defaultCurrency = "IDR";
    	// If Merchant.get throws, the exception is only logged and the keys stay null, which the
    	// check below catches.
    	try {
    		api_key = Merchant.get(true, "1QkJCZ7ONPP/SRZ9OPe49V==");
    		api_secret = Merchant.get(false, "BBSZFxHxpmoSXj6ucFohaw==");
    	} catch(Exception e) {
    		Log.d("staging error", "e: " + e.toString());
    	}
    	
    	// Returning here leaves mMimopay null and starts no dialog or polling.
    	if (api_key == null || api_secret == null){
    		Toast.makeText(CONTEXT, "secretKey problem!", Toast.LENGTH_LONG).show();
    		return;
    	}

    	// The callback only assembles and logs returnStr and changes no field, so the payment
    	// outcome is taken from server polling alone.
    	mMimopay = new Mimopay(CONTEXT, appID, developerID, item, orderID, api_key, api_secret, defaultCurrency, new MimopayInterface() {
			@Override
			public void onReturn(String resultCode, ArrayList<String> extras) {
				
				Log.d("MimopayInterface", "onReturn: " + resultCode);
			
				String returnStr = resultCode;
				
				if(null != extras) {
					
					returnStr += "\n\n";
					
					int count = extras.size();
					for (int ii=0; ii<count; ++ii) {
						String s = extras.get(ii);
						returnStr += s + "\n";
						Log.d("Return String", String.format("[%d] %s", ii, s));
					}
					
				} else {
					Log.d("MimopayInterface", "onReturn params null");						
				}
			}			
		});
		
		final Mimopay ms = mMimopay;
		
		// Keeps the polled trid equal to the order ID handed to Mimopay.
		transID = orderID;
		
		ms.enableLog(true);
		// Set before launching so that the first poll without a result is reposted rather than
		// dropped.
		bGetResult = true;
		ms.enableGateway(true);
		
		ms.executeATMs("atm_bersama", AMOUNT);
		helper.logger("ATM Bersama: MIMOPAY Launched");

		progressDialog  = new ProgressDialog(CONTEXT);
	    progressDialog.setCancelable(false);
	    progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
	    // Cancel stops polling by clearing bGetResult and removing any pending runPing. A ping
	    // already in flight still reaches handleResult, where a valid result is still processed.
	    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialogInterface, int i) {
	        	
	        	bGetResult = false;
	        	handler.removeCallbacks(runPing);	        	
	        	progressDialog.dismiss();
	        }
	    });
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setProgress(0);

	    // Clears any earlier schedule so that only one poll chain runs.
	    handler.removeCallbacks(runPing);
	    progressDialog.show();
		handler.postDelayed(runPing, 1000);
	}
	
	/**
	 * Runs the same executeATMs call as initMimoPay, but on a background thread.
	 */
	private class paymentTask extends AsyncTask<Void, Void, Void> {		
    	protected Void doInBackground(Void... params) {

    		mMimopay.executeATMs("atm_bersama", AMOUNT);

    		return null;
    	}
    	
    	protected void onPostExecute(Void result) {
    		
    	}    	
	}
	
	// Polls the server for the payment result
	private Runnable runPing = new Runnable() {
		 
	   // Each run creates a new PingServerTask, because an AsyncTask instance can be executed only
	   // once.
	   public void run() {
		   
		   pingServer();
	   }
	};
	
	
	private class PingServerTask extends AsyncTask<String, Void, String> {
	    private ProgressDialog dialog;
	    protected Context applicationContext;
	     
	    @Override
	    protected void onPreExecute() {
	       
	    	// Shows the shared progressDialog again before every poll, so it reappears for each
	    	// round.
	    	progressDialog.show();
	    }
	 
	    @Override
	    protected String doInBackground(String... urls) {
	        return ping(urls[0]);
	    }	 
	    
	    public String ping(String s) {
		    
		    String result = getRequest(s);

		    transResult = result;
		    
	  		return result;
	    }
	    
	    /**
	     * Runs on the UI thread, so handleResult may touch dialogs and the handler.
	     */
	    @Override
	    protected void onPostExecute(String s) {
	    	
			handleResult(s);

	    }	    
	}

	public void pingServer() {
		
		PingServerTask pingServerTask = new PingServerTask();
		pingServerTask.applicationContext = ATMBersama.this;
		// The base URL comes from a system property with a default. transID holds only digits, so
		// it is appended without encoding.
		pingServerTask.execute(System.getProperty("aseandcb.url.api.payments.example", "https://api.payments.example") + "/API/GetMimopayResult.aspx?trid="+transID);
		
	}
	
	public void handleResult(String s) {
		
		// A result counts as final only if it has a ';' and no "Error". "Error" from request and
		// "Failed Connect to server!" from getRequest both fall through to repolling. Example:
		// "T1;50000:25000" gives status "OK".
		if (!s.contains("Error") && s.contains(";")) {
			
			helper.logger("ATM Bersama: Callback Result Received: "+s);
			
			progressDialog.dismiss();
			
			STATUS_CODE = getResultStatus(s);
			
			popup("Result", getResultStatus(s));
		
			((AseandcbResult) CONTEXT).AseandcbChargingResult(transID, getResultStatus(s), AMOUNT, "ATMBersama");

			// Runs after the host has been notified, using the STATUS_CODE set above.
			SaveTransactionAseanDCB();

		} else if (bGetResult) {
			
			// 14500 polls at five seconds each wait about 72,500 s, roughly 20 hours, before
			// giving up.
			if (pingCount < 14500) {
				// ping again after 5 seconds
				helper.logger("ATM Bersama: Pinging "+pingCount);
				pingCount++;
				handler.removeCallbacks(runPing);
				handler.postDelayed(runPing, 5000);
				
			} else {

				// Nothing is reposted from here, so polling ends even though bGetResult stays
				// true.
				helper.logger("ATM Bersama: Timeout");
				Toast.makeText(CONTEXT, "Timeout", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
			
		}
		
	}	

	/**
	 * Delegates to a fresh AdcbHelper built on CONTEXT.
	 */
	protected void popup(String title, String message) {
		 
		AdcbHelper dialog = new AdcbHelper(CONTEXT);
		dialog.popup(title, message);

	}
	
	/**
	 * Builds, but does not attach, a title, message and button stacked vertically with ids 1 to 3.
	 * Margins convert dp to pixels with rounding, e.g. scale 1.5 gives 30*1.5+0.5 = 45.5, which
	 * becomes 45 px.
	 */
	protected LinearLayout popUpBuilder() {

		final float scale = CONTEXT.getResources().getDisplayMetrics().density;
		
		TextView txtTitle = new TextView(CONTEXT);
		txtTitle.setId(1);
		LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		paramsTitle.gravity = Gravity.CENTER_HORIZONTAL;
		txtTitle.setLayoutParams(paramsTitle);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		txtTitle.setText("Title");
		txtTitle.setTextColor(Color.BLACK);

		TextView txtMessage = new TextView(CONTEXT);
		txtMessage.setId(2);
		LinearLayout.LayoutParams paramsMessage = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		paramsMessage.setMargins((int)(30 * scale + 0.5f), (int)(20 * scale + 0.5f), (int)(30 * scale + 0.5f), (int)(30 * scale + 0.5f));
		paramsMessage.gravity = Gravity.CENTER_HORIZONTAL;
		txtMessage.setLayoutParams(paramsMessage);
		txtMessage.setGravity(Gravity.CENTER);
		txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		txtMessage.setText("This is the message that is going to be displayed");
		txtMessage.setTextColor(Color.GRAY);

		Button btnContinue = new Button(CONTEXT);
		btnContinue.setId(3);
		LinearLayout.LayoutParams paramsContinue = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		paramsContinue.setMargins(0,(int)(10 * scale + 0.5f), 0,(int)(10 * scale + 0.5f));
		paramsContinue.gravity = Gravity.CENTER_HORIZONTAL;
		btnContinue.setLayoutParams(paramsContinue);
		btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
		btnContinue.setText("CONTINUE");
		btnContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		btnContinue.setTextColor(Color.WHITE);
		
		LinearLayout vBox = new LinearLayout(CONTEXT);
		vBox.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams paramsVBox = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		paramsVBox.setMargins(0, (int)(30 * scale + 0.5f), 0, (int)(30 * scale + 0.5f));
		vBox.setLayoutParams(paramsVBox);

		vBox.addView(txtTitle);
		vBox.addView(txtMessage);
		vBox.addView(btnContinue);

		LinearLayout baseLayout = new LinearLayout(CONTEXT);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams paramsBase = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		baseLayout.setLayoutParams(paramsBase);
		baseLayout.addView(vBox);

		return baseLayout;

	}
	
    /**
     * Uses a new client per call and shuts its connection manager down on every path. Any
     * exception during execute leaves the default message as the result.
     */
    public String getRequest(String url) {

    	HttpClient httpclient = new DefaultHttpClient();

    	HttpGet httpget = new HttpGet(url); 

    	HttpResponse response;
    	String result = "Failed Connect to server!";

    	try {
    		response = httpclient.execute(httpget);

    		result = request(response);
    	} catch (Exception e) {

    	}
    	httpclient.getConnectionManager().shutdown();
		return result;

    }

    /**
     * Joins the body lines with a newline after each, so a non-empty body always ends in "\n". Any
     * read failure yields "Error".
     */
    public static String request(HttpResponse response){
    	String result = "Error";
    	try {
    		InputStream in = response.getEntity().getContent();
    		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    		StringBuilder str = new StringBuilder();
    		String line = null;
    		while((line = reader.readLine()) != null){
    			str.append(line + "\n");
    		}
    		in.close();
    		result = str.toString();
    	} catch(Exception ex){
    		result = "Error";
    	}
    	return result;
    }
    
    /**
     * Takes the text between the first and second ';', up to its first ':'. Example:
     * "T1;50000:25000\n" gives "50000", then "OK". Requires text after the first ';'.
     */
    public String getResultStatus(String transResult) {
    	String[] splitResult = transResult.split(";");
    	String[] splitResult2 = splitResult[1].split(":");
    	
    	return decipherRetCode(splitResult2[0]);
    }
    
    /**
     * Same split as getResultStatus but returns the part after the ':'. With request's trailing
     * newline, "T1;50000:25000\n" gives "25000\n".
     */
    public String getResultAmount(String transResult) {
    	String[] splitResult = transResult.split(";");
    	String[] splitResult2 = splitResult[1].split(":");
    	
    	return splitResult2[1];
    }
    
    /**
     * Maps the numeric code to display text; any unlisted code maps to "Error".
     */
    public String decipherRetCode(String retCode) {
    	String rCode = "";
		
		switch(retCode) {
			case "50001": rCode = "Pending Transaction"; break;
			case "50000": rCode = "OK"; break;
			case "50002": rCode = "Transaction ID invalid"; break;
			case "50004": rCode = "Retry (Only after pending has been resolved)"; break;
			case "50005": rCode = "Reversed (Not applicable to soft pins/ scratch cards )"; break;
			case "50006": rCode = "This topup code is invalid for this product"; break;
			case "51001": rCode = "Invalid Reload Card"; break;
			case "51002": rCode = "Topup code Expired/ QR code expired"; break;
			case "51003": rCode = "Used Reload Card"; break;
			case "51004": rCode = "Insufficient Fund"; break;
			case "51005": rCode = "Invalid Phone Number / Invalid Account Details / Invalid Qr Code"; break;
			case "51006": rCode = "Payment Was Rejected / Charging Failed"; break;
			case "51007": rCode = "Quota Limit Reached"; break;
			case "51008": rCode = "This transactions has been paid"; break;
			case "51009": rCode = "Waiting for confirmation"; break;
			case "51999": rCode = "Reload Failed.Unknown Error"; break;
			case "10000": rCode = "USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)"; break;
			case "10001": rCode = "HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)"; break;
			case "81001": rCode = "Database Connection Timeout"; break;
			case "81002": rCode = "Database Error"; break;
			case "82001": rCode = "Timeout"; break;
			default: rCode = "Error"; break;
		}
		
		return rCode;
    }
	
    /**
     * applicationContext must be set before execute, because onPreExecute opens its indeterminate
     * dialog on it. The server's reply is discarded once the dialog is cancelled.
     */
    private class SaveTask extends AsyncTask<String, Void, String> {
    	private ProgressDialog dialog;
    	protected Context applicationContext;
    	
    	@Override
    	protected void onPreExecute() {
    		dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
    	}	 
 
    	@Override
    	protected String doInBackground(String... urls) {
    		return getRequest(urls[0]);
    	}
	 
    	@Override
    	protected void onPostExecute(String s) {
    		dialog.cancel();
    	}
    }
    
	/**
	 * Sends one GET describing the finished transaction. If reading the SIM fails, a popup is
	 * shown but saving still goes ahead, with an empty msisdn.
	 */
	public void SaveTransactionAseanDCB() {

		SaveTask SaveTask = new SaveTask();
		SaveTask.applicationContext = CONTEXT;

		String suri = "";
		String simSerial = null;		

		try {
			simSerial = helper.getImsi();
		} catch (Exception e) {
			e.printStackTrace();
			popup("ATM Bersama", "Error Detecting SIM\nPlease insert a SIM Card");
		}

		String forest_id = APP_ID;
		String transactionID = transID;
	    String msisdn = simSerial;
	    String description = "MIMOPAY";
	    String status = STATUS_CODE;

		try {
			forest_id = URLEncoder.encode(forest_id,"UTF-8");
			transactionID = URLEncoder.encode(transactionID,"UTF-8");
	    	// A null SIM value becomes an empty parameter instead of reaching URLEncoder.
	    	msisdn = URLEncoder.encode(msisdn == null ? "" : msisdn,"UTF-8");
	    	description = URLEncoder.encode(description,"UTF-8");
	    	// status holds decoded text, so spaces are encoded as '+', e.g. "Pending Transaction"
	    	// becomes "Pending+Transaction".
	    	status = URLEncoder.encode(status, "UTF-8");

			String aseandcbURL = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/PaymentAPI/Request/AddTransaction.aspx?"
						+"forestid="+forest_id
	    				+"&transactionid="+transactionID
	                    +"&msisdn="+msisdn
	                    +"&amount="+URLEncoder.encode(AMOUNT,"UTF-8")
	                    +"&description="+description
	                    +"&status="+status
	                    +"&telco=ATMBersama";

			suri = aseandcbURL;
		}
		catch (UnsupportedEncodingException e) {
			helper.logger("ATM Bersama: Save Transaction Exception: "+e.toString());
			popup("ATM Bersama", "Error Saving Transaction");
			
			// SaveTask still executes below, with this empty URL.
			suri = "";
		}

	    SaveTask.execute(suri);


	}	

	/**
	 * Builds a newline-joined string from mMimopay.getLastResult(), skipping the loop when it
	 * returns null. Requires initMimoPay to have created mMimopay.
	 */
	public void paymentResult() {
		
		String results = "";
        String[] lastResult = mMimopay.getLastResult();
        if (lastResult != null) {
            for (String s : lastResult) {
                results += s + "\n";
            }
        }

	}

}
