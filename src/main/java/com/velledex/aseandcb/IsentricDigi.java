/*
 * Runs a carrier-billing purchase as a chain of background HTTP GET calls, where each response
 * decides the next on-screen step. DigiPay stores the purchase fields and fetches the game title.
 * AppName then shows a phone-number dialog, whose submit asks the server to send a code; the code
 * dialog's submit checks that code, and a "VALID" reply starts the charge. The charge response is
 * kept in STATUS_CODE, shown to the user, recorded through SaveTransactionAseanDCB and handed to
 * the AseandcbResult that the Context must implement. Both dialogs come from DigiLayout, and
 * callers find its views again by the fixed numeric ids it assigns.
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
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The fields hold the state of a single purchase; each later step reads values stored by earlier
 * ones, so steps only work in the order the callbacks run them.
 */
class IsentricDigi extends Activity{
	/**
	 * Used for toasts, dialogs and every view built here, and cast to AseandcbResult in
	 * doCharging, so it must be a Context that implements that interface and can show dialogs.
	 */
	public Context CONTEXT;
	AdcbHelper helper;
	/**
	 * Raw body of the charging response, for example "OK,TX9" plus a newline; getStatusCode and
	 * getTransactionID split it on commas.
	 */
	public String STATUS_CODE;
	public String REFERENCE;
	public String MESSAGE;
	/**
	 * Integer amount as text; convertPrice divides it by 100 for display, while Payment and
	 * AddTransaction receive it unchanged.
	 */
	public String AMOUNT;
	public String GAME_NAME;
	public String APP_ID;
	public String APP_SECRET;
	public String ITEM;
	public String PHONE_NUMBER;
	Bitmap bitmap;
	ImageView img;
	
	/**
	 * Only stores the inputs and starts the title lookup; everything after happens in AsyncTask
	 * callbacks on the UI thread, so this returns before any dialog appears.
	 */
	public void DigiPay(Context c, String message, String amount, String item, String app_id, String app_secret, AdcbHelper helperr){
		CONTEXT = c;
		MESSAGE = message;
		AMOUNT = amount;
		APP_ID = app_id;
		APP_SECRET = app_secret;
		ITEM = item;
		helper = helperr;
		//Retrieve Game Name
		ApiTask APPNAME = new ApiTask();
		APPNAME.applicationContext = CONTEXT;
		APPNAME.follow = "AppName";
		// The host can be overridden through the system property; app_secret is encoded with
		// Uri.encode, while APP_ID is appended as given.
		APPNAME.execute(System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/Game/API/GetTitle.aspx?forestID="+APP_ID+"&forestKey="+android.net.Uri.encode(app_secret));
	}
	/**
	 * The result is either a server body or one of the fallback strings from getRequest or
	 * request, so the checks run in this order. "Failed Connect" comes from getRequest, and
	 * "Error" matches request's fallback or any body containing that word. Otherwise the body is
	 * split on semicolons and its second field becomes the game name, e.g. "1;Space Run\n" gives
	 * "Space Run".
	 */
	public void AppName(String result){
		helper.logger("Digi: App Name "+ result);
		String[] parts = result.split(";");
		if(result.contains("Failed Connect")){
			Toast.makeText(CONTEXT, result, Toast.LENGTH_SHORT).show();
		}else if(result.contains("Error")){
			Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
		}else if(result.contains("Game not Exist")){
			Toast.makeText(CONTEXT, "Game does not Exist", Toast.LENGTH_SHORT).show();
		}else{
			// Acts only when i is 1, so with fewer than two fields GAME_NAME keeps its earlier
			// value and the dialog still opens.
			for(int i = 0; i < parts.length; i++){
				//The second field holds the game name
				if (i == 1){
					GAME_NAME = parts[1].trim();
				}
			}
			loadDialog(CONTEXT);
		}
	}
	//Perform a GET request and return the response body
	public String getRequest(String URL_AIP) {
	    HttpClient client = new DefaultHttpClient();
	    HttpGet get = new HttpGet(URL_AIP);
	    String str = "Failed Connect to server!";
	    try {
	        HttpResponse response = client.execute(get);
	        str = request(response);
	    } catch (Exception e) {
	    	helper.logger("Digi: Exception: " + e.toString());
	    } finally {
	        client.getConnectionManager().shutdown();
	    }
	    return str;
	}
	/**
	 * Reads the whole body line by line and appends a newline after every line, including the
	 * last, which is why callers trim. Any exception yields "Error". The HTTP status is not
	 * examined, so an error page body is returned like any other.
	 */
	public static String request(HttpResponse response) {
	    String result = "Error";
	    try {
	        InputStream in = response.getEntity().getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(
	                in));
	        StringBuilder str = new StringBuilder();
	        String line = null;
	        while((line = reader.readLine()) != null){
	            str.append(line + "\n");
	        }
	        in.close();
	        result = str.toString();
	    } catch (Exception e) {
	    }
	    return result;
	}
	
