/*
 * Starts an ATM BCA payment through the Mimopay library, then polls a gateway URL until the
 * transaction's result arrives. AtmBcaPayment stores the caller's values and calls initMimoPay.
 * initMimoPay builds a Mimopay instance keyed by a seconds-based transaction id, launches the ATM
 * flow, shows a non-cancelable progress dialog and schedules runPing on a Handler. Each ping runs
 * a PingServerTask that fetches the reply off the UI thread and passes it to handleResult. A final
 * reply reports the decoded status to CONTEXT (cast to AseandcbResult) and records the transaction
 * through SaveTask; any other reply schedules another ping five seconds later. transID,
 * bGetResult, pingCount and STATUS_CODE carry state between these steps.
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
 * Although it extends Activity, its methods use CONTEXT rather than this for toasts, dialogs,
 * popups and result callbacks, so CONTEXT must be set by AtmBcaPayment first.
 */
class ATMBCA extends Activity{
	public String APP_SECRET;
	public Context CONTEXT;
	public String APP_ID;
	public String ITEM;
	public String AMOUNT;
	public String MESSAGE;
	public String GAME_NAME;
	public String REFERENCE;
	public String statuses;
    
    /**
     * Stays null until initMimoPay gets both keys; paymentTask and paymentResult dereference it.
     */
    public Mimopay mMimopay = null;
    public boolean mbGateway = false;
    /**
     * Set true once the payment is launched and false by the dialog's Cancel button; handleResult
     * only schedules another ping while it is true.
     */
    public boolean bGetResult = false;
    
    ////////////////
   	//DECLARATION//
   	///////////////
   	
   	AdcbHelper helper;
   	public ProgressDialog progressDialog;
   	/**
   	 * The seconds-based id from initMimoPay, reused as the Mimopay tid, the polling trid and the
   	 * saved transactionid.
   	 */
   	public String transID;
	public String transResult;	
	/**
	 * Counts rescheduled pings and is compared against 14500 in handleResult.
	 */
	public int pingCount=0;
	/**
	 * Holds the decoded status text such as "OK", not the numeric code, and is sent as the status
	 * parameter when saving.
	 */
	public String STATUS_CODE;


	/**
	 * Bound to the thread that constructs this object; runPing is posted to that thread's queue.
	 */
	private final Handler handler = new Handler();

		// Create Runnable
		private Runnable runPing = new Runnable() {
			@Override 
			public void run() {
		    
		        // Each run builds a new PingServerTask, because an AsyncTask instance can be
		        // executed only once.
		        pingServer();
		        
		        
			}
		};
	
	public ATMBCA() {}

    public void AtmBcaPayment(Context context,String amount,String message,String item,String app_id,String app_secret,AdcbHelper help)
    {
    	CONTEXT=context;
		MESSAGE = message;
		AMOUNT = amount;
		APP_ID = app_id;
		APP_SECRET = app_secret;
		ITEM = item;
		helper=help;
    	initMimoPay();
           
    }
    
    public void initMimoPay() {
        
        String item = ITEM;
       
        // Milliseconds divided by 1000 give whole seconds, e.g. 1234567890123 ms gives tid
        // "1234567890".
        Long tsLong = System.currentTimeMillis()/1000;
        String tid = tsLong.toString();
 
        String secretKey = null;
        
        String merchantKey = null;
				// Any exception from Merchant.get leaves one or both keys null, which the check
				// below turns into a toast.
				try {
					merchantKey = Merchant.get(true, "1QvNRZ7WLFR/FHA4NVf96Q==");
					secretKey = Merchant.get(false, "BBSZFxHxpmoSXj6ucFohaw==");
				    	
				} catch (Exception e) {
				    Log.d("staging error",  "e: " + e.toString());
				}

			                              
        // When a key is missing, no payment is launched and no polling starts.
        if (secretKey == null || merchantKey == null) {
            Toast.makeText(CONTEXT, "secretKey problem!",
                    Toast.LENGTH_LONG).show();
        } else {
            mMimopay = new Mimopay(CONTEXT, "YOUR_MIMOPAY_USER_ID", "YOUR_MIMOPAY_MERCHANT_CODE",
                    item, tid, merchantKey, secretKey, "IDR", new MimopayInterface() {

                @Override
                public void onReturn(String result, ArrayList<String> errorCodeArray) {
                    // The callback only logs the result and each error code with its index; the
                    // flow's outcome is learned by polling instead.
                    Log.d("MimopayInterface", "onReturn: " + result);
                 
                    if(errorCodeArray != null) {
                    
                        String errorCodeList = result+"\n\n";
                        int size = errorCodeArray.size();
                        for(int i=0; i<size; i++){
                            String code = errorCodeArray.get(i);
                            errorCodeList += code+"\n";
                            Log.d("Return String", String.format("[%d] %s", i, code));
                        }
                    }
                }
            });
            
            
            transID = tid;
            mMimopay.enableLog(true);
            // Must be true before polling starts; otherwise the first non-final reply in
            // handleResult would end polling.
            bGetResult = true;
                
            mMimopay.enableGateway(true);
              
            mMimopay.executeATMs("atm_bca", AMOUNT);
            
            helper.logger("ATMBCA: MIMOPAY Launched");
            
            progressDialog = new ProgressDialog(CONTEXT);
    		progressDialog.setCancelable(false);/// to prevent user from pressing back
    		progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
    		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
    		    @Override
    		    public void onClick(DialogInterface dialog, int which) {	    
    		    	// Cancel clears the flag so a ping already in flight will not reschedule, and
    		    	// removes any pending runPing.
    		    	bGetResult = false;
    		    	handler.removeCallbacks(runPing);
    		    	progressDialog.dismiss();
    		    }
    		});
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		progressDialog.setProgress(0);
         
    	
    		
