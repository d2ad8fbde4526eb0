/*
 * Charges a purchase to a mobile number through a chain of asynchronous HTTP GET calls, where each
 * response is handed to the next step on the UI thread. MifeXlPay stores the purchase data in the
 * public fields and fetches the game title. AppName then opens the phone-number dialog, which
 * leads to requestVerificationCode, the code-entry dialog, checkVerificationCode and, on a VALID
 * answer, doCharging. ApiTask routes each reply by its follow string, while chargingTask passes
 * the charging reply to passToXlResult, which records the transaction, and then reports the
 * outcome to the context as an AseandcbResult. The fields are state shared along the chain, so
 * PHONE_NUMBER and STATUS_CODE only hold values once the steps that set them have run.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
 * Every view, dialog and toast is created against CONTEXT rather than against this instance, so a
 * purchase starts by calling MifeXlPay on an instance.
 */
class MifeXl extends Activity {
	public String APP_ID;
	public String APP_SECRET;
	/**
	 * Sent as the description parameter of both the charging request and the transaction-record
	 * request.
	 */
	public String MESSAGE;
	/**
	 * Price as a decimal integer string. It is sent unchanged to charging and recording, while the
	 * dialogs show it with tax added by convertPrice.
	 */
	public String AMOUNT;
	/**
	 * Set by requestVerificationCode and reused by the verify, charge and record requests, so
	 * those requests must run after it.
	 */
	public String PHONE_NUMBER;
	public String REFERENCE;
	public String GAME_NAME;
	public String ITEM;
	/**
	 * Raw charging reply, which getStatusCode and getTransactionID read as comma-separated fields.
	 */
	public String STATUS_CODE;
	/**
	 * Hosts every Dialog and ProgressDialog. doCharging also casts it to AseandcbResult, so a
	 * context that does not implement that interface throws ClassCastException when charging
	 * starts.
	 */
	public Context CONTEXT;
	AdcbHelper helper;
	/**
	 * Points at the logo view of the most recently built dialog; LoadImage sets its bitmap when
	 * the download finishes.
	 */
	ImageView img;
	Bitmap bitmap;
	
	public MifeXl(){}
	/**
	 * Entry point, which must run before anything else because every later step reads the fields
	 * stored here; the title reply arrives in AppName.
	 */
	public void MifeXlPay(Context context, String message, String price, String item, String appid, String appsecret, AdcbHelper adcb) {
		CONTEXT = context;
		MESSAGE = message;
		AMOUNT = price;
		APP_ID = appid;
		APP_SECRET = appsecret;
		ITEM = item;
		helper = adcb;
		
		ApiTask httpTask = new ApiTask();
		httpTask.applicationContext = CONTEXT;
		httpTask.follow = "AppName";
		// When the system property is set, it replaces the server base. The key is percent-encoded
		// so that reserved characters survive in the query.
		String url = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/Game/API/GetTitle.aspx?forestID="+APP_ID+"&forestKey="+android.net.Uri.encode(appsecret);
		httpTask.execute(url);
	}
	
