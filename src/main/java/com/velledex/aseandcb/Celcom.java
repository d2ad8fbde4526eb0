/*
 * Runs a phone-bill payment flow as a chain of background HTTP GET requests and dialogs built in
 * code. CelcomPay stores the payment details in public fields and fetches the game title. A usable
 * title response opens a phone-number dialog, which leads to an SMS code request, then a
 * four-character code dialog, a code check, and finally the charge. Each step's AsyncTask calls
 * getRequest off the UI thread, and a handler picks the next step by matching the response text
 * against fixed words. Fields such as PHONE_NUMBER, AMOUNT and GAME_NAME carry state between
 * steps, so the steps must run in this order; the charge outcome ends up in STATUS_CODE and
 * REFERENCE and goes to the CelcomResult the context implements.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Although the class extends Activity, every dialog, toast and progress dialog here uses the
 * stored CONTEXT, so that context must be able to host dialogs for the whole flow.
 */
class Celcom extends Activity {
	
	/**
	 * Filled by passToCelcomResult from the charge response. STATUS_CODE holds the raw response
	 * text and REFERENCE a readable message; REFERENCE keeps its previous value when the text
	 * matches none of the known words.
	 */
	public String STATUS_CODE, REFERENCE;
	/**
	 * Set by requestVerificationCode and reused by the code check and the charge request, so it
	 * must hold the number entered earlier in the same flow.
	 */
	public String PHONE_NUMBER;
	public Context CONTEXT;
    /**
     * AMOUNT is a string whose known values map to ringgit prices for display (e.g. "100" shows as
     * RM 1.00) and is sent unchanged to the charge and transaction requests; GAME_NAME stays null
     * until AppName reads a title.
     */
    public String MESSAGE, AMOUNT, APP_ID, APP_SECRET, GAME_NAME, ITEM;
    /**
     * Stores the payment details, then starts the title lookup; the rest of the flow continues
     * from AppName when that request returns. The app ID goes into the query as given, while the
     * secret is URI-encoded.
     */
    public void CelcomPay(Context context, String message, String amount, String item, String appID, String Secret){
    	CONTEXT = context;
    	MESSAGE = message;
    	AMOUNT = amount;
    	APP_ID = appID;
    	APP_SECRET = Secret;
    	ITEM = item;
    	
        GetAppNameTask receiveTask = new GetAppNameTask();
        // Must be set before execute, because execute calls onPreExecute at once on this thread,
        // and that shows the progress dialog with this context.
        receiveTask.applicationContext = context;
        // The base address comes from a system property and falls back to the default given when
        // the property is unset; the later requests follow the same pattern.
        receiveTask.execute(System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/Game/API/GetTitle.aspx?forestID="+APP_ID+"&forestKey="+android.net.Uri.encode(Secret));
    }
////////////////////////// GET APP NAME START//////////////////////	
    public String statuses;

	/**
	 * Blocking GET used by every task's doInBackground. If execute throws, the exception is
	 * swallowed and the text "Failed Connect to server!" is returned. AppName recognises that
	 * text, while the later result handlers match none of their words and show nothing.
	 */
	public String getRequest(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		String result = "Failed Connect to server!";
		try {
			HttpResponse response = client.execute(request);
			result = request(response);

		} catch (Exception ex) { 
			
		}
		return result;
	}

    /**
     * Reads the whole body line by line and appends "\n" after each line, so a one-line body
     * "success" comes back as "success\n". A read failure yields "Error". The HTTP status is not
     * checked, and the reader uses the platform default charset.
     */
    public static String request(HttpResponse response) {
		String result = "Error";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();
			result = str.toString();
		} catch (Exception ex) { 
		}
		return result;
	}
    
    /**
     * Handles the title response. The failure checks come first and use contains, so any response
     * text that includes "Error" is treated as a failure. Otherwise the text is split on ';' and
     * the second field becomes GAME_NAME; for example, "1;Space Run;x" gives "Space Run".
     */
    public void AppName(String result){
    	String[] get = result.split(";");
    	
		if (result.contains("Failed Connect")){
			Toast.makeText(CONTEXT, result, Toast.LENGTH_SHORT).show();
		}else if (result.contains("Error")){
			Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
		}else if(result.contains("Game not Exist")){
			Toast.makeText(CONTEXT, "Game Not Exist", Toast.LENGTH_SHORT).show();
		}else{
			// Only index 1 is used, so the loop amounts to reading get[1] when it exists; with no
			// second field GAME_NAME keeps its old value and the dialog still opens.
			for (int i = 0; i < get.length; i++){
				if (i != 0){
					if (i == 1){
						GAME_NAME = get[i].trim();
					}
				}
			}
			loadDialog(CONTEXT);
		}
    }
    