	//Custom Pop Up
	public void loadDialog(final Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DigiLayout());
		int rotation = ((WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_0) {
		    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    Window window = dialog.getWindow();
		    lp.copyFrom(window.getAttributes());
		    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    window.setAttributes(lp);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
		    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    Window window = dialog.getWindow();
		    lp.copyFrom(window.getAttributes());
		    lp.width = CONTEXT.getResources().getDisplayMetrics().widthPixels*2/3;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    window.setAttributes(lp);
		}
		//Retrieve Image
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		// The logo loads asynchronously into whatever view img points to when the download
		// finishes.
		new LoadImage().execute(System.getProperty("aseandcb.url.cdn.example", "http://cdn.example") + "/wp-content/uploads/2016/02/Digi-logo-Vector.png");
		
		TextView itemName = (TextView)dialog.findViewById(1);
		TextView price = (TextView)dialog.findViewById(3);
		final EditText poNum = (EditText)dialog.findViewById(5);
		// A numeric keyboard with sign and decimal flags still lets '+' and '.' be typed; the
		// click handler rejects '+'.
		poNum.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		itemName.setText(ITEM+" ("+GAME_NAME+")    ");
		// E.g. AMOUNT "250" becomes "RM 2", because convertPrice uses integer division.
		price.setText("RM "+convertPrice(AMOUNT));
		LinearLayout ll = (LinearLayout)dialog.findViewById(21);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty, then contains '+', then length 11 to 13 inclusive.
				// "60123456789" (11 chars) passes and "0123456789" (10) is rejected. The dialog is
				// dismissed only on success, so the user can correct the number.
				if(poNum.getText().toString().equals("")){
					Toast.makeText(CONTEXT, "Please Input Your Phone Number", Toast.LENGTH_SHORT).show();
				}else{
					if(poNum.getText().toString().contains("+")){
						Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
					}else{
						if(poNum.getText().toString().length() < 11 || poNum.getText().toString().length() > 13){
							Toast.makeText(CONTEXT, "Please Check Your Number", Toast.LENGTH_SHORT).show();
						}else{
							dialog.dismiss();
							requestVerificationCode(poNum.getText().toString());
						}
					}
				}
			}
		});
		// Cancelling with back closes the dialog, and no further request follows.
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * Keeps the number in PHONE_NUMBER because checkVerificationCode, doCharging and
	 * SaveTransactionAseanDCB all send it later. UTF-8 is a charset every Java platform must
	 * support, so the catch branch is not expected to run.
	 */
	public void requestVerificationCode(String poNum) {
		PHONE_NUMBER = poNum;
		ApiTask REQUEST = new ApiTask();
		String value = "";
		REQUEST.applicationContext = CONTEXT;
		REQUEST.follow = "requestVerificationResult";
		try {
			value = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/"+URLEncoder.encode("Digi", "UTF-8")+"/Notification.aspx?username="+URLEncoder.encode("API_USERNAME", "UTF-8")+"&password=API_PASSWORD&msisdn="+URLEncoder.encode(PHONE_NUMBER, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("Digi: Exception: " + e.toString());
			popup("Digi","Error Occurred\nPlease try again");
		}
		REQUEST.execute(value);
	}
	/**
	 * Splits on commas and compares the first field case-insensitively. "OK" opens the code
	 * dialog, "FAIL" reports a server error, and anything else, including the connect-failure
	 * text, reports a sending error.
	 */
	public void requestVerificationResult(String result){
		String[] parts = result.split(",");
		if(parts[0].equalsIgnoreCase("OK")){
			loadVerificationDialog();
		}else if(parts[0].equalsIgnoreCase("FAIL")){
			popup("Digi","Server Error, Please try again later");
		}else{
			popup("Digi","Error Sending Verification Code\nPlease try again");
		}
	}
	/**
	 * Reuses the DigiLayout tree, replaces the message, and switches the input to plain text with
	 * a new hint. The dialog cannot be cancelled, so continuing is the only way out. The entered
	 * code is sent without any checks.
	 */
	protected void loadVerificationDialog() {
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DigiLayout());
		int rotation = ((WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_0) {
		    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    Window window = dialog.getWindow();
		    lp.copyFrom(window.getAttributes());
		    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    window.setAttributes(lp);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
		    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    Window window = dialog.getWindow();
		    lp.copyFrom(window.getAttributes());
		    lp.width = CONTEXT.getResources().getDisplayMetrics().widthPixels*2/3;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    window.setAttributes(lp);
		}
		//Retrieve Image
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute(System.getProperty("aseandcb.url.cdn.example", "http://cdn.example") + "/wp-content/uploads/2016/02/Digi-logo-Vector.png");
		
		TextView itemName = (TextView)dialog.findViewById(1);
		TextView price = (TextView)dialog.findViewById(3);
		TextView message = (TextView)dialog.findViewById(4);
		final EditText poNum = (EditText)dialog.findViewById(5);
		poNum.setHint("Verification Code");
		poNum.setInputType(InputType.TYPE_CLASS_TEXT);
		itemName.setText(ITEM+" ("+GAME_NAME+")    ");
		message.setText("Please Input Verification Code Below");
		price.setText("RM "+convertPrice(AMOUNT));
		LinearLayout ll = (LinearLayout)dialog.findViewById(21);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				checkVerificationCode(poNum.getText().toString());
			}
		});
		dialog.setCancelable(false);
		dialog.setTitle("Enter Verification Code");
		dialog.show();
	}
	/**
	 * Depends on PHONE_NUMBER stored by requestVerificationCode, so it must only run after a code
	 * was requested for that number.
	 */
	public void checkVerificationCode(String poNum) {
			ApiTask VERIFY = new ApiTask();
			String value = "";
			VERIFY.applicationContext = CONTEXT;
			VERIFY.follow = "verificationResult";
			try {
				value = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/"+URLEncoder.encode("Digi", "UTF-8")+"/VerifyCode.aspx?username="+URLEncoder.encode("API_USERNAME", "UTF-8")+"&password=API_PASSWORD&code="+URLEncoder.encode(poNum, "UTF-8")+"&msisdn="+URLEncoder.encode(PHONE_NUMBER, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				helper.logger("Digi: Exception: " + e.toString());
				popup("Digi","Error Occurred\nPlease try again");
			}
			VERIFY.execute(value);
	}
	protected void verificationResult(String result) {
		// Trimming removes the newline that request appends; without it "VALID\n" would match no
		// branch.
		String finalCode = result.trim();
		// Only "VALID" moves on to charging. Each failure shows a popup and ends the flow without
		// reopening the code dialog.
		if(finalCode.equalsIgnoreCase("VALID")){
			Toast.makeText(CONTEXT, "Verification Code: Valid", Toast.LENGTH_SHORT).show();
			doCharging();
		}else if(finalCode.equalsIgnoreCase("INVALID")){
			popup("Digi","Error: Invalid Verification Code\nPlease try again");
		}else if(finalCode.equalsIgnoreCase("EXPIRED")){
			popup("Digi","Error: Verification Code Expired\nPlease try again");
		}else if(finalCode.equalsIgnoreCase("NOTDELIVER")){
			popup("Digi","Error: Verification Code was not delivered\nPlease try again");
		}else{
			popup("Digi", "Server Error");
		}
	}
	/**
	 * The cast throws if CONTEXT does not implement AseandcbResult. Every purchase field is
	 * URL-encoded into the payment request, and the response goes through chargingTask.
	 */
	protected void doCharging(){
		String URL_AIP = "";
		chargingTask CHARGE = new chargingTask((AseandcbResult) CONTEXT);
		CHARGE.applicationContext = CONTEXT;
		try {
			URL_AIP = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/"+URLEncoder.encode("Digi", "UTF-8")+"/Payment.aspx?forestid="+URLEncoder.encode(APP_ID, "UTF-8")+"&forestkey="+URLEncoder.encode(APP_SECRET, "UTF-8")+"&msisdn="+URLEncoder.encode(PHONE_NUMBER, "UTF-8")+"&amount="+URLEncoder.encode(AMOUNT, "UTF-8")+"&username="+URLEncoder.encode("API_USERNAME", "UTF-8")+"&password=API_PASSWORD&description="+URLEncoder.encode(MESSAGE, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			helper.logger("Digi: Exception: " + e.toString());
			e.printStackTrace();
		}
		
		CHARGE.execute(URL_AIP);
	}
	/**
	 * Both branches record the transaction; they differ only in REFERENCE, the popup and the log
	 * line. STATUS_CODE must be set first, because getStatusCode and the save both read it.
	 */
	protected void passToDigiResult(String result) {
		STATUS_CODE = result;
		if(getStatusCode().equalsIgnoreCase("OK")){
			REFERENCE = "User has been successfully charged";
			popup("Digi","Billing Successful");
			helper.logger("Digi: Charging Successful");
			SaveTransactionAseanDCB();
		}else{
			REFERENCE = "Failed to Charge User";
			popup("Digi","Billing Failed");
			helper.logger("Digi: Charging Unsuccessful");
			SaveTransactionAseanDCB();
		}
	}
	/**
	 * Sends the status and transaction id parsed from STATUS_CODE, so it only works after a
	 * charging response is stored. ApiTask ignores the reply for "Save".
	 */
	public void SaveTransactionAseanDCB()
	{
		ApiTask SAVE = new ApiTask();
		String SAVE_TRANS = "";
		SAVE.applicationContext = CONTEXT;
		SAVE.follow = "Save";
		try {
			SAVE_TRANS = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/AseanDCBAPI/Request/AddTransaction.aspx?forestid="+URLEncoder.encode(APP_ID, "UTF-8")+"&transactionid="+URLEncoder.encode(getTransactionID(), "UTF-8")+"&msisdn="+URLEncoder.encode(PHONE_NUMBER, "UTF-8")+"&amount="+URLEncoder.encode(AMOUNT, "UTF-8")+"&description="+URLEncoder.encode("ISentric", "UTF-8")+"&status="+URLEncoder.encode(getStatusCode(), "UTF-8")+"&telco="+URLEncoder.encode("Digi", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("Digi: Exception: " + e.toString());
		}
		SAVE.execute(SAVE_TRANS);
	}
	/**
	 * Builds main, a vertical layout holding four children: a row with the title (weight 1) and
	 * the price, the message, the input, and a row with the logo and the button container. Other
	 * code depends on the ids 1, 3, 4, 5, 210 and 21. Margins are raw pixels, while the logo size
	 * is converted from dp.
	 */
	public LinearLayout DigiLayout() {
		//Game Name
        TextView itemName = new TextView(CONTEXT);
        itemName.setId(1);
        LinearLayout.LayoutParams itemNameLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        itemName.setLayoutParams(itemNameLp);  
        itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);            
        itemName.setText("Apps Name");
        itemName.setTextColor(Color.BLACK);
        LinearLayout titleContainer = new LinearLayout(CONTEXT);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleContainerLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1);
        titleContainerLp.setMargins(30, 20, 0, 0);
        titleContainer.setLayoutParams(titleContainerLp);
        titleContainer.addView(itemName);
            
        //Price
        TextView price = new TextView(CONTEXT);
        price.setId(3);
        LinearLayout.LayoutParams priceLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT); 
        priceLp.setMargins(5, 20, 30, 0);
        price.setLayoutParams(priceLp);
        price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        price.setText("RM 2");
        price.setTextColor(Color.parseColor("#47ae33"));
        LinearLayout horizontalContainer = new LinearLayout(CONTEXT);
        horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams horizontalContainerLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        horizontalContainerLp.setMargins(0, 0, 0, 10);
        horizontalContainer.setLayoutParams(horizontalContainerLp);
        horizontalContainer.addView(titleContainer);
        horizontalContainer.addView(price);
        
        //Message
        TextView message = new TextView(CONTEXT);
        message.setId(4);
        LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        messageLp.setMargins(30, 0, 0, 70);
        message.setLayoutParams(messageLp);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);            
        message.setText("Please Input Your Mobile Number Below");
        message.setTextColor(Color.GRAY);
        
        //Input text line
        EditText poNum = new EditText(CONTEXT);
        poNum.setId(5);
        LinearLayout.LayoutParams poNumLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        poNumLp.setMargins(30, 0, 30, 30);
        poNum.setLayoutParams(poNumLp);
        poNum.setHint("60xxx");
        poNum.setGravity(Gravity.CENTER);
        
        //Digi Logo
        ImageView logo = new ImageView(CONTEXT);
        logo.setId(210);
        float scale = CONTEXT.getResources().getDisplayMetrics().density;
        // E.g. density 2.0 gives 30*2+0.5 = 60.5, truncated to 60 px high, and 63*2+0.5 gives 126
        // px wide.
        int pixels = (int) (30 * scale + 0.5f);
        int pixels2 = (int) (63 * scale + 0.5f);
        LinearLayout.LayoutParams ImageLp = new LinearLayout.LayoutParams(pixels2,pixels,1);
        ImageLp.setMargins(30, 0, 0, 0);
        logo.setLayoutParams(ImageLp);
        
        //Continue Button
        TextView button = new TextView(CONTEXT);
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1); 
        buttonLp.setMargins(0, 10, 0, 10);
        button.setLayoutParams(buttonLp);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setText("CONTINUE");
        button.setTextColor(Color.WHITE);
        LinearLayout buttonContainer = new LinearLayout(CONTEXT);
        // The click listener is attached to this container, not to the inner text, so the whole
        // green area acts as the button.
        buttonContainer.setId(21);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        buttonContainer.setBackgroundColor(Color.parseColor("#47ae33"));
        LinearLayout.LayoutParams buttonContainerLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1); 
        buttonContainerLp.setMargins(5, 0, 30, 0);
        buttonContainer.setLayoutParams(buttonContainerLp);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.addView(button);
        LinearLayout buttonAndLogo = new LinearLayout(CONTEXT);
        buttonAndLogo.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonAndLogoLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        buttonAndLogoLp.setMargins(0, 0, 0, 30);
        buttonAndLogo.setLayoutParams(buttonAndLogoLp);
        buttonAndLogo.setGravity(Gravity.CENTER);
        buttonAndLogo.addView(logo);
        buttonAndLogo.addView(buttonContainer);
        LinearLayout main = new LinearLayout(CONTEXT);
        main.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
        main.setLayoutParams(mainLp);  
        main.addView(horizontalContainer);
        main.addView(message);
        main.addView(poNum);  
        main.addView(buttonAndLogo);
        return main;
    } 
	/**
	 * Integer division truncates: "199" gives "1" and "250" gives "2". Text that is not a whole
	 * number, such as "2.50", makes parseInt throw NumberFormatException.
	 */
	public String convertPrice(String origPrice){
		int x = Integer.parseInt(origPrice);
		int y = 100;
 	    int res = x / y;
 	  return String.valueOf(res);
	}
	//AsyncTask for API Calls
	public class ApiTask extends AsyncTask<String, Void, String>{
		private ProgressDialog dialog;
		protected Context applicationContext;
		private String follow;

	@Override
	protected void onPreExecute() {
	    dialog = ProgressDialog.show(applicationContext, 
	                           "Initializing", "Please Wait...", true);
	    helper.logger("Digi: API Call Initiated: " + follow);
	}
	@Override
	protected String doInBackground(String... arg0) {
	      return getRequest(arg0[0]);
	}
	@Override
	protected void onPostExecute(String result) {
	    dialog.cancel();
	    helper.logger("Digi: API Call Completed: " + follow + "\nResult: " + result);
	      // Names are compared case-insensitively; a follow value not listed here drops the result
	      // after the log line.
	      if(follow.equalsIgnoreCase("AppName")){
	    	  AppName(result);
	      }else if(follow.equalsIgnoreCase("requestVerificationResult")){
	    	  requestVerificationResult(result);
	      }else if(follow.equalsIgnoreCase("verificationResult")){
	    	  verificationResult(result);
	      }else if(follow.equalsIgnoreCase("Save")){
	    	  //Nothing further to do after saving
	      }
	  }
	}
	/**
	 * Has a fixed follow-up instead of a follow name. It stores and reports the result, then
	 * passes the parsed id, status, AMOUNT and telco tag to the caller's AseandcbResult.
	 */
	private class chargingTask extends AsyncTask<String, Void, String>{
			private ProgressDialog dialog;
			protected Context applicationContext;
			AseandcbResult aseandcbresult;

			chargingTask(AseandcbResult aR){
				aseandcbresult = aR;
			}
		@Override
		protected void onPreExecute() {
		    dialog = ProgressDialog.show(applicationContext, 
		                           "Initializing", "Please Wait...", true);
		    helper.logger("Digi: Charging Initiated");
		}
		@Override
		protected String doInBackground(String... arg0) {
		      return getRequest(arg0[0]);
		}
		@Override
		protected void onPostExecute(String result) {
		    dialog.cancel();
		    helper.logger("Digi: Charging Completed: " +  result);
		    // Must run before the callback, because it sets STATUS_CODE, which getTransactionID
		    // and getStatusCode parse.
		    passToDigiResult(result);
		    aseandcbresult.AseandcbChargingResult(getTransactionID(), getStatusCode(), AMOUNT, "Digi");
		  }
	}
	public String getStatusCode(){
		// E.g. "OK,TX9\n" gives "OK"; a body with no comma gives the whole trimmed text.
		String[] parts = STATUS_CODE.split(",");
		return parts[0].trim();
	}
	public String getTransactionID(){
		// E.g. "OK,TX9\n" gives "TX9", while "FAIL\n" has one field and gives an empty string.
		String[] parts = STATUS_CODE.split(",");
		return parts.length > 1 ? parts[1].trim() : "";
	}
	/**
	 * Downloads and decodes the logo on a worker thread. The decoded image goes into the shared
	 * bitmap field, which persists between loads, so a failed later load returns the earlier
	 * bitmap instead of null.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {

	    @Override
	    protected Bitmap doInBackground(String... args) {
	        try {
	            InputStream in = (InputStream)new URL(args[0]).getContent();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	            helper.logger("Digi: Exception: " + e.toString());
	        }
	        return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap image) {
	        // Null means no image was ever decoded; the logo view is then left empty and the
	        // failure is only logged.
	        if(image != null){
	            img.setImageBitmap(image);
	        }else{
	        	helper.logger("Digi: Error Loading Image");
	        }
	    }
	}	        
	/**
	 * Delegates to the helper so every failure and result message uses the same display.
	 */
	protected void popup(String title, String message) {
		helper.popup(title, message);
	}
	//Popup builder
	protected LinearLayout popUpBuilder() {
        float scale = CONTEXT.getResources().getDisplayMetrics().density;
		        
        TextView title = new TextView(CONTEXT);
        title.setId(1);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        int px = (int) (15 * scale + 0.5f);
        titleLp.setMargins(px, 0, px, 0);
        title.setLayoutParams(titleLp);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setText("Title");
        title.setTextColor(Color.BLACK);
        
        TextView message = new TextView(CONTEXT);
        message.setId(2);
        LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
        // px1 (30 dp) serves as the side and bottom margin of the message and the vertical margin
        // of the container, and px2 (20 dp) as the message's top margin.
        int px1 = (int) (30 * scale + 0.5f);
        int px2 = (int) (20 * scale + 0.5f);
        messageLp.setMargins(px1, px2, px1, px1);
        messageLp.gravity = Gravity.CENTER_HORIZONTAL;
        message.setLayoutParams(messageLp);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setText("This is the message that is going to be displayed");
        message.setTextColor(Color.GRAY);
        
        Button md_button = new Button(CONTEXT);
        md_button.setId(3);
        LinearLayout.LayoutParams md_buttonLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
        int px3 = (int) (10 * scale + 0.5f);
        md_buttonLp.setMargins(0, px3, 0,px3 );
        md_buttonLp.gravity = Gravity.CENTER_HORIZONTAL;
        md_button.setLayoutParams(md_buttonLp);
        md_button.setBackgroundColor(Color.parseColor("#47ae33"));
        md_button.setText("CONTINUE");
        md_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        md_button.setTextColor(Color.WHITE);
      
        LinearLayout center_linear = new LinearLayout(CONTEXT);
        center_linear.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams center_linearLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        center_linearLp.setMargins(0,px1,0,px1);
        center_linear.setLayoutParams(center_linearLp);
        center_linear.addView(title);
        center_linear.addView(message);
        center_linear.addView(md_button);   
        
        LinearLayout back_linear = new LinearLayout(CONTEXT);
        back_linear.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams back_linearLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        back_linear.setLayoutParams(back_linearLp);
        back_linear.addView(center_linear); 
        return back_linear;
	}
}
