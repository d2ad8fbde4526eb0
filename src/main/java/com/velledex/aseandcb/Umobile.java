/*
 * Runs a carrier-billing payment flow on the context passed to UmobilePay, as a chain of
 * background HTTP calls. Each call's result drives the next step. UmobilePay fetches the game
 * title, then a dialog collects a phone number and requests a verification code. A second dialog
 * collects that code, and once the server confirms it, the charge is sent, the outcome is saved
 * and it is reported to the caller's AseandcbResult listener. All steps share state through the
 * public fields. The string replies are parsed by splitting on semicolons or commas.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
 * Although it extends Activity, it is created with new and builds every dialog, toast and progress
 * dialog on CONTEXT rather than on itself.
 */
class Umobile extends Activity {

	
	/**
	 * Downloads the logo bitmap off the UI thread and puts it into the current img view once done.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {


		@Override
        protected Bitmap doInBackground(String... args) {
         try {
        	 // getContent on an image URL returns an InputStream, which BitmapFactory decodes into
        	 // a bitmap.
        	 bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());

         } catch (Exception e) {
        	 e.printStackTrace();
        	 helper.logger("UMobile: Exception: "+e.toString());
         }
         return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
        	// A null image means decoding failed or the download threw, so the view keeps its
        	// empty state and only a log line is written.
        	if(image != null){ 
        		img.setImageBitmap(image);  
        	}else{
        		helper.logger("UMobile: Error Loading Image");	 	
        	}
        }
    }
	
	/**
	 * Both fields are shared with LoadImage; img is reassigned by each dialog builder, so a late
	 * download lands in whichever dialog was built last.
	 */
	Bitmap bitmap; 
	ImageView img;
	
	public Context CONTEXT;
	/**
	 * AMOUNT must be a whole-number string, because convertPrice parses it. It is shown divided by
	 * 100 but sent unchanged to the charge and save calls.
	 */
	public String MESSAGE,
				  AMOUNT,
				  ITEM;
	
	public String APP_ID,
	   APP_SECRET,
	   PHONE_NUMBER;
	
	/**
	 * STATUS_CODE holds the raw charging reply; getStatusCode and getTransactionID split it on
	 * commas.
	 */
	public String STATUS_CODE,
	   REFERENCE;
	
	public String GAME_NAME;
	
	AdcbHelper helper;
	
	public Umobile(){
		
	}
	