  //////////////////////////////////////////// GET GAME NAME///////////////////////////////////////
    public class GetAppNameTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
            // onPreExecute runs on the UI thread inside execute, before the request starts in the
            // background.
            dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
 
		}

		@Override
		protected String doInBackground(String... arg0) {
      
			return getRequest(arg0[0]);

		}

		/**
		 * Runs on the UI thread, so AppName may build dialogs; the progress dialog is closed first
		 * so it doesn't cover the next one.
		 */
		protected void onPostExecute(String str) {
			dialog.cancel();
			AppName(str);
		}
	
	}
//////////////////////////////////////////END APP GET NAME///////////////////////////////
    
	public void loadDialog(Context context) {
    	
		// Builds the phone-number dialog from DialogLayout, then looks up its views by the numeric
		// IDs DialogLayout assigns (1 title, 3 price, 5 input, 21 button, 210 logo), so those IDs
		// must stay the same in both methods.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		int Orientation = ((WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// The platform requires window features to be requested before content is set, so this
		// must stay ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(DialogLayout());
		
		// Portrait keeps the window wrapped to its content. In landscape the width is two thirds
		// of the screen, e.g. 1920 px gives 1280 px. At ROTATION_180 neither branch runs and the
		// theme's default size applies.
		if (Orientation == Surface.ROTATION_0){
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	        Window window = dialog.getWindow();
	        params.copyFrom(window.getAttributes());
	        params.width = LayoutParams.WRAP_CONTENT;
	        params.height = LayoutParams.WRAP_CONTENT;
	        window.setAttributes(params);
		}else if (Orientation == Surface.ROTATION_90 || Orientation == Surface.ROTATION_270){
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	        Window window = dialog.getWindow();
	        params.copyFrom(window.getAttributes());
	        params.width = (CONTEXT.getResources().getDisplayMetrics().widthPixels) * 2 / 3;
	        params.height = LayoutParams.WRAP_CONTENT;
	        window.setAttributes(params);
		}
        
        // img is a shared field, and LoadImage sets its result on whichever ImageView img points
        // to when the download finishes.
        img = (ImageView) dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        new LoadImage().execute(System.getProperty("aseandcb.url.cdn.example", "http://cdn.example") + "/wp-content/uploads/2014/07/logo-axiata-300x100.png");
        TextView what = (TextView) dialog.findViewById(1);
        final TextView howmuch = (TextView) dialog.findViewById(3);
        final EditText  poNum = (EditText) dialog.findViewById(5);
        // The input type asks for a numeric keyboard that also offers a sign and a decimal point.
        poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        what.setText(ITEM + " (" + GAME_NAME + ")    ");
        // Known amounts are shown in ringgit; any other value leaves the "RM 2" text set in
        // DialogLayout.
        if (AMOUNT.equals("50")){
        	howmuch.setText("RM 0.50");
        }else if (AMOUNT.equals("100")){
        	howmuch.setText("RM 1.00");
        }else if (AMOUNT.equals("200")){
        	howmuch.setText("RM 2.00");
        }else if (AMOUNT.equals("300")){
        	howmuch.setText("RM 3.00");
        }else if (AMOUNT.equals("400")){
        	howmuch.setText("RM 4.00");
        }else if (AMOUNT.equals("500")){
        	howmuch.setText("RM 5.00");
        }else if (AMOUNT.equals("800")){
        	howmuch.setText("RM 8.00");
        }
        LinearLayout post = (LinearLayout) dialog.findViewById(21);
        post.setOnClickListener(new LinearLayout.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(poNum.getText().toString().equals("")){
					Toast.makeText(CONTEXT, "Please Input Your Phone Number", Toast.LENGTH_SHORT).show();
				}else{
					// A number is accepted when it has 9 to 13 characters, has no '+', and
					// contains "60" somewhere; e.g. 60123456789 has 11 characters and passes.
					if((poNum.getText().toString().length() >= 9) && (poNum.getText().toString().length() <= 13)){
						if(poNum.getText().toString().contains("+")){
							Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
						}else if(!poNum.getText().toString().contains("60")){
							Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
						}else{
							// The dialog is dismissed before the request, so the progress dialog
							// from requestCodeTask is the only one showing.
							dialog.dismiss();
							requestVerificationCode(poNum.getText().toString());
						}

					}else{
						Toast.makeText(CONTEXT, "Please Check Your Number", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
        
		// Cancelling here ends the flow, and nothing is reported back to the caller.
		dialog.setCancelable(true);
		dialog.show();
    }
    
	
	/**
	 * Shared between LoadImage and the dialogs; bitmap keeps the last image decoded.
	 */
	ImageView img;
	Bitmap bitmap;
    /**
     * Builds a fresh view tree on each call, so both dialogs share its layout and IDs. The tree is
     * a row with the title (ID 1) and price (ID 3), then the hint (ID 4), the input (ID 5), and a
     * row with the logo (ID 210) and a green CONTINUE panel (ID 21). Margins are raw pixels.
     */
    public LinearLayout DialogLayout() {
		LinearLayout content;
		
		TextView app = new TextView(CONTEXT);
		// 01 is an octal literal equal to 1, the ID the dialogs look up.
		app.setId(01);
		LinearLayout.LayoutParams appName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		app.setLayoutParams(appName);
		app.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		app.setText("Apps Name");
		app.setTextColor(Color.BLACK);
		
		LinearLayout nameLayout = new LinearLayout(CONTEXT);
		nameLayout.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 gives the name column the spare width of the row, which pushes the price to the
		// right edge.
		LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			nameParam.setMargins(30, 20, 0, 0);
		nameLayout.setLayoutParams(nameParam);
		nameLayout.addView(app);
		
		TextView priceText = new TextView(CONTEXT);
		priceText.setId(3);
		LinearLayout.LayoutParams bParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.FILL_PARENT);
			bParam.setMargins(5, 20, 30, 0);
		priceText.setLayoutParams(bParam);
		priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		priceText.setText("RM 2");
		priceText.setTextColor(Color.parseColor("#47ae33"));
		
		LinearLayout containerAB = new LinearLayout(CONTEXT);
		containerAB.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams abParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
			abParam.setMargins(0, 0, 0, 10);
		containerAB.setLayoutParams(abParam);
		containerAB.addView(nameLayout);
		containerAB.addView(priceText);
		
		TextView hintText = new TextView(CONTEXT);
		hintText.setId(4);
		LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
			cParam.setMargins(30, 0, 0, 70);
		hintText.setLayoutParams(cParam);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		hintText.setText("Please Input Your Mobile Number Below");
		hintText.setTextColor(Color.GRAY);
		
		final EditText  poNum = new EditText(CONTEXT);
		poNum.setId(5);
		LinearLayout.LayoutParams poParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
			poParam.setMargins(30, 0, 30, 30);
		poNum.setLayoutParams(poParam);
		poNum.setHint("60xxx");
		poNum.setGravity(Gravity.CENTER);
        
		ImageView tunedcb = new ImageView(CONTEXT);
		tunedcb.setId(210);
		float density = CONTEXT.getResources().getDisplayMetrics().density;
		// Converts 63 by 20 dp to pixels, rounding to nearest; at density 2.0 that gives
		// (int)126.5 = 126 by (int)40.5 = 40 px.
		LinearLayout.LayoutParams params_FF_logo1 = new LinearLayout.LayoutParams((int) (63 * density + 0.5f), (int) (20 * density + 0.5f), 1);
			params_FF_logo1.setMargins(30, 0, 0, 0);
		tunedcb.setLayoutParams(params_FF_logo1);
		
		LinearLayout continueBtn = new LinearLayout(CONTEXT);
		// The CONTINUE button is this clickable LinearLayout; the dialogs find it by ID 21 to
		// attach their listeners.
		continueBtn.setId(21);

		LinearLayout.LayoutParams continueParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			continueParam.setMargins(5, 0 , 30, 0);
		
		continueBtn.setLayoutParams(continueParam);
		continueBtn.setOrientation(LinearLayout.VERTICAL);
		continueBtn.setBackgroundColor(Color.parseColor("#47ae33"));
		continueBtn.setGravity(Gravity.CENTER);
		
		TextView get = new TextView(CONTEXT);
		LinearLayout.LayoutParams param_get = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			param_get.setMargins(0, 10, 0, 10);
		get.setLayoutParams(param_get);
		get.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		get.setText("CONTINUE");
		get.setTextColor(Color.WHITE);
	
		continueBtn.addView(get);
	
		LinearLayout containerABC = new LinearLayout(CONTEXT);
		containerABC.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams absParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
			absParam.setMargins(0, 0, 0, 30);
		containerABC.setLayoutParams(absParam);
		containerABC.setGravity(Gravity.CENTER);
		containerABC.addView(tunedcb);
		containerABC.addView(continueBtn);
				
		content = new LinearLayout(CONTEXT);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams content_child = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		content.setLayoutParams(content_child);
		content.addView(containerAB);
		content.addView(hintText);
		content.addView(poNum);
		content.addView(containerABC);
    	
    	return content;
    }
    
    
    /**
     * Records the number for the later code check and charge, then asks the server to send an SMS
     * code to it; the number is put into the query without encoding.
     */
    public void requestVerificationCode(String no){
    	PHONE_NUMBER = no;
    	requestCodeTask receiveTask = new requestCodeTask();
        receiveTask.applicationContext = CONTEXT;
		receiveTask.execute(System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/mifeapi/sendsms.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&msisdn=" + PHONE_NUMBER);
    }
    
    public class requestCodeTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
 
		}

 
		protected String doInBackground(String... arg0) {
			return getRequest(arg0[0]);
		}

	
		/**
		 * Passes the whole response text, trailing newline included, to requestVerificationResult.
		 */
		protected void onPostExecute(String str) {
			dialog.cancel();
			requestVerificationResult(str);
		}
	
	}
    
    /**
     * The match is case-insensitive against the entire text. Only "success" moves on to the code
     * dialog, and the other known words show an alert. Any other text, including the failure texts
     * from getRequest and request, shows nothing and ends the flow.
     */
    public void requestVerificationResult(String result){
    	if (result.equalsIgnoreCase("invalid parameter")){
    		popup("Axiata Celcom", "All parameters are mandatory and cannot be empty");
    	}else if (result.equalsIgnoreCase("success")){
    		loadVerificationDialog();
    	}else if (result.equalsIgnoreCase("fail")){
    		popup("Axiata Celcom", "The message could not be delivered");
    	}else if (result.equalsIgnoreCase("invalid credential")){
    		popup("Axiata Celcom","Invalid Username and Password");
    	}else if (result.equalsIgnoreCase("error")){
    		popup("Axiata Celcom", "Server Error");
    	}
    }
    
    /**
     * Reuses DialogLayout and its IDs, relabelling the hint and input for a verification code
     * instead of a phone number.
     */
    public void loadVerificationDialog() {
    	
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		int Orientation = ((WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(DialogLayout());
		
		if (Orientation == Surface.ROTATION_0){
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	        Window window = dialog.getWindow();
	        params.copyFrom(window.getAttributes());
	        params.width = LayoutParams.WRAP_CONTENT;
	        params.height = LayoutParams.WRAP_CONTENT;
	        window.setAttributes(params);
		}else if (Orientation == Surface.ROTATION_90 || Orientation == Surface.ROTATION_270){
			
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	        Window window = dialog.getWindow();
	        params.copyFrom(window.getAttributes());
	        params.width = (CONTEXT.getResources().getDisplayMetrics().widthPixels) * 2 / 3;
	        params.height = LayoutParams.WRAP_CONTENT;
	        window.setAttributes(params);
		}
        
        img = (ImageView) dialog.findViewById(210);
        img.setScaleType(ImageView.ScaleType.FIT_START);
        new LoadImage().execute(System.getProperty("aseandcb.url.static.example", "http://static.example") + "/wp-content/uploads/2015/07/tunedcblogo.png");
        TextView what = (TextView) dialog.findViewById(1);
        TextView howmuch = (TextView) dialog.findViewById(3);
        TextView hint = (TextView) dialog.findViewById(4);
        hint.setText("Please Input Verivication Code Below");
        final EditText  poNum = (EditText) dialog.findViewById(5);
        poNum.setHint("Verification Code");
        poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        what.setText(ITEM + " (" + GAME_NAME + ")    ");
        if (AMOUNT.equals("50")){
        	howmuch.setText("RM 0.50");
        }else if (AMOUNT.equals("100")){
        	howmuch.setText("RM 1.00");
        }else if (AMOUNT.equals("200")){
        	howmuch.setText("RM 2.00");
        }else if (AMOUNT.equals("300")){
        	howmuch.setText("RM 3.00");
        }else if (AMOUNT.equals("400")){
        	howmuch.setText("RM 4.00");
        }else if (AMOUNT.equals("500")){
        	howmuch.setText("RM 5.00");
        }else if (AMOUNT.equals("800")){
        	howmuch.setText("RM 8.00");
        }
        LinearLayout post = (LinearLayout) dialog.findViewById(21);
        post.setOnClickListener(new LinearLayout.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(poNum.getText().toString().equals("")){
					Toast.makeText(CONTEXT, "Please Input the Verification Code", Toast.LENGTH_SHORT).show();
				}else{
					// Together with the inner check, this accepts exactly four characters, e.g.
					// "1234"; any other length gets the incomplete message.
					if((poNum.getText().toString().length() >= 4) && (poNum.getText().toString().length() <= 4)){
						if(poNum.getText().toString().length() == 4){
							dialog.dismiss();
							checkVerificationCode(poNum.getText().toString());
						}
					}else{
						Toast.makeText(CONTEXT, "Verification Code is not Complete", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
        
		// Back presses and outside touches can't close this dialog, so it closes only after
		// CONTINUE with a four-character code.
		dialog.setCancelable(false);
		dialog.setTitle("Enter Verification Code");
		dialog.show();
    }
    
    private class checkVerificationTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
 
		}

 
		protected String doInBackground(String... arg0) {
			return getRequest(arg0[0]);
		}

	
		/**
		 * Runs on the UI thread and passes the response text to verificationResult.
		 */
		protected void onPostExecute(String str) {
			dialog.cancel();
			verificationResult(str);
		}
	
	}
    
    /**
     * Sends the code together with the PHONE_NUMBER stored by requestVerificationCode, so that
     * method must have run earlier in the same flow.
     */
    public void checkVerificationCode(String code){
    	checkVerificationTask receiveTask = new checkVerificationTask();
        receiveTask.applicationContext = CONTEXT;
		receiveTask.execute(System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/mifeapi/validatecode.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&code=" + code + "&msisdn="+PHONE_NUMBER);
    }
    
    /**
     * Only "valid" proceeds to doCharging. "not valid" and "expired" show alerts, and the code
     * dialog is not shown again; unknown text shows nothing.
     */
    public void verificationResult(String result){
    	if (result.equalsIgnoreCase("invalid Parameter")){
    		popup("Axiata Celcom", "All parameter is mandatory and can’t be empty");
    	}else if (result.equalsIgnoreCase("invalid credential")){
    		popup("Axiata Celcom", "Invalid Username and Password");
    	}else if (result.equalsIgnoreCase("error")){
    		popup("Axiata Celcom", "Server Error");
    	}else if (result.equalsIgnoreCase("valid")){
    		doCharging();
    	}else if (result.equalsIgnoreCase("not valid")){
    		popup("Axiata Celcom", "Verification Code Invalid");
    	}else if (result.equalsIgnoreCase("expired")){
    		popup("Axiata Celcom", "Verification already expired. Verification code is expired after 15 minutes.");
    	}
    }

    /**
     * CONTEXT is cast to CelcomResult here, so the context given to CelcomPay must implement it,
     * or a ClassCastException is thrown before any request is sent.
     */
    public void doCharging(){
    	chargingTask receiveTask = new chargingTask((CelcomResult)CONTEXT);
        receiveTask.applicationContext = CONTEXT;
        String get = null;
		if (!AMOUNT.equals("50") && !AMOUNT.equals("100") && !AMOUNT.equals("200") && !AMOUNT.equals("300")
				&& !AMOUNT.equals("400") && !AMOUNT.equals("500")){
			AMOUNT.equals("800");
		}
		try {
			// The description is URL-encoded as UTF-8, while AMOUNT and PHONE_NUMBER go in as they
			// are. Every Java platform must support UTF-8, so the catch is not expected to run.
			get = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/mifeapi/payment.aspx?msisdn=" + PHONE_NUMBER + "&currency=MYR&amount=" + AMOUNT + "&description=" + URLEncoder.encode(MESSAGE, "UTF-8") + "&username=YOUR_USERNAME&password=YOUR_PASSWORD";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		receiveTask.execute(get);
    }
    
    /**
     * Stores the raw response as STATUS_CODE and maps each known word to a readable REFERENCE.
     * Unknown text, such as the connection failure text, changes only STATUS_CODE.
     */
    public void passToCelcomResult(String code){
    	STATUS_CODE = code;
    	if (code.equalsIgnoreCase("invalid parameter")){
    		REFERENCE = "All parameters are mandatory and cannot be empty";
    	}else if (code.equalsIgnoreCase("success")){
    		REFERENCE = "User has been successfully charged";
    		// Must come after REFERENCE is set, because SaveTransactionAseanDCB sends REFERENCE as
    		// rcode.
    		SaveTransactionAseanDCB();
    	}else if (code.equalsIgnoreCase("fail")){
    		REFERENCE = "Failed to charge user due to insufficient balance, security issues, etc";
    	}else if (code.equalsIgnoreCase("invalid credential")){
    		REFERENCE = "Invalid Username and Password";
    	}else if (code.equalsIgnoreCase("error")){
    		REFERENCE = "Server error";
    	}
    }
    
    private class chargingTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;
		CelcomResult celcomResult;

		chargingTask(CelcomResult attchActivity){
			celcomResult = attchActivity;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
 
		}

 
		protected String doInBackground(String... arg0) {
			return getRequest(arg0[0]);
		}

	
		/**
		 * passToCelcomResult runs before the callback so the getters return this response's
		 * values; the callback fires for every response, including unknown text.
		 */
		protected void onPostExecute(String str) {
			dialog.cancel();
			passToCelcomResult(str);
			celcomResult.CelcomChargingResult(getStatusCode(), getReferenceCode());
		}
	
	}
    
    /**
     * Downloads a logo for the current dialog; it has no progress dialog, so the payment dialog
     * stays usable while the image loads.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
 

        protected Bitmap doInBackground(String... args) {
            try {
                // On failure bitmap keeps its previous value, so an earlier logo can be returned
                // and shown.
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());
 
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
 

        protected void onPostExecute(Bitmap image) {
 
            if(image != null){
                img.setImageBitmap(image);
            }
        }
    }
        
    /**
     * Records the successful charge on the server. The reference text is URL-encoded, so "User has
     * been successfully charged" is sent as "User+has+been+successfully+charged".
     */
    public void SaveTransactionAseanDCB(){
      	saveTransactionTask receiveTask = new saveTransactionTask();
        receiveTask.applicationContext = CONTEXT;
        String rcode = getReferenceCode();
        try {
        	rcode = URLEncoder.encode(rcode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }
        // status is fixed to Success because this method is reached only from the success branch
        // of passToCelcomResult.
        String get = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/Game/API/Addtransaction.aspx?forestID=" + APP_ID + "&rcode=" + rcode + "&amount=" + AMOUNT + "&cur=MYR&telco=Celcom&status=Success";
        receiveTask.execute(get);
    }
    
    private class saveTransactionTask extends AsyncTask<String, Void, String> {
		protected Context applicationContext;
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
 
		}

 
		protected String doInBackground(String... arg0) {
			return getRequest(arg0[0]);
		}

	
		/**
		 * The server's reply is not used; only the progress dialog is closed.
		 */
		protected void onPostExecute(String str) {
			dialog.cancel();
		}
	
	}
    
    /**
     * The Ok button's listener is empty; AlertDialog dismisses itself when one of its buttons is
     * clicked.
     */
    public void popup(String title, String content){
		AlertDialog.Builder alert_box = new AlertDialog.Builder(CONTEXT);
		alert_box.setTitle(title)
			.setMessage(content)
			.setNegativeButton("Ok", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					
				}
			}).show();
	}
    
    /**
     * Read by chargingTask after passToCelcomResult; null until a charge response has arrived.
     */
    public String getStatusCode(){
    	return STATUS_CODE;
    }
    
    public String getReferenceCode(){
    	return REFERENCE;
    }
}