	/**
	 * Receives the title reply. The failure texts produced by getRequest ("Failed Connect…") and
	 * by request ("Error") are caught by the first two checks, so a network failure shows a toast
	 * and the flow stops there.
	 */
	public void AppName(String message){
		String[] responses = message.split(";");
		if (message.contains("Failed Connect")){
			Toast.makeText(CONTEXT, message, Toast.LENGTH_SHORT).show();
		} else if(message.contains("Error")){
			Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
		} else if(message.contains("Game not Exist")){
			Toast.makeText(CONTEXT, "Game does not Exist", Toast.LENGTH_SHORT).show();		
		} else {
			// Only the second ';' field is used. For "1;Space Run\n", GAME_NAME becomes "Space
			// Run", because the trim drops the newline that request appends. With fewer than two
			// fields, GAME_NAME keeps its previous value.
			for(int i=0;i<responses.length;i=i+1){
				if(i == 0);
				else if(i == 1){ GAME_NAME = responses[i].trim(); }
			}
			loadDialog(CONTEXT);
		}
	}
	
	
	public void loadDialog(final Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(XlLayout());
		
        // Portrait keeps the dialog wrapped to its content. Landscape widens it to two thirds of
        // the screen, so 1920 px gives 1280 px. ROTATION_180 matches neither branch and keeps the
        // theme's size.
        Display display = ((WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        
        if (rotation == Surface.ROTATION_0) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            int width = CONTEXT.getResources().getDisplayMetrics().widthPixels;
            layoutParams.width = width*2/3;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
		
		// These ids are the ones XlLayout assigns (210 logo, 1 item, 3 price, 5 input, 21 button).
		// If either side changes, findViewById returns null and the next call on the view throws.
		img =  (ImageView)dialog.findViewById(210);
		img.setScaleType(ScaleType.FIT_START);
		// The logo is fetched asynchronously, so the dialog appears first and the image fills in
		// when LoadImage completes.
		new LoadImage().execute(System.getProperty("aseandcb.url.media.example", "http://media.example") + "/wp-content/uploads/2016/03/xl-logo.png");
		
		TextView item = (TextView)dialog.findViewById(1);
		TextView price = (TextView)dialog.findViewById(3);
		final EditText poNum = (EditText)dialog.findViewById(5);
		poNum.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		item.setText(ITEM + " (" + GAME_NAME + ")" + "    ");
		// Shows the taxed price: AMOUNT "10000" displays as "IDR 11200.0".
		price.setText("IDR " + convertPrice(AMOUNT));
		
		LinearLayout butt = (LinearLayout)dialog.findViewById(21);
		butt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The checks run in order and stop at the first failure. The text must be
            	// non-empty, contain "628", contain no '+' and be 11 to 13 characters long. So
            	// "6281234567890" (13 characters) passes, while "08123456789" is rejected for
            	// lacking "628".
            	if(poNum.getText().toString().equals("")) {
            		Toast.makeText(CONTEXT, "Please Input Your Phone Number", Toast.LENGTH_SHORT).show();
				} else if(!poNum.getText().toString().contains("628")){
					Toast.makeText(CONTEXT, "Please Start with 628xxx", Toast.LENGTH_SHORT).show();
				} else if(poNum.getText().toString().contains("+")) {
					Toast.makeText(CONTEXT, "Please Start with 628xxx", Toast.LENGTH_SHORT).show();
				} else if(poNum.getText().toString().length() < 11 || poNum.getText().toString().length() > 13) {
					Toast.makeText(CONTEXT, "Please Check Your Number", Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					// Only a number that passes every check gets here; its reply arrives in
					// requestVerificationResult.
					requestVerificationCode(poNum.getText().toString());
				}
				 
             }
         });
		dialog.setCancelable(true);
		dialog.show();
	}
  
/**
 * 
 * This method requires a verification code to be sent to the customer
 * by sending msisdn 
 * 
 * */
	public void requestVerificationCode(String msisdn){

		PHONE_NUMBER = msisdn;
		ApiTask httpTask = new ApiTask();
		httpTask.applicationContext = CONTEXT;
		httpTask.follow = "requestVerificationResult";
		String url = "";

		try {
			// URLEncoder.encode with UTF-8 does not throw in practice, since every Java platform
			// must support that charset; the catch exists because the exception is checked.
			url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/" +
					URLEncoder.encode("XL", "UTF-8") +
					"/Notification.aspx?" +
					"username=" + URLEncoder.encode("merchant", "UTF-8") +
					"&password=YOUR_PASSWORD" +
					"&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8");
					
		} catch (UnsupportedEncodingException exception){
			exception.printStackTrace();
			popup("XL", "Error Occured"+"\n"+"Please try again");
			helper.logger("XL: Exception: " + exception.toString());
		}
		httpTask.execute(url);	
	}
  
	public void requestVerificationResult(String result) {
		String[] response = result.split(",");
		// Only the first comma field decides the outcome. A reply starting "OK," opens the
		// code-entry dialog. "FAIL" and anything else, including getRequest's connection-failure
		// text, end with a popup.
		if(response[0].equalsIgnoreCase("OK")){
			loadVerificationDialog();
		} else if(response[0].equalsIgnoreCase("FAIL")){
			popup("XL", "Server Error, Please try again later");
		} else {
			popup("XL", "Error Sending Verification Code" + "\n" + 
			"Please try again");
		}
	}
  
  /**
   * 
   * This method retrieves the verification code
   * from the user and call a method to verify 
   * the verification code 
   * 
   * */
  protected void loadVerificationDialog() {
  		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the phone dialog's layout and then rewrites its message line and input field, so
		// the ids and the sizing logic match loadDialog.
		dialog.setContentView(XlLayout());
		
		Display display = ((WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        
        if (rotation == Surface.ROTATION_0) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            int width = CONTEXT.getResources().getDisplayMetrics().widthPixels;
            layoutParams.width = width*2/3;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
		
		img =  (ImageView)dialog.findViewById(210);
		img.setScaleType(ScaleType.FIT_START);
		img.setScaleType(ScaleType.FIT_START);
		new LoadImage().execute(System.getProperty("aseandcb.url.media.example", "http://media.example") + "/wp-content/uploads/2016/03/xl-logo.png");
		
		TextView item = (TextView)dialog.findViewById(1);
		TextView price = (TextView)dialog.findViewById(3);
		TextView verificationMessage = (TextView)dialog.findViewById(4);
		verificationMessage.setText("Please Input Verification Code Below");
		final EditText poNum = (EditText)dialog.findViewById(5);
		poNum.setHint("Verification Code");
		// Plain text input, unlike the numeric phone field; the code is sent without any local
		// checks.
		poNum.setInputType(InputType.TYPE_CLASS_TEXT);
		item.setText(ITEM + " (" + GAME_NAME + ")" + "    ");
		price.setText("IDR " + convertPrice(AMOUNT));
		
		LinearLayout continueButton = (LinearLayout)dialog.findViewById(21);
		continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				dialog.dismiss();
				checkVerificationCode(poNum.getText().toString());
            }
        });
		
		// Not cancelable, so the dialog closes only through the continue button, which always
		// sends the entered code.
		dialog.setCancelable(false);
		dialog.setTitle("Enter Verification Code");
		dialog.show();
  }
  
  	/**
   * 
   * This method sends a msisdn and verification code to the server
   * and check for a response of either valid or invalid
   * 
   * */
	public void checkVerificationCode(String verificationCode) {
  		ApiTask httpTask = new ApiTask();
		httpTask.applicationContext = CONTEXT;
		// Sends both the entered code and the stored PHONE_NUMBER; the reply goes to
		// verificationResult.
		httpTask.follow = "verificationResult";
		String url = "";

		try {
			url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/" + 
					URLEncoder.encode("XL", "UTF-8") +
					"/VerifyCode.aspx?" +
					"username=" + URLEncoder.encode("merchant", "UTF-8") +
					"&password=YOUR_PASSWORD" +
					"&code=" + URLEncoder.encode(verificationCode, "UTF-8") +
					"&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8");
		
		} catch (UnsupportedEncodingException exception){
			exception.printStackTrace();
			popup("XL", "Error Occured"+"\n"+"Please try again");
			helper.logger("XL: Exception: " + exception.toString());
		}
		
		httpTask.execute(url);
	}
   
  	protected void verificationResult(String result) {
  		// Trimmed because request ends every line with a newline. VALID starts charging, and
  		// INVALID, EXPIRED and NOTDELIVER each show a popup. Any other reply shows nothing and
  		// leaves the flow stopped.
  		String response = result.trim();
  		if(response.equalsIgnoreCase("VALID")) {
  			Toast.makeText(CONTEXT, "Verification Code: Valid", Toast.LENGTH_SHORT).show();
  			doCharging();
  		}
  		else if(response.equalsIgnoreCase("INVALID")) {
  			popup("XL", "Error: Invalid Verification Code\nPlease try again");
  		}
  		else if(response.equalsIgnoreCase("EXPIRED")){
  			popup("XL", "Error: Verification Code Expired\nPlease try again");
  		}
  		else if(response.equalsIgnoreCase("NOTDELIVER")) {
  			popup("XL", "Error: Verification Code was not delivered\nPlease try again");
  		}
  	}
   
  	protected void doCharging() {
  		// chargingTask has no follow string. Its reply always goes to passToXlResult and then to
  		// the AseandcbResult passed here.
  		chargingTask httpTask = new chargingTask((AseandcbResult) CONTEXT);
  		httpTask.applicationContext = CONTEXT;
		String url = "";
		
		try {
	  		// The amount sent is the AMOUNT string as given, not the taxed figure shown in the
	  		// dialogs.
	  		url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/" + 
	  					URLEncoder.encode("XL", "UTF-8") +
						"/Payment.aspx?" +
						"forestid=" + URLEncoder.encode(APP_ID, "UTF-8") +
						"&forestkey=" + URLEncoder.encode(APP_SECRET, "UTF-8") +
						"&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8") +
						"&amount=" + URLEncoder.encode(AMOUNT, "UTF-8") +
						"&username=" + URLEncoder.encode("merchant", "UTF-8") +
						"&password=YOUR_PASSWORD" +
						"&description=" + URLEncoder.encode(MESSAGE, "UTF-8");
		
		} catch (UnsupportedEncodingException exception){
			exception.printStackTrace();
			popup("XL", "Error Occured"+"\n"+"Please try again");
			helper.logger("XL: Exception: " + exception.toString());
		}
		
		httpTask.execute(url);
  	}
   
   	public void passToXlResult(String result) {
  		// This field must be stored before getStatusCode runs, since that method parses it. Every
  		// branch records the transaction, so OK, FAIL and any other reply reach
  		// SaveTransactionAseanDCB; only REFERENCE and the popup text differ between them.
  		STATUS_CODE = result;
  		
  		// For the reply "OK,TX42\n" the status is "OK".
  		if(getStatusCode().equalsIgnoreCase("OK")) { 
  			REFERENCE = "User has been successfully charged";
  			popup("XL", "Billing Successful");
  			SaveTransactionAseanDCB();
  		} 
  		else if(getStatusCode().equalsIgnoreCase("FAIL")) {
  			REFERENCE = "Failed to charge user due to insufficient balance, security issues, etc";
  			popup("XL", "Billing Failed, Check Balance");
  			SaveTransactionAseanDCB();
  		} 
  		else {
  			REFERENCE = "Failed to Charge User";
			popup("XL", "Billing Failed");
			SaveTransactionAseanDCB();
  		} 
   	}
   
 	/**
	* 
	* ==========================================================================================
	* this method sends the transaction result to the AseanDCB Server 
	* ==========================================================================================
	* 
	*/
	private void SaveTransactionAseanDCB(){
		ApiTask httpTask = new ApiTask();
		httpTask.applicationContext = CONTEXT;
		// ApiTask's "Save" branch is empty, so the recording reply is only logged.
		httpTask.follow = "Save";
		String url = null;
		try {
			url = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/AseanDCBAPI/Request/AddTransaction.aspx?" +
					"forestid=" + URLEncoder.encode(APP_ID, "UTF-8") +
					"&transactionid=" + 123 +
					"&msisdn=" + URLEncoder.encode(PHONE_NUMBER, "UTF-8") +
					"&amount=" + URLEncoder.encode(AMOUNT, "UTF-8") +
					"&description=" + URLEncoder.encode(MESSAGE, "UTF-8") +
					"&status=" + URLEncoder.encode(getStatusCode(), "UTF-8") +
					"&telco=" + URLEncoder.encode("XL", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("XL: Exception: " + e.toString());
		}
		httpTask.execute(url);
	}  
	
	/**
	* 
	* ==========================================================================================
	* calls the popup method to inform the user about the billing progress
	* ==========================================================================================
	* 
	*/
	protected void popup(String title, String message){
		// Delegates to helper, so popups depend on the helper stored by MifeXlPay.
		helper.popup(title, message);
	}
		
	/**
	* 
	* ==========================================================================================
	* builds the popup layout
	* ==========================================================================================
	* 
	*/
	protected LinearLayout popUpBuilder() {
	  	// Margins are given in dp and converted to pixels with rounding: at density 1.5, 15 dp
	  	// gives (int)(22.5 + 0.5) = 23 px.
	  	float scale = CONTEXT.getResources().getDisplayMetrics().density;
	  	
	  	//TITLE
	  	TextView title = new TextView(CONTEXT);
	  	title.setId(1);
		LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTitle.gravity=Gravity.CENTER_HORIZONTAL;
		int margin = (int) (15 * scale + 0.5f);
		lpTitle.setMargins(margin, 0, margin, 0);
		title.setLayoutParams(lpTitle);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		title.setText("Title");
		title.setTextColor(Color.BLACK);

		//MESSAGE
		TextView message = new TextView(CONTEXT);
		message.setId(2);
		LayoutParams lpMessage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		margin = (int) (30 * scale + 0.5f);
		lpMessage.setMargins(margin, (int) (20 * scale + 0.5f), margin, margin);
		lpMessage.gravity=Gravity.CENTER_HORIZONTAL;
		message.setLayoutParams(lpMessage);
		message.setGravity(Gravity.CENTER);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message.setText("This is the message that is going to be displayed");
		message.setTextColor(Color.GRAY);
		
		//BUTTON
		Button butt = new Button(CONTEXT);
		butt.setId(3);
		LayoutParams lpButt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		margin = (int) (10 * scale + 0.5f);
		lpButt.setMargins(0, margin, 0, margin);
		lpButt.gravity=Gravity.CENTER_HORIZONTAL;
		butt.setLayoutParams(lpButt);
		butt.setBackgroundColor(Color.parseColor("#47ae33"));
		butt.setText("CONTINUE");
		butt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		butt.setTextColor(Color.WHITE);
		
		//LAYOUT
	  	LinearLayout pop = new LinearLayout(CONTEXT);
	  	pop.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		margin = (int) (30 * scale + 0.5f);
		lp.setMargins(0, margin, 0, margin);
		pop.setLayoutParams(lp);
		pop.addView(title);
		pop.addView(message);
		pop.addView(butt);
		
		// The inner layout's margins take effect only inside a LinearLayout parent, which this
		// outer layout provides.
		LinearLayout popup = new LinearLayout(CONTEXT);
		popup.setOrientation(LinearLayout.VERTICAL);
		popup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		popup.addView(pop);
		
		return popup;
	}
	/**
	 * Runs on the worker thread of ApiTask and chargingTask. Any exception is swallowed and the
	 * fixed "Failed Connect to server!" text is returned instead, which AppName checks for.
	 */
	public String getRequest(String url) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		String hasil = "Failed Connect to server!";
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);
			hasil = request(httpResponse);
		} catch (Exception exception) {}
		return hasil;
	}
	
	/**
	 * Reads the whole body line by line and appends a newline after each line, so even a one-line
	 * reply ends in "\n"; callers trim or split to cope with this. A read failure returns "Error".
	 */
	public static String request(HttpResponse response) {
		String hasil = "Error";
		try {
			InputStream inputStream = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuilder stringBuilder = new StringBuilder();
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
			inputStream.close();
			hasil = stringBuilder.toString();
		} catch (Exception exception) {}
		return hasil;
	}
	/**
	 * Builds the dialog tree in code. The ids set here are what loadDialog and
	 * loadVerificationDialog look up, and none of these views is kept in a field.
	 */
	public LinearLayout XlLayout(){
		TextView item = new TextView(CONTEXT);
	  	item.setId(1);
		LayoutParams lpTName = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(lpTName);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		item.setText("Apps Name");
		item.setTextColor(Color.BLACK);
		LinearLayout left = new LinearLayout(CONTEXT);
		left.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets the name column take the leftover width, which keeps the price at the
		// right end of the row.
		LayoutParams lpLeft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
		// These margins are raw pixels, unlike the dp-converted logo size below.
		lpLeft.setMargins(30, 20, 0, 0);
		left.setLayoutParams(lpLeft);
		left.addView(item);
		
		TextView price = new TextView(CONTEXT);
	  	price.setId(3);
		LayoutParams lpTPrice = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lpTPrice.setMargins(5, 20, 30, 0);
		price.setLayoutParams(lpTPrice);
		price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		price.setText("RP 2");
		price.setTextColor(Color.parseColor("#47ae33"));
		
		LinearLayout txtatas = new LinearLayout(CONTEXT);
		txtatas.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lpTxtAtas = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpTxtAtas.setMargins(0, 0, 0, 10);
		txtatas.setLayoutParams(lpTxtAtas);
		txtatas.addView(left);
		txtatas.addView(price);
		
		TextView kb = new TextView(CONTEXT);
	  	kb.setId(4);
		LayoutParams lpTKb = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpTKb.setMargins(30, 0, 0, 70);
		kb.setLayoutParams(lpTKb);
		kb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		kb.setText("Please Input Your Mobile Number Below");
		kb.setTextColor(Color.GRAY);
		
		final EditText poNum = new EditText(CONTEXT);
	  	poNum.setId(5);
		LayoutParams lpPo = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpPo.setMargins(30, 0, 30, 30);
		poNum.setLayoutParams(lpPo);
		poNum.setHint("628xx");
		poNum.setGravity(Gravity.CENTER);

		TextView tax = new TextView(CONTEXT);
	  	tax.setId(6);
		LayoutParams lpTax = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpTax.setMargins(30, 0, 0, 30);
		tax.setLayoutParams(lpTKb);
		tax.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tax.setText("Price inclusive of 12% Tax");
		tax.setTextColor(Color.GRAY);
		
		
		ImageView img = new ImageView(CONTEXT);
	  	img.setId(210);
	  	float scale =  CONTEXT.getResources().getDisplayMetrics().density;
	  	// The logo is 63 by 30 dp; at density 2.0 that is 126 by 60 px after rounding.
	  	LayoutParams imgg = new LayoutParams((int) (63*scale + 0.5f), (int) (30*scale + 0.5f),1.0f);
	  	imgg.setMargins(30, 0, 0, 0);
	  	img.setLayoutParams(imgg);
	  	
	  	TextView txtButt = new TextView(CONTEXT);
		LayoutParams lpButtTxt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
		lpButtTxt.setMargins(0, 10, 0, 10);
		txtButt.setLayoutParams(lpButtTxt);
		txtButt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtButt.setText("CONTINUE");
		txtButt.setTextColor(Color.WHITE);
	  	
		// The button is a LinearLayout with a text child; both dialogs attach their click listener
		// to this id-21 container.
		LinearLayout butt = new LinearLayout(CONTEXT);
	  	butt.setId(21);
	  	butt.setOrientation(LinearLayout.VERTICAL);
	  	butt.setBackgroundColor(Color.parseColor("#47ae33"));
		LayoutParams lpButt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
		lpButt.setMargins(5, 0, 30, 0);
		butt.setLayoutParams(lpButt);
		butt.setGravity(Gravity.CENTER);
		butt.addView(txtButt);
		
	  	LinearLayout last = new LinearLayout(CONTEXT);
	  	last.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lpl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpl.setMargins(0, 0, 0, 30);
		last.setLayoutParams(lpl);
		last.setGravity(Gravity.CENTER);
		last.addView(img);
		last.addView(butt);
	  	
	  	LinearLayout container = new LinearLayout(CONTEXT);
	  	container.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lpContainer = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(lpContainer);
		container.addView(txtatas);
		container.addView(kb);
		container.addView(poNum);
		container.addView(tax);
		container.addView(last);

		return container;
	}
	/**
	 * Adds 12% to the integer price and returns the double as text: "10000" gives 10000 + 1200 =
	 * "11200.0". A price that is not a plain integer, such as "10.5" or "", makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public String convertPrice(String price){
		double bagian = 12/100.0;
		double mount = Integer.parseInt(price);
		double total = mount+(bagian*mount);
		return String.valueOf(total);
	}
	/**
	 * First comma field, trimmed: "FAIL,TX9\n" gives "FAIL".
	 */
	private String getStatusCode(){
		return STATUS_CODE.split(",")[0].trim();
	}
	/**
	 * Second comma field; a reply with no comma makes index 1 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getTransactionID(){
		return STATUS_CODE.split(",")[1].trim();
	}
	  
	/**
	* 
	* ==========================================================================================
	* Asynchronuos API Call
	* ==========================================================================================
	* 
	*/
	public class ApiTask extends AsyncTask<String, Void, String>{
			/**
			 * applicationContext and follow must be set before execute: the first hosts the
			 * progress dialog and the second picks the callback in onPostExecute.
			 */
			protected Context applicationContext;
			private ProgressDialog dialog;
			private String follow; 
			
			@Override
			protected void onPreExecute() {
				helper.logger("XL: API Call Initiated: " + follow);
				// Indeterminate progress dialog that is cancelled in onPostExecute before the
				// callback runs.
				dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			}
						
			@Override
			protected String doInBackground(String... url) {
				// Only the first URL passed to execute is fetched.
				return getRequest(url[0]);
			}
						
			@Override
			protected void onPostExecute(String result) {
				helper.logger("XL: API Call Completed: " + result);
				dialog.cancel();
				// Dispatches by name, ignoring case; "Save" or an unknown follow value runs no
				// callback.
				if(follow.equalsIgnoreCase("AppName"))
					AppName(result);
				else if(follow.equalsIgnoreCase("requestVerificationResult"))
					requestVerificationResult(result);
				else if(follow.equalsIgnoreCase("verificationResult"))
					verificationResult(result);
				else if(follow.equalsIgnoreCase("Save")){ }
			}
	}
	/**
	 * Runs the charging request; its reply goes first through passToXlResult and then to the
	 * AseandcbResult given at construction.
	 */
	private class chargingTask extends AsyncTask<String, Void, String>{
			protected Context applicationContext;
			private ProgressDialog dialog;
			AseandcbResult aseandcbresult;
			
			chargingTask(AseandcbResult aseandcbresult){
				this.aseandcbresult = aseandcbresult;
			}
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
				helper.logger("XL: Charging Initialized");
			}
						
			@Override
			protected String doInBackground(String... url) {
				return getRequest(url[0]);
			}
						
			@Override
			protected void onPostExecute(String result) {
				dialog.cancel();
				helper.logger("XL: Charging Completed: " + result);
				passToXlResult(result);
				// Runs after passToXlResult has stored STATUS_CODE, which both getters parse;
				// swapping these two lines would make them parse the previous reply or null.
				aseandcbresult.AseandcbChargingResult(getTransactionID(), getStatusCode(), AMOUNT, "XL Axiata");
			}
	}
	/**
	 * Downloads and decodes the logo off the UI thread, keeping the result in the shared bitmap
	 * field and setting it on img in onPostExecute.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                bitmap = BitmapFactory.decodeStream((InputStream)new URL(args[0]).getContent());

            } catch (Exception e) {
            	helper.logger("XL: Exception: " + e.toString());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap image) {
            // A null result is only logged, which leaves the view without a logo.
            if(image != null){
                img.setImageBitmap(image);
            }else{
            	helper.logger("XL: Error Loading Image");
            }
        }
    }
}