	/**
	 * Entry point of the flow. It stores the payment details and the helper, then starts the title
	 * lookup, whose reply goes to AppName. Call this before any other method, since every later
	 * step reads these fields.
	 */
	public void UmobilePay(Context context, String message, String amount, String item, String app_id, String app_secret, AdcbHelper helper)
	{
		this.CONTEXT = context;
		this.MESSAGE = message;
		this.AMOUNT = amount;
		this.APP_ID = app_id;
		this.APP_SECRET = app_secret;
		this.ITEM = item;
		this.helper = helper;
		
		ApiTask task = new ApiTask();
		task.applicationContext = CONTEXT;
		task.follow = "AppName";
		// The base address can be overridden by a system property and otherwise uses the default.
		// The secret goes through Uri.encode so reserved characters survive in the query string.
		task.execute(System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/Game/API/GetTitle.aspx?forestID="+APP_ID+"&forestKey="+android.net.Uri.encode(app_secret));
		
	}
	
	/**
	 * Handles the title lookup reply. The order of the contains checks matters: "Failed Connect"
	 * matches getRequest's fallback text and "Error" matches request's fallback. Any reply
	 * containing those words anywhere is treated as a failure.
	 */
	public void AppName(String result){
		
		String[] m = result.split(";");
		helper.logger("UMobile: Get App Name Server Result: \n"+result);

		if (result.contains("Failed Connect")) {
			Context context = CONTEXT;
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, result, duration);
			toast.show();
		} else if (result.contains("Error")) {
			Context context = CONTEXT;
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, "Error!", duration);
			toast.show();

		} else if (result.contains("Game not Exist")) {
			Context context = CONTEXT;
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, "Game does not Exist",
					duration);
			toast.show();
		} else {
			// Only field 1 is kept. For a reply "a;My Game;c", GAME_NAME becomes "My Game". With
			// fewer than two fields, GAME_NAME is left unchanged.
			for (int i = 0; i < m.length; i++) {
				if (i != 0) {
					switch (i) {
					case 1:
						GAME_NAME = m[i].trim();
						break;

					}

				}
			}

		// Only the success branch opens the phone-number dialog, so every error case ends the flow
		// after its toast.
		loadDialog(CONTEXT);
		}
	}
	
	/**
	 * Shows the phone-number dialog. Its Continue handler validates the number and passes it to
	 * requestVerificationCode.
	 */
	public void loadDialog(Context context){
		
		final Dialog dialog = new Dialog(context, 
				                         android.R.style.Theme_Holo_Light_Dialog);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		// The content view must be set before the findViewById calls below, because the ids come
		// from the views UmobileLayout creates.
		dialog.setContentView(UmobileLayout());

		WindowManager wm = (WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();

		// Portrait wraps the content. Landscape fixes the width at two thirds of the screen: a
		// widthPixels of 1920 gives 3840 / 3 = 1280. ROTATION_180 matches neither branch and keeps
		// the theme's default size.
		if (rotation == Surface.ROTATION_0) {

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(lp);

		} else if (rotation == Surface.ROTATION_270
				|| rotation == Surface.ROTATION_90) {

			int width = CONTEXT.getResources().getDisplayMetrics().widthPixels * 2;

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = width / 3;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(lp);

		}
		
		// Ids 210, 1, 3, 5 and 21 match the setId calls in UmobileLayout.
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ScaleType.FIT_START);
     	
     	new LoadImage().execute(System.getProperty("aseandcb.url.upload.wikimedia.org", "https://upload.wikimedia.org") + "/wikipedia/en/thumb/1/13/U_Mobile_logo.svg/734px-U_Mobile_logo.svg.png");
 		
		TextView item = (TextView) dialog.findViewById(1);
		TextView purse = (TextView) dialog.findViewById(3);
		
		EditText poNum = (EditText) dialog.findViewById(5);
		// The signed and decimal flags let the keyboard accept '-' and '.' as well as digits.
		poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		item.setText(ITEM + " (" + GAME_NAME + ")    ");
		// convertPrice truncates, so an AMOUNT of "250" shows as "RM 2".
		purse.setText("RM " + convertPrice(AMOUNT));

		LinearLayout lnr = (LinearLayout) dialog.findViewById(21);
		lnr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				  
				// Checks run in order: empty input, then a leading '+' form, then length.
				// "60123456789" has 11 characters and passes; 10 or 14 characters are rejected.
				if(poNum.getText().toString().equals("")){
					Toast.makeText(CONTEXT, "Please Input Your Phone Number", Toast.LENGTH_SHORT).show();
				}else{
					
					if (poNum.getText().toString().contains("+")) {
						Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
					}else if(((poNum.getText().toString().length() >= 11) && (poNum.getText().toString().length() <= 13))){
	
						// The dialog is dismissed before the request so the progress dialog shown
						// by ApiTask is not stacked on top of it.
						dialog.dismiss();		
						requestVerificationCode(poNum.getText().toString());
						
					}else{
						Toast.makeText(CONTEXT, "Please Check Your Number", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			}

		});

		// Cancelling with back closes the dialog without a request, which ends the flow.
		dialog.setCancelable(true);
		dialog.show();
		
	}
	
	/**
	 * Stores the number in PHONE_NUMBER, which the verify, charge and save URLs all reuse, then
	 * asks the server to send a code.
	 */
	public void requestVerificationCode(String phone_num){
		PHONE_NUMBER =  phone_num;
		
		ApiTask task = new ApiTask();
		task.applicationContext = CONTEXT;
		task.follow = "requestVerificationResult";
		
		String url = "";
		try {
			url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/"+URLEncoder.encode("UMobile","UTF-8")+"/Notification.aspx?username="+URLEncoder.encode("aseandcb","UTF-8")+"&password=YOUR_PASSWORD&msisdn="+URLEncoder.encode(PHONE_NUMBER,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			e.printStackTrace();
			helper.logger("UMobile: Exception: "+e.toString());
			popup("UMobile","Error Occurred\nPlease try again");
		}
		
		task.execute(url);
		
	}
	
	/**
	 * Only the first comma-separated field is compared, case-insensitively. "OK" opens the code
	 * dialog, "FAIL" and anything else show different popups.
	 */
	public void requestVerificationResult(String result){
		String[] m = result.split(",");

		
		if(m[0].equalsIgnoreCase("OK")){
			helper.logger("UMobile: Request Verification Result: Success");
			//run the next dialog here
			loadVerificationDialog();
		}else if(m[0].equalsIgnoreCase("FAIL")){
			helper.logger("UMobile: Request Verification Result: FAIL");
			popup("UMobile","Server Error, Please try again later");
		}else{
			helper.logger("UMobile: Request Verification Result: Unknown Error");
			popup("UMobile","Error Sending Verification Code\nPlease try again");
		}
		
	}
	
	/**
	 * Reuses the same layout as the phone dialog, relabelling the hint and the input field for the
	 * code and switching the input to plain text.
	 */
	protected void loadVerificationDialog()
	{
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(UmobileLayout());


		WindowManager wm = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();

		if(rotation == Surface.ROTATION_0){

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(lp);

		}else
			if(rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90){

				int width = CONTEXT.getResources().getDisplayMetrics().widthPixels*2;

				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				Window window = dialog.getWindow();
				lp.copyFrom(window.getAttributes());
				lp.width = width/3;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

				window.setAttributes(lp);

			}

      	img = (ImageView) dialog.findViewById(210);
      	img.setScaleType(ScaleType.FIT_START);
     	
     	new LoadImage().execute(System.getProperty("aseandcb.url.upload.wikimedia.org", "https://upload.wikimedia.org") + "/wikipedia/en/thumb/1/13/U_Mobile_logo.svg/734px-U_Mobile_logo.svg.png");
		
		TextView item = (TextView) dialog.findViewById(1);
		TextView purse = (TextView) dialog.findViewById(3);
		TextView hint = (TextView) dialog.findViewById(4);
		hint.setText("Please Input Verification Code Below");
		EditText poNum = (EditText) dialog.findViewById(5);
		poNum.setHint("Verification Code");
		poNum.setInputType(InputType.TYPE_CLASS_TEXT);
		item.setText(ITEM + " (" + GAME_NAME + ")    ");
		purse.setText("RM " + convertPrice(AMOUNT));
		LinearLayout lnr = (LinearLayout) dialog.findViewById(21);
		lnr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// No check is made here; whatever text is entered, even empty, is sent to
				// checkVerificationCode.
				dialog.dismiss();				
				checkVerificationCode(poNum.getText().toString());

			}

		});

		// Not cancelable, so the only way out of this dialog is the Continue button.
		dialog.setCancelable(false);
		dialog.setTitle("Enter Verification Code");
		dialog.show();		
	}
	
	/**
	 * Verifies the code against the stored PHONE_NUMBER. The reply goes to verificationResult.
	 */
	public void checkVerificationCode(String verificationCode){
		
		ApiTask task = new ApiTask();
		task.applicationContext = CONTEXT;
		task.follow = "verificationResult";
		
		String url = "";
		try {
			 url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/"+URLEncoder.encode("UMobile","UTF-8")+"/VerifyCode.aspx?username="+URLEncoder.encode("aseandcb","UTF-8")+"&password=YOUR_PASSWORD&code="+URLEncoder.encode(verificationCode,"UTF-8")+"&msisdn="+URLEncoder.encode(PHONE_NUMBER,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("UMobile: Exception: "+e.toString());
			popup("UMobile","Error Occurred\nPlease try again");
		}
		
		task.execute(url);
		
	}
	
	protected void verificationResult(String result){
		
		// Trimming removes the trailing newline that request appends to every line, without which
		// no exact match below could succeed.
		result = result.trim();
		
		helper.logger("UMobile: Verification Result: "+result.trim());
		
		if(result.equalsIgnoreCase("VALID")){
			Toast.makeText(CONTEXT, "Verification Code: Valid", Toast.LENGTH_SHORT).show();
			
			// Only a VALID reply leads to charging; every other reply ends the flow with a popup.
			doCharging();
			
		}else if(result.equalsIgnoreCase("INVALID")){
			popup("UMobile","Error: Invalid Verification Code\nPlease try again");
		}else if(result.equalsIgnoreCase("EXPIRED")){
			popup("UMobile","Error: Verification Code Expired\nPlease try again");
		}else if(result.equalsIgnoreCase("NOTDELIVER")){
			popup("UMobile","Error: Verification Code was not delivered\nPlease try again");
		}else{
			helper.logger("UMobile: Verification Result: Server Error");
			popup("UMobile","Server Error");
			
		}
		
	}
	
	protected void doCharging()
	{	
		// CONTEXT must implement AseandcbResult, or this cast throws ClassCastException.
		chargingTask task = new chargingTask((AseandcbResult)CONTEXT);
		task.applicationContext = CONTEXT;
	
		String url = "";
		try {
			// Every query value is URL-encoded, so a MESSAGE such as "100 gems" is sent as
			// "100+gems".
			url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/"
			  +URLEncoder.encode("UMobile","UTF-8")+"/Payment.aspx?forestid="
			  +URLEncoder.encode(APP_ID,"UTF-8")+"&forestkey="
			  +URLEncoder.encode(APP_SECRET,"UTF-8")+"&msisdn="
			  +URLEncoder.encode(PHONE_NUMBER,"UTF-8")+"&amount="
			  +URLEncoder.encode(AMOUNT,"UTF-8")+"&username="
			  +URLEncoder.encode("aseandcb","UTF-8")+"&password=YOUR_PASSWORD&description="
			  +URLEncoder.encode(MESSAGE,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("UMobile: Exception: "+e.toString());
		}
		

		task.execute(url);
	
	}
	
	/**
	 * Stores the raw reply so the getters can split it. Both outcomes are saved through
	 * SaveTransactionAseanDCB; only the popup and REFERENCE text differ.
	 */
	protected void passToUmobileResult(String result){
		
		
		STATUS_CODE = result;
		
		helper.logger("UMobile: STATUS CODE: "+getStatusCode());
		
		if(getStatusCode().equalsIgnoreCase("OK"))
		{		
			REFERENCE = "User has been successfully charged";
			popup("UMobile","Billing Successful");
			SaveTransactionAseanDCB();
		}else{
			REFERENCE = "Failed to Charge User";
			popup("UMobile","Billing Failed");
			SaveTransactionAseanDCB();
		}
	}
	
	/**
	 * Records the outcome with the transaction id and status taken from STATUS_CODE, so it must
	 * run after passToUmobileResult has set that field.
	 */
	public void SaveTransactionAseanDCB()
	{
		ApiTask task = new ApiTask();
		task.applicationContext = CONTEXT;
		task.follow = "Save";
	
		String url = "";
		try {
			url = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/AseanDCBAPI/Request/AddTransaction.aspx?forestid="
			  +URLEncoder.encode(APP_ID,"UTF-8")+"&transactionid="
			  +URLEncoder.encode(getTransactionID(),"UTF-8")+"&msisdn="
			  +URLEncoder.encode(PHONE_NUMBER,"UTF-8")+"&amount="
			  +URLEncoder.encode(AMOUNT,"UTF-8")+"&description="
			  +URLEncoder.encode("None","UTF-8")+"&status="
			  +URLEncoder.encode(getStatusCode(),"UTF-8")+"&telco="
			  +URLEncoder.encode("UMobile","UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("UMobile: Exception: "+e.toString());
		}
		

		task.execute(url);	
	}
	
	/**
	 * Runs one GET in the background and routes the reply to a handler chosen by follow.
	 * applicationContext must be set before execute, because onPreExecute uses it for the progress
	 * dialog.
	 */
	public class ApiTask extends AsyncTask<String, Void, String> {

	    private ProgressDialog dialog;
	    protected Context applicationContext;
	    
	    /**
	     * Private, but reachable from the enclosing class, which sets it on each new task.
	     */
	    private String follow;

	    @Override
	    protected void onPreExecute() {
	    	helper.logger("UMobile: API Call Initiated: "+follow);
	        dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
	    }
	      
	    @Override
	    protected String doInBackground(String... params) {
	    	
	        return getRequest(params[0]);

	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	helper.logger("UMobile: API Call Completed: "+result);
	    	
	    	// The progress dialog is cancelled before dispatch, so the next step's dialog or toast
	    	// is not hidden behind it.
	    	dialog.cancel();
	    	
	    	// Names are compared case-insensitively. "Save" matches but calls nothing further, so
	    	// the chain stops there.
	    	if(follow.equalsIgnoreCase("AppName")){
	    		AppName(result);	    		
	    	}else if(follow.equalsIgnoreCase("requestVerificationResult")){
	    		requestVerificationResult(result);
	    	}else if(follow.equalsIgnoreCase("verificationResult")){
	    		verificationResult(result);
	    	}else if(follow.equalsIgnoreCase("Save")){
	    		
	    	}
	

	}
	
	}
	
	/**
	 * Runs the charge request, then updates the shared status and notifies the listener given to
	 * the constructor.
	 */
	private class chargingTask extends AsyncTask<String, Void, String> {

	    private ProgressDialog dialog;
	    protected Context applicationContext;	
	    
	    AseandcbResult aseandcbresult;

		chargingTask(AseandcbResult listener) {
	        aseandcbresult = listener;
	       
	    }

	    @Override
	    protected void onPreExecute() {
	        dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
	        helper.logger("UMobile: Charging Initialized");
	    }

	    @Override
	    protected String doInBackground(String... params) {
	    	
	       

	        String s = getRequest(params[0]);
	        
	        return s;

	    }

	    @Override
	    protected void onPostExecute(String result) {
	        
	        dialog.cancel();
	        
	        helper.logger("UMobile: Charging Completed: "+result);
	        
	        // This must run before the listener call, because getTransactionID and getStatusCode
	        // read the STATUS_CODE it sets.
	        passToUmobileResult(result);
	        
	        aseandcbresult.AseandcbChargingResult(getTransactionID(), 
					   			       getStatusCode(), 
					   			       AMOUNT,
					   			       "UMobile");
	        

	    }

	}
	
	/**
	 * Never throws. Any failure while sending returns "Failed Connect to server!", which AppName
	 * checks for by substring.
	 */
	public String getRequest(String StringUrl) {
		String results = "Failed Connect to server!";
		HttpResponse response;
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(StringUrl);

		try {
			response = client.execute(httpGet);

			results = request(response);

		} catch (Exception e) {

			return results;

		}

		return results;
	}

	/**
	 * Reads the whole body line by line and adds "\n" after each line, including the last. A read
	 * failure returns "Error" instead.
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

			return result;
		}
		return result;
	}
	
	/**
	 * Builds the dialog's view tree in code. It assigns the fixed ids that both dialog builders
	 * look up: 1 item label, 3 price, 4 hint, 5 input field, 210 logo and 21 Continue button.
	 * Margins are given in raw pixels.
	 */
	private LinearLayout UmobileLayout()
	{

		//LINEAR_L
		
		TextView label_item = new TextView(CONTEXT);
		label_item.setId(1);
		LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		label_item.setLayoutParams(params16);
		label_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		label_item.setText("Apps Name");
		label_item.setTextColor(Color.BLACK);
		
		
		LinearLayout linear_l = new LinearLayout(CONTEXT);
		linear_l.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		params4.setMargins(30, 20, 0, 0);
		linear_l.setLayoutParams(params4);
		
		linear_l.addView(label_item);
		
		////////////////////////////////////////////////////////////////////
		
		//LINEAR_R
		
		TextView price = new TextView(CONTEXT);
		price.setId(3);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(5, 20, 30, 0);
		price.setLayoutParams(params);
		price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		price.setText("RM 2");
		price.setTextColor(Color.parseColor("#47ae33"));
		
		////////////////////////////////////////////////////////////////////
		
		//LINEAR
		
		LinearLayout linear = new LinearLayout(CONTEXT);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.setMargins(0, 0, 0, 10);
		linear.setLayoutParams(params3);
		
		linear.addView(linear_l);
		linear.addView(price);
		
		/////////////////////////////////////////////////////////////////////
		
		//TEXTVIEW_INPUT_NUMBER
		
		TextView Input_Number = new TextView(CONTEXT);
		Input_Number.setId(4);
		LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params22.setMargins(30, 0, 0, 70);
		Input_Number.setLayoutParams(params22);
		Input_Number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		Input_Number.setText("Please Input Your Mobile Number Below");
		Input_Number.setTextColor(Color.GRAY);
		
		////////////////////////////////////////////////////////////////////
		
		//EDITTEXT_PHONE
		
		EditText phone = new EditText(CONTEXT);
		phone.setId(5);
		LinearLayout.LayoutParams params33 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params33.setMargins(30, 0, 30, 30);
		phone.setLayoutParams(params33);
		phone.setHint("60xxx");
		phone.setGravity(Gravity.CENTER);
	
		////////////////////////////////////////////////////////////////////
		
		//LOGO_IMAGEVIEW
		
       ImageView imageview = new ImageView(CONTEXT);
       imageview.setId(210);
       
       // Converts 63 by 30 dp to pixels, rounding to nearest: a density of 2.0 gives 126.5 and
       // 60.5, truncated to 126 by 60.
       final float scale = CONTEXT.getResources().getDisplayMetrics().density;
       
       int pixels_w = (int) (63 * scale + 0.5f);
       int pixels_h = (int) (30 * scale + 0.5f);
       
       LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
    		   pixels_w,pixels_h,1.0f);
       params5.setMargins(30, 0, 0, 0);
       imageview.setLayoutParams(params5);
       
       ////////////////////////////////////////////////////////////////////
       
       //TEXTVIEW_BUTTON_CONTINUE
       
       TextView btn_continue = new TextView(CONTEXT);
       LinearLayout.LayoutParams params666 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
       params666.setMargins(0, 10, 0, 10);
       btn_continue.setLayoutParams(params666);
       btn_continue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
       btn_continue.setText("CONTINUE");
       btn_continue.setTextColor(Color.WHITE);
		
       ////////////////////////////////////////////////////////////////////////
      
       LinearLayout btn_back = new LinearLayout(CONTEXT);
       // The clickable target is this container, not the inner TextView, so taps anywhere on the
       // green block reach the handler.
       btn_back.setId(21);
       btn_back.setOrientation(LinearLayout.VERTICAL);
       btn_back.setBackgroundColor(Color.parseColor("#47ae33"));
       LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
       params9.setMargins(5, 0, 30, 0);
       btn_back.setLayoutParams(params9);
       btn_back.setGravity(Gravity.CENTER);
       
       btn_back.addView(btn_continue);
		
		///////////////////////////////////////////////////////////////////////
		
       //LINEAR_FOR_BUTTON
       
       LinearLayout linear_for_button = new LinearLayout(CONTEXT);
       linear_for_button.setOrientation(LinearLayout.HORIZONTAL);
       LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
       params7.setMargins(0, 0, 0, 30);
       linear_for_button.setLayoutParams(params7);
       linear_for_button.setGravity(Gravity.CENTER);
       
       linear_for_button.addView(imageview);
       linear_for_button.addView(btn_back);
       
       /////////////////////////////////////////////////////////////////////////
       
     //MAIN_LINEAR_LAYOUT
       
       LinearLayout bg = new LinearLayout(CONTEXT);
       bg.setOrientation(LinearLayout.VERTICAL);
       bg.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

       bg.addView(linear);
       bg.addView(Input_Number);
       bg.addView(phone);
       bg.addView(linear_for_button);
       
       return bg;
		
	}
	
	/**
	 * Integer division drops the remainder: "1999" becomes "19". A non-numeric AMOUNT throws
	 * NumberFormatException.
	 */
	private String convertPrice(String price) {
		int convertion = Integer.parseInt(price);
		convertion = convertion / 100;

		return String.valueOf(convertion);

	}
	
	protected void popup(String ApiName, String msg)
	{
		helper.popup(ApiName, msg);
	}
	
	public String getTransactionID()
	{
		// For a STATUS_CODE of "OK,12345\n", this returns "12345" and getStatusCode returns "OK".
		return STATUS_CODE.split(",")[1].trim();
	}
	
	public String getStatusCode()
	{
		return STATUS_CODE.split(",")[0].trim();
	}

}
