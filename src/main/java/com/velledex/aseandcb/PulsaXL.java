/*
 * Starts an XL airtime charge through the Mimopay library, then polls a billing server for that
 * charge's result while a progress dialog covers the screen. PulsaXLPayment stores the caller's
 * values in fields and calls initMimoPay. initMimoPay builds the Mimopay object, starts the
 * charge, shows the dialog and schedules runPing on the handler. Each ping runs a PingServerTask
 * that fetches the result with getRequest in the background and passes it to handleResult.
 * handleResult either reschedules the ping or ends polling with a popup, and for code 50000 it
 * records the sale with SaveTask. CONTEXT, transID, AMOUNT and progressDialog are shared by all of
 * these steps, so PulsaXLPayment must run first.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class PulsaXL extends Activity {

	public  Mimopay mMimopay = null;
	public  boolean mbGateway = false;
	/**
	 * Set to true once a charge has been started; onResume reads it to decide whether to call
	 * paymentResult.
	 */
	public  boolean bGetResult = false;
	public  boolean isDone = true;
	public  String STATUS_CODE;
	public  String MESSAGE;
	public  String REFERENCE;
	public  String ITEM;
	public  String AMOUNT;
	public  String APP_ID;
	public  String GAME_NAME;
	public  String APP_SECRET;
	/**
	 * The same seconds timestamp is passed to Mimopay as the transaction hash and sent as the trid
	 * query value when polling, which ties the two together.
	 */
	public  String transID;
	public  String transResult;
	/**
	 * Caller's context, used for every dialog and toast. handleResult casts it to AseandcbResult
	 * and CallWebpageTask casts it to Activity, so it has to be both.
	 */
	public  Context CONTEXT;
	public  String statuses;
	public  ProgressDialog progressDialog;
	
	
	/**
	 * The fields must be filled before initMimoPay runs, because it reads ITEM and AMOUNT from
	 * them instead of taking parameters.
	 */
	public  void PulsaXLPayment(Context ctx, String message, String price, String itemCode, String appId, String appSecret){
    	CONTEXT = ctx;
    	MESSAGE = message;
    	AMOUNT = price;
    	APP_ID = appId;
    	APP_SECRET = appSecret;
    	ITEM = itemCode;
		initMimoPay();
    }

	public  void initMimoPay() {
		// Unix time in whole seconds, for example 1234567890123 ms / 1000 gives "1234567890". Two
		// payments started in the same second get the same reference.
		String reference = java.lang.System.currentTimeMillis()/1000+"";
		String item = ITEM;
		String currency = "IDR";
		String transHash = reference;
		String merchantId = null;
		String secretKey = null;

		try {
			// If either Merchant.get call throws, the exception is only logged and both values can
			// stay null, which leads to the toast branch below.
			merchantId = Merchant.get(true, "1QvNRZ7WLFR/FHA4NVf96Q==");
			secretKey = Merchant.get(false, "BBSZFxHxpmoSXj6ucFohaw==");
		} catch (Exception e) {
			Log.d("staging error", "e: "+e.toString());
		}

		//check whether it is null or not
		if(merchantId!=null && secretKey!=null){
			// instanciate mimopay
			mMimopay = new Mimopay(CONTEXT, "YOUR_MIMOPAY_USER_ID", "YOUR_MERCHANT_CODE", item, transHash, merchantId, secretKey, currency, new MimopayInterface() {

				// Only logs the library's return message and each returned entry with its index;
				// the payment outcome is found by polling instead.
				@Override
				public void onReturn(String msg, ArrayList<String> arrstrFunction) {

					/** get return status message */
					Log.d("MimopayInterface", "onReturn: "+msg);
					/** get return string array list */
					if(arrstrFunction!=null){
						String str = "";
						str += (msg+"\n\n");
						int nSize = arrstrFunction.size();

						for( int i=0; i<nSize; i++ )
						{
							String strSub = arrstrFunction.get(i);
							str += (strSub+"\n");
							Log.d("Return String", String.format("[%d] %s", i, strSub) );
						}
					}
				}
			});//end of new Mimopay object
						
			// Set this one, a time stamp info for a single game session 
			transID = reference;
			mMimopay.enableLog(true);
			bGetResult = true;
			mMimopay.enableGateway(true);
			// Starts the charge for AMOUNT. Nothing here waits for its outcome; the runPing chain
			// below fetches it.
			mMimopay.executeXLAirtime(AMOUNT);
			progressDialog =  new ProgressDialog(CONTEXT);
			progressDialog.setCancelable(false);
			progressDialog
		    .setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
			// Removing runPing before dismissing is needed because each ping reshows
			// progressDialog in onPreExecute, so a pending ping would bring the dialog back.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	handler.removeCallbacks(runPing);
			    	progressDialog.dismiss();
			    	
			    }
			});
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			// Clearing any pending ping first keeps a single polling chain running. The first ping
			// fires after 1 second and later ones every 5 seconds.
			handler.removeCallbacks(runPing);
			progressDialog.show();
			handler.postDelayed(runPing, 1000);

		}
		else{
			Toast.makeText(getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Created with no Looper argument, so it posts runPing to the thread that constructs this
	 * object.
	 */
	private final Handler handler = new Handler();
	
	private Runnable runPing = new Runnable() {
	   public void run() {	      
	      pingServer(); 
	   }
	};
	
	public int pingCount = 0;
	public void pingServer(){
		// The base URL can be overridden by a system property; trid carries the transID set in
		// initMimoPay.
		String url = System.getProperty("aseandcb.url.developer.billing.example", "https://developer.billing.example") + "/API/GetMimopayResult.aspx?trid="+transID;
		PingServerTask task = new PingServerTask();
        task.applicationContext = PulsaXL.this;
		task.execute(new String[] { url });
	}

	private class PingServerTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
        protected Context applicationContext;
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before every ping, so the dialog is shown again even if
			// something dismissed it between pings.
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = ping(urls[0]);
			return result;
		}

		public String ping(String url){
			String result = getRequest(url);
			// Keeps the raw response in the shared transResult field as well as returning it.
			transResult = result;
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

	}

	/**
	 * A non-null code ends polling, whatever the code is, including 50001 (pending). A null code
	 * reschedules a ping in 5 seconds. pingCount grows from 0 to 14500, so there are at most 14500
	 * retries, about 72500 s (roughly 20 hours), before the timeout toast.
	 */
	public void handleResult(String result){
		String resultCode = getResultCode(result);
		if(resultCode != null){
			progressDialog.dismiss();
			popup("Result", decipherRetCode(resultCode));
			//Parent Activity
			AseandcbResult pas = ((AseandcbResult)CONTEXT);
			// Only the success code records the transaction on the server; every other code just
			// shows its description.
			if("50000".equals(resultCode)){
				SaveTransactionAseanDCB();
			}
		}
		else{
			if(pingCount<14500){
				pingCount += 1;
				handler.removeCallbacks(runPing);
				handler.postDelayed(runPing, 5000);
			}
			else{
				Toast.makeText(CONTEXT, "Timeout", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * Example: "OK;50000:100\n" splits on ";" into ["OK", "50000:100\n"], and the part before ":"
	 * trims to "50000". It returns null for a null result, for any text containing "Error", for
	 * "Failed Connect to server!" (no ";"), and for an empty code.
	 */
	private String getResultCode(String result){
		if(result == null || result.contains("Error")){
			return null;
		}
		String[] parts = result.split(";");
		if(parts.length < 2){
			return null;
		}
		String code = parts[1].split(":")[0].trim();
		return code.isEmpty() ? null : code;
	}

	/**
	 * Uses the same parsing but without guards or trim. Input with no ";" throws
	 * ArrayIndexOutOfBoundsException, and a code with trailing whitespace matches no case, giving
	 * "Error".
	 */
	public String getResultStatus(String result){
		String[] parts = result.split(";");
		String resultCode = parts[1].split(":")[0];
		String descriptions = decipherRetCode(resultCode);
		return descriptions;
	}

	/**
	 * Any code not listed returns "Error". Switching on a null String throws NullPointerException,
	 * and handleResult only calls this with a non-null code.
	 */
	public String decipherRetCode(String retCode){
		String desc = "Error";

		switch(retCode){

		case "50000":
			desc = "SUCCESS";
			break;
		case "50001":
			desc = "Pending Transaction";
			break;
		case "50002":
			desc = "Transaction ID invalid";
			break;
		case "50004":
			desc = "Retry (Only after pending has been resolved)";
			break;
		case "50005":
			desc = "Reversed (Not applicable to soft pins/ scratch cards )";
			break;
		case "50006":
			desc = "This topup code is invalid for this product";
			break;
		case "51001":
			desc = "Invalid Reload Card";
			break;
		case "51002":
			desc = "Topup code Expired/ QR code expired";
			break;
		case "51003":
			desc = "Used Reload Card";
			break;
		case "51004":
			desc = "Insufficient Fund";
			break;
		case "51005":
			desc = "Invalid Phone Number / Invalid Account Details / Invalid Qr Code";
			break;
		case "51006":
			desc = "Payment Was Rejected / Charging Failed";
			break;
		case "51007":
			desc = "Quota Limit Reached";
			break;
		case "51008":
			desc = "This transactions has been paid";
			break;
		case "51009":
			desc = "Waiting for confirmation";
			break;
		case "51999":
			desc = "Reload Failed.Unknown Error";
			break;
		case "81001":
			desc = "Database Connection Timeout";
			break;
		case "81002":
			desc = "Database Error";
			break;
		case "82001":
			desc = "Timeout";
			break;
			//Xl
		case "10000":
			desc = "USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)";
			break;
		case "10001":
			desc = "HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)";
			break;
		}

		return desc;
	}

	/**
	Saves the transaction to the server
	*/

	public void SaveTransactionAseanDCB(){
		// The URL records APP_ID as forestID, transID as rcode, the currency and telco as fixed
		// values and status as always Success. The values are appended without URL encoding.
		String url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/Game/API/Addtransaction.aspx?forestID="+APP_ID+
				"&rcode="+transID+
				"&amount="+AMOUNT+
				"&cur=IDR"+
				"&telco=MIMOPAY-PulsaXL"+
				"&status=Success";
		SaveTask task = new SaveTask();
        task.applicationContext = CONTEXT;
		task.execute(new String[] { url });
		
	}

	private class SaveTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
        protected Context applicationContext;

		@Override
		protected void onPreExecute() {
			// An indeterminate dialog stays up while the save request runs. onPostExecute closes
			// it whatever the response is, and the response is otherwise ignored.
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
		}

		@Override
		protected String doInBackground(String... urls) {
			String url = urls[0];
			String result = getRequest(url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
		}

	}
	
	

	/**
	 * Finds the title, message and button by the ids 1, 2 and 3 that popUpBuilder assigns, so the
	 * two methods must keep those ids in step.
	 */
	protected void popup(String head,String message){
		

		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(popUpBuilder());
		((TextView)dialog.findViewById(1)).setText(head);
		((TextView)dialog.findViewById(2)).setText(message);
		((Button)dialog.findViewById(3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialog.show();
		
	}

	protected LinearLayout popUpBuilder(){
		
		// Converts dp to pixels as dp * density + 0.5, truncated. For example, 30 dp at density
		// 2.0 gives (int) 60.5 = 60 px.
		float scale = CONTEXT.getResources().getDisplayMetrics().density;
		
		TextView atitle = new TextView(CONTEXT);
		atitle.setId(1);
		LinearLayout.LayoutParams titleparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		titleparam.gravity = Gravity.CENTER_HORIZONTAL;
		atitle.setLayoutParams(titleparam);
		atitle.setGravity(Gravity.CENTER);
		atitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
		// The placeholder text here is always replaced by popup before the dialog is shown.
		atitle.setText("Title");
		atitle.setTextColor(Color.BLACK);
		
		TextView amessage = new TextView(CONTEXT);
		amessage.setId(2);
		LinearLayout.LayoutParams messageparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		messageparam.setMargins((int) (30 * scale + 0.5f), (int) (20 * scale + 0.5f), (int) (30 * scale + 0.5f), (int) (30 * scale + 0.5f));
		messageparam.gravity = Gravity.CENTER_HORIZONTAL;
		amessage.setLayoutParams(messageparam);
		amessage.setGravity(Gravity.CENTER);
		amessage.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		amessage.setText("This is the message that is going to be displayed");
		amessage.setTextColor(Color.GRAY);
		
		Button close = new Button(CONTEXT);
		close.setId(3);
		LinearLayout.LayoutParams closeparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		closeparam.setMargins(0, (int) (10 * scale + 0.5f), 0, (int) (10 * scale + 0.5f));
		closeparam.gravity = Gravity.CENTER_HORIZONTAL;
		close.setLayoutParams(closeparam);
		close.setBackgroundColor(Color.parseColor("#47ae33"));
		close.setText("CONTINUE");
		close.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		close.setTextColor(Color.WHITE);
		

		
		LinearLayout contLayout = new LinearLayout(CONTEXT);
		contLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contparam.setMargins(0, (int) (30 * scale + 0.5f), 0, (int) (30 * scale + 0.5f));
		contLayout.setLayoutParams(contparam);
		contLayout.addView(atitle);
		contLayout.addView(amessage);
		contLayout.addView(close);
		
		LinearLayout layout = new LinearLayout(CONTEXT);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutparam);
		layout.addView(contLayout);
		return layout;
	}

    /**
     * Any exception is swallowed and the method returns "Failed Connect to server!". Because that
     * text has no ";", getResultCode yields null and polling simply continues.
     */
    public String getRequest(String url) {
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpGet httpget = new HttpGet(url);
    	String result="Failed Connect to server!";
    	try {
    		HttpResponse response = httpclient.execute(httpget);
    		result = request(response);
    	} catch (Exception e) {
    	}
    	return result;
    }

    // connect to the server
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
    	}catch(Exception ex){
    		result = "Error";
    	}
    	return result;
    }
	
    @Override
	public void onResume() {
		super.onResume();
		// Once a charge has started, every return to this activity calls paymentResult, whose body
		// is empty.
		if (bGetResult)
		{
			paymentResult();
		}
		
	}
    
    public void paymentResult()
	{
	}
    
    /**
     * Charges AMOUNT again in the background, then queries the result for a fixed trid.
     */
    private class paymentTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void...voids) {
			mMimopay.executeXLAirtime(AMOUNT);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			pingServerForResult();
		}
	}
    
    private class CallWebpageTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        protected Context applicationContext;
        
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... urls) {
            String result = getRequest(urls[0]);
            transResult = result;
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
	    		// The toast shows transID next to the raw response fetched for the fixed trid.
	    		final Activity myActivity = (Activity)CONTEXT;
	    		final String resultStr = result;
	    		myActivity.runOnUiThread(new Runnable() {
	    		     public void run() {
	    		    	 Toast.makeText(myActivity.getBaseContext(), "ID:"+ transID +"\nResult "+resultStr, Toast.LENGTH_SHORT).show();
	    		     }
	    		});
        }
    }

	public void pingServerForResult(){
		// Unlike pingServer, this queries the fixed trid "testMimo1" and not transID.
		String url = System.getProperty("aseandcb.url.developer.billing.example", "https://developer.billing.example") + "/API/GetMimopayResult.aspx?trid=testMimo1";
		CallWebpageTask task = new CallWebpageTask();
        task.applicationContext = CONTEXT;
		task.execute(new String[] { url });
	} 
	

}