    		final int runTime = 1000; // first ping after 1 sec
    		
    		
    		// Drops any runPing left from an earlier call so only one polling chain runs.
    		handler.removeCallbacks(runPing);
    		
    		progressDialog.show();					
    		handler.postDelayed(runPing,runTime);	
        }
     
    }
    

    public void pingServer()  
    { 
    	PingServerTask ping = new PingServerTask();
    	ping.applicationContext = this;
    
    	// The base URL comes from a system property, with a default; the trid query value is
    	// transID.
    	String url = System.getProperty("aseandcb.url.dcb-gateway.example", "https://dcb-gateway.example") + "/API/GetMimopayResult.aspx?trid="+transID;
    	
    	
		ping.execute(new String[]{url});
    }
   

    /**
     * Runs executeATMs off the UI thread and does nothing afterwards.
     */
    private class paymentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            mMimopay.executeATMs("atm_bca", AMOUNT);
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        }
    }
    
    
    private class PingServerTask extends AsyncTask<String, Void, String> {
 		
 			private ProgressDialog dialog;
 		protected Context applicationContext;
    		@Override
    		protected void onPreExecute() {
 			   
    			// Re-shows the shared progressDialog before each request so it stays visible
    			// across polls.
    			progressDialog.show();
 			
    		}

    		@Override
    		protected String doInBackground(final String... args) {
    			
    			return ping(args[0]);

    		}
    		
    		public String ping(String url) 
    		{
    			
    			String result = getRequest(url);
 				// Keeps the latest raw reply; it is written on the background thread.
 				transResult=result;
    			return result;
    				
    		}
    		@Override
    		protected void onPostExecute(String result) {
    			
    				// onPostExecute runs on the UI thread, so handleResult can touch dialogs and
    				// the Handler.
    				handleResult(result);
    			
    			
    		}

    }
    
    public void handleResult(String result)
    {
    	
    		// Only a reply containing ";" and no "Error" counts as final; getRequest's failure
    		// strings "Failed Connect to server!" and "Error" fall into the retry branch.
    		if(!result.contains("Error") && result.contains(";"))
    		{
	    		
	    		
	    		helper.logger("ATMBCA: Callback Result Received: "+result);
	    		
	     		Toast.makeText(CONTEXT,
	    				 "Result"+" :"+result, /* Toast Message */
	    				 Toast.LENGTH_SHORT /* Determines how long will the Message shall be displayed */
	    				 ).show();
	     		
	     		progressDialog.dismiss();
	     		
	     			// Must be set before SaveTransactionAseanDCB, which URL-encodes it into the
	     			// save request.
	     			STATUS_CODE=getResultStatus(result);
	     		
	     		popup("Result",getResultStatus(result));
	     		
	     		((AseandcbResult)CONTEXT).AseandcbChargingResult(transID,getResultStatus(result),AMOUNT,"ATMBCA");
	     		
	     		SaveTransactionAseanDCB();
			}
    		else if(bGetResult)
    		{
    			// 14500 pings at 5000 ms each give about 72,500 seconds, roughly 20 hours, before
    			// the timeout branch.
    			if(this.pingCount<14500)
    			{
    				helper.logger("ATMBCA: Pinging Count: "+this.pingCount);
	    			this.pingCount++;   	       
	            	
	            	
	            	final int runTime = 5000;
	        		
	        		// Removing before posting keeps at most one pending ping.
	        		handler.removeCallbacks(runPing);
	        					
	        		handler.postDelayed(runPing,runTime);
        		
    			}
		    	else
		    	{
		    		helper.logger("ATMBCA: Timeout");
		    		
		     			Toast.makeText(CONTEXT,
		    					 "Timeout", /* Toast Message */
		    					 Toast.LENGTH_SHORT /* Determines how long will the Message shall be displayed */
		    					 ).show();
		    			
		    			// A timeout only dismisses the dialog: nothing is sent to CONTEXT and no
		    			// transaction is saved.
		    			progressDialog.dismiss();
		    			
		    	}
			}
 	}
    
    protected void popup(String title,String message)
    {
    	// Uses a new AdcbHelper built on CONTEXT rather than the helper field.
    	AdcbHelper helper = new AdcbHelper(CONTEXT);
    	helper.popup(title, message);
    }
    
	/**
	 * Builds a vertical title, message and button layout with fixed sample text; ids 1, 2 and 3
	 * let a caller find each view.
	 */
	protected LinearLayout popUpBuilder()
    {
    	LinearLayout mainLayout = new LinearLayout(CONTEXT);
    	LinearLayout titleLayout = new LinearLayout(CONTEXT);
    	LinearLayout.LayoutParams layoutParams;
    	

    	// Get the density of the screen. 
		float scale =  CONTEXT.getResources().getDisplayMetrics().density;

    	TextView titleTxt = new TextView(CONTEXT);
    	titleTxt.setId(1);
    	layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    	titleTxt.setLayoutParams(layoutParams);
    	titleTxt.setGravity(Gravity.CENTER);
    	titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
    	titleTxt.setText("Title");
    	titleTxt.setTextColor(Color.BLACK);

    	TextView msgTxt = new TextView(CONTEXT);
    	msgTxt.setId(2);
    	layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	// Converts dp to pixels with rounding, e.g. 30 dp at density 2.0 gives (int)(60.5) = 60
    	// px.
    	int dpValueSide = (int) (30 * scale + 0.5f);
    	int dpValueTopBot = (int) (20 * scale + 0.5f);
    	layoutParams.setMargins(dpValueSide, dpValueTopBot, dpValueSide, dpValueSide);
    	layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    	msgTxt.setLayoutParams(layoutParams);
    	msgTxt.setGravity(Gravity.CENTER);
    	msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    	msgTxt.setText("This is the message that is going to be displayed");
    	msgTxt.setTextColor(Color.GRAY);

    	Button okBtn = new Button(CONTEXT);
    	okBtn.setId(3);
    	layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	int dpValue = (int) (10 * scale + 0.5f);
    	layoutParams.setMargins(0, dpValue, 0, dpValue);
    	layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    	okBtn.setLayoutParams(layoutParams);
    	okBtn.setBackgroundColor(Color.parseColor("#47ae33"));
    	okBtn.setText("CONTINUE");
    	okBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    	okBtn.setTextColor(Color.WHITE);

    	titleLayout.setOrientation(LinearLayout.VERTICAL);
    	LinearLayout.LayoutParams buildParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	buildParams.setMargins(0, dpValueSide, 0, dpValueSide);
    	titleLayout.setLayoutParams(buildParams);

    	//Building the layout
    	titleLayout.addView(titleTxt);
    	titleLayout.addView(msgTxt);
    	titleLayout.addView(okBtn);

    	mainLayout.setOrientation(LinearLayout.VERTICAL);
    	mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	mainLayout.addView(titleLayout);
    	
    	return mainLayout;
    }
	
	/**
	 * Returns "Failed Connect to server!" if the request throws, otherwise request()'s text; the
	 * connection manager is shut down in both cases because the exception is swallowed.
	 */
	public String getRequest(String url)
    {
    	HttpClient hc = new DefaultHttpClient();  
    	HttpGet g=new HttpGet(url);   
       	String result="Failed Connect to server!";
    	try
    	{   
    		HttpResponse response = hc.execute(g);   
    		result=request(response);
    		
    	}
    	catch(Exception e){ }    
    	hc.getConnectionManager().shutdown();
		return(result);
    }
	
	  /**
	   * Reads the whole body line by line and appends "\n" after each line, so even a one-line
	   * reply ends with a newline; any read failure returns "Error".
	   */
	  public static String request(HttpResponse response)
	    {
	    	String result =	"Error";
		    try{
	            InputStream in = response.getEntity().getContent();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	            StringBuilder str = new StringBuilder();
	            String line = null;
	            while((line = reader.readLine()) != null)
	            {
	                str.append(line + "\n");
	            }
	            in.close();
	            result = str.toString();
	          
	    	}catch(Exception ex){}
	    	return result;
	    }
	    

    /**
     * Takes the second ";" field and its part before ":", e.g. "x;50001:20000\n" gives "50001",
     * which maps to "Pending Transaction"; it expects at least two fields.
     */
    public String getResultStatus(String result) {
    	    	
    	String part1=result.split(";")[1];
    	
    	String part2=part1.split(":")[0];
    	
    	return decipherRetCode(part2);
    	
    }
    
    /**
     * Returns the part after ":" in the same field, e.g. "x;50000:10000\n" gives "10000\n" with
     * the newline kept.
     */
    public String getResultAmount(String result)
    {
    	String part1=result.split(";")[1];
    	
    	String part2=part1.split(":")[1];

    	return part2;
    }
    
    
	/**
	 * Maps a code string to its text; any code not listed, including one with stray whitespace,
	 * yields "Error".
	 */
	public String decipherRetCode(String retcode){
		String status="Error";
		
    	switch(retcode)
    	{
    		case "50000": status="OK";break;
	    	case "50001": status="Pending Transaction";break;
	    	case "50002": status="Transaction ID invalid";break;
	    	case "50004": status="Retry (Only after pending has been resolved)";break;
	    	case "50005": status="Reversed (Not applicable to soft pins/ scratch cards )";break;
	    	case "50006": status="This topup code is invalid for this product";break;
	    	case "51001": status="Invalid Reload Card";break;
	    	case "51002": status="Topup code Expired/ QR code expired";break;
	    	case "51003": status="Used Reload Card";break;
	    	case "51004": status="Insufficient Fund";break;
	    	case "51005": status="Invalid Phone Number / Invalid Account Details / Invalid Qr Code";break;
	    	case "51006": status="Payment Was Rejected / Charging Failed";break;
	    	case "51007": status="Quota Limit Reached";break;
	    	case "51008": status="This transactions has been paid";break;
	    	case "51009": status="Waiting for confirmation";break;
	    	case "10000": status="USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)";break;
	    	case "10001": status="HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)";break;
	    	case "51999": status="Reload Failed.Unknown Error";break;
	    	case "81001": status="Database Connection Timeout";break;
	    	case "81002": status="Database Error";break;
	    	case "82001": status="Timeout";break;
    	}

    	return status;
	}
	
	/**
	 * Builds the AddTransaction URL from APP_ID, transID, the SIM value, AMOUNT and STATUS_CODE,
	 * then sends it through SaveTask.
	 */
	public void SaveTransactionAseanDCB()
    {
    	SaveTask st = new SaveTask();
    	st.applicationContext = CONTEXT;
    	
		
		String msisdn =null;
		try
		{
			// If getImsi throws, the user sees a popup, and msisdn stays null and is sent as an
			// empty string.
			msisdn = helper.getImsi();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			helper.logger("ATMBCA: Error Detecting SIM");
			popup("ATM BCA","Error Detecting SIM\nPlease insert a SIM Card");
		}
    	
    	
    	// If encoding fails, url stays empty and SaveTask still executes it.
    	String url = "";
    	
    	try {
    		
    		// Every value is URL-encoded; description is always "MIMOPAY" and telco is always
    		// "ATMBCA".
    		url = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/AseanDCBAPI/Request/AddTransaction.aspx?forestid="+URLEncoder.encode(APP_ID,"UTF-8")+"&transactionid="+URLEncoder.encode(this.transID,"UTF-8")
    		+"&msisdn="+URLEncoder.encode(msisdn == null ? "" : msisdn,"UTF-8")+"&amount="+URLEncoder.encode(AMOUNT,"UTF-8")+"&description="+URLEncoder.encode("MIMOPAY","UTF-8")+"&status="+URLEncoder.encode(this.STATUS_CODE,"UTF-8")+"&telco="+URLEncoder.encode("ATMBCA","UTF-8");} catch (UnsupportedEncodingException e) { 
				popup("ATM BCA","Error Saving Transaction");
			}
    	st.execute(new String[]{url});
    }
	
	
	private class SaveTask extends AsyncTask<String, Void, String> {
	 		
		private ProgressDialog dialog;
	protected Context applicationContext;
		@Override
		protected void onPreExecute() {
			   
			// Shows its own indeterminate dialog on applicationContext; onPostExecute cancels it
			// whatever the reply, and the reply is not used.
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			
		}

		@Override
		protected String doInBackground(final String... args) {
		
			return (getRequest(args[0]));

		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			
		}
	}
	
	
	/**
	 * Joins Mimopay's last result entries, each followed by a newline, and passes them to CONTEXT
	 * as an ATMBCAResult; if there is no result, an empty string is passed.
	 */
	public void paymentResult() {
		 String message = "";
		 
         String[] result = mMimopay.getLastResult();
        
         if(result != null)
         {
	         for(String res : result) {
	        	 message += res+
	             "\n";
	         	}
         	}
         
         ((ATMBCAResult)CONTEXT).ATMBCAChargingResult(message);
   }
}
