/*
 * Runs a phone-number billing purchase as a chain of web calls and dialogs. TuneDCBPay stores the
 * purchase and app credentials and fetches the app name. AppName then calls TuneDCBPayProceed,
 * which uses the SIM's IMSI and saved preferences to open either the registration form or the PIN
 * form, and a correct PIN leads to the charge. Each HTTP call runs in an AsyncTask subclass that
 * shows a progress dialog, fetches through getRequest off the UI thread, and passes the text reply
 * to the next step in onPostExecute. Steps share state through the instance fields and one private
 * SharedPreferences file (keys registered, imsi, msisdn).
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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

public class TuneDCB extends Activity {

	/**
	 * Used for dialogs, preferences and system services. DoCharging casts it to AseandcbResult, so
	 * the context passed in must implement that interface. CheckSim also overwrites it with its
	 * own argument.
	 */
	private Context CONTEXT;
	/**
	 * Matched as a string against the fixed price list for display, and sent unchanged as the
	 * amount parameter of the charging URL.
	 */
	private String AMOUNT;
	private String ITEM;
	private String APP_ID;
	private String APP_SECRET;
	private String USER_IC;
	private String USER_MSISDN;
	private String USER_NAME;
	/**
	 * Both set by ProcessDoCharging from the charging reply and read right after by
	 * CallWebPageTask2 to report the result.
	 */
	private String CHARGING_STATUS_CODE;
	private String REFERENCE_CODE;
	private String CHECK_REGISTERED_USER_STATUS;
	private String CHECK_USER_PIN;
	/**
	 * Either "request" (first PIN send, no popup) or "reset" (user-asked resend, popup on the
	 * outcome); CallWebPageTask1 reads it when the reply arrives.
	 */
	private String VERIFICATION_TAG;
	private String VERIFICATION_STATUS;
	private String RESULT;
	private String APP_NAME;
	/**
	 * Third comma field of the notification reply. It stays null until that reply arrives, which
	 * is why the confirm handler checks it for null before comparing.
	 */
	private String PIN;
	private String IMSI;
	/**
	 * Receives every log line from each step and task.
	 */
	AdcbHelper helper;
	Bitmap bitmap;
	/**
	 * Image view of the most recently built dialog. LoadImage writes to whatever this points to
	 * when its download ends, not to the view that existed when the load started.
	 */
	ImageView img;
	
	/**
	 * Sets only the context and helper; AMOUNT, ITEM, APP_ID and APP_SECRET stay null until
	 * TuneDCBPay is called.
	 */
	public TuneDCB(Context context, AdcbHelper helperobj)
	{	
		this.CONTEXT = context;
		this.helper = helperobj;
	}
	
	/**
	 * Entry point of a purchase. It stores the inputs and starts the app-name lookup; every later
	 * step runs from async callbacks, so this returns before any dialog appears.
	 */
	public void TuneDCBPay(Context context, String amount, String item, String id, String secret, AdcbHelper helperobj)
	{
		this.CONTEXT = context;
		this.AMOUNT = amount;
		this.ITEM = item;
		this.APP_ID = id;
		this.APP_SECRET = secret;
		this.helper = helperobj;
		
		GetAppName();
		
	}
	
	/**
	 * Builds the info URL from the URL-encoded app id and secret, then runs it on CallWebPageTas,
	 * whose onPostExecute hands the reply to AppName.
	 */
	public void GetAppName()
	{
		CallWebPageTas CWPTT = new CallWebPageTas();
		CWPTT.applicationContext = CONTEXT;
		String URL = null;
		try {
			// The base address comes from a system property when set, otherwise from the default
			// given here; the same pattern is used by every request in this class.
			URL = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/Game/API/TuneDCB/GetInfo.aspx?appsid="+
					URLEncoder.encode(APP_ID, "UTF-8") +
					"&appssecret=" +
					URLEncoder.encode(APP_SECRET, "UTF-8");	
		
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			e.printStackTrace();
			this.helper.logger("TuneDCB: Exception: "+e.toString());
		}
	
		CWPTT.execute(URL);
		
	}
	
	/**
	 * Checks run in order. "Failed Connect" is getRequest's fallback text when the request throws,
	 * and "Error" is request's text when reading the body fails; the "Error" test also matches any
	 * reply containing that word. Otherwise the reply is read as semicolon-separated fields:
	 * "OK;Space Run\n" gives APP_NAME "Space Run", and fields after the second are ignored.
	 */
	public void AppName(String Returned)
	{
		// Split up front but only used in the final else branch.
		String[] separated = Returned.split(";");
		
		if (Returned.contains("Failed Connect"))
		{
			popup("Error!", Returned);
		}
		else if (Returned.contains("Error"))
		{
			popup("Error!", Returned);
		}
		else if (Returned.contains("Game not Exist"))
		{
			popup("Service Unavailable", "Invalid ForestID and ForestKey");
		}
		else
		{
		// Only index 1 is kept. With a one-field reply APP_NAME keeps its earlier value (null on a
		// first purchase) and the flow still continues.
		for (int i = 0; i < separated.length; i++)
			{
			    if(i == 0) 
			    { //skip the 0 one
			        continue;
			    }
			    else if (i==1)
			    { //get the 1 one
			        APP_NAME = separated[i].trim();
			    }
			}
		TuneDCBPayProceed();
		}
		
	}
	
	/**
	 * Chooses the next dialog. The stored values default to "0", so a first run with a valid SIM
	 * always goes to RegisterUser. If "registered" holds anything other than "0" or "1", no branch
	 * runs and the flow stops silently.
	 */
	public void TuneDCBPayProceed()
	{
		SharedPreferences preferences = CONTEXT.getSharedPreferences("TunetalkData", Context.MODE_PRIVATE);

        final String registered = preferences.getString("registered", "0");
        String preferedimsi = preferences.getString("imsi", "0");
        // CheckSim only returns "0", "1" or "2", so one of the three branches below always runs.
        String check_sim = CheckSim(CONTEXT);
		
		
		//if user has a TuneTalk imsi
		if (check_sim.equals("1"))
		{
			//check imsi match or not
			if(preferedimsi.equals(getIMSI(CONTEXT)))
			{	
				if (registered.equals("0"))
				{
					helper.logger("TuneDCB: User needs to register");
					//do register and verification process
					RegisterUser();
					
				}
				
				else if (registered.equals("1"))
				{
					helper.logger("TuneDCB: Registered User");
					//do pin checking process
					CheckPin();
				}
				
			}
		
			else
			{
				//different imsi
				helper.logger("TuneDCB: User needs to register");
				//from beginning
				RegisterUser();
			}
		}
		else if (check_sim.equals("0"))
		{
			helper.logger("TuneDCB: TuneTalk not available");
			popup("Service not Available", "This service is for TuneTalk user only.");
		}
		else if (check_sim.equals("2"))
		{
			helper.logger("TuneDCB: No SIM detected");
			popup("No SIM detected", "Please insert SIM Card.");
		}
		
	}
	
	/**
	 * getSubscriberId can return null when no SIM is present or the IMSI is unavailable; CheckSim
	 * treats null as the no-SIM case.
	 */
	public String getIMSI(Context context) {
		
		TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));	 
		String imsi = telephonyManager.getSubscriberId();
		
		return imsi;
	}
	
	/**
	 * Returns "1" when the IMSI parses to a number inside the fixed inclusive range below, "0"
	 * when it is outside, and "2" when it is null or empty. For example 502195512345678 gives "1"
	 * and 502195600000000 gives "0". It also stores the IMSI in the field and replaces CONTEXT.
	 */
	public String CheckSim(Context context)
	{
		String check="0";
		CONTEXT = context;
		IMSI = getIMSI(CONTEXT);
		
		if (IMSI != null && !IMSI.equals(null) && !IMSI.equals(""))
		{
			if (Long.parseLong(IMSI) >= 502195500000000L && Long.parseLong(IMSI) <= 502195599999999L) 
			{
				//This is TuneTalk IMSI
				check = "1";
			}
			else 
			{	
				check = "0";
			}
		}
		else
		{
			check = "2";
		}
		
		try
		{
			helper.logger("TuneDCB: Check IMSI Result: "+check);
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			helper.logger("TuneDCB: Exception: "+e.toString());
		}
		
		return check;
	}
	
	/**
	 * Shows the registration form built by DialogLayout. The user enters number, IC and name; the
	 * confirm handler stores them and starts CheckRegisteredUser.
	 */
	public void RegisterUser()
	{
		//show register user form sms
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		
		//removing title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(DialogLayout());
		
		WindowManager wm = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		// Portrait wraps the content; in either landscape rotation the width is two thirds of the
		// screen, so 1920 px wide gives 1280. ROTATION_180 matches neither branch and keeps the
		// theme's default size.
		int rotation = wm.getDefaultDisplay().getRotation();
		
		if (rotation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(); 

			Window window = dialog.getWindow();

			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(layoutParams);
		}
		else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(); 

			Window window = dialog.getWindow();

			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = CONTEXT.getResources().getDisplayMetrics().widthPixels*2/3;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(layoutParams);
		}	
		
		
		// These ids are the ones DialogLayout assigns; changing an id there without changing it
		// here makes findViewById return null.
		img = (ImageView) dialog.findViewById(7);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		// The logo loads in the background and appears once LoadImage finishes; the dialog is
		// usable before then.
		new LoadImage().execute(System.getProperty("aseandcb.url.cdn.example", "http://cdn.example") + "/wp-content/uploads/2015/07/tunedcblogo.png");

		
		TextView Price = (TextView) dialog.findViewById(2);
		TextView Name = (TextView) dialog.findViewById(1);
		TextView Tip = (TextView) dialog.findViewById(3);
		TextView Resend = (TextView) dialog.findViewById(33);
		LinearLayout Confirm = (LinearLayout) dialog.findViewById(8);
		final EditText MSISDN = (EditText) dialog.findViewById(4);
		final EditText IC = (EditText) dialog.findViewById(5);
		final EditText NAME = (EditText) dialog.findViewById(6);
		// In this form the tip view is hidden and the resend view is used as the instruction
		// label, with no click listener.
		Tip.setVisibility(View.GONE);
		Resend.setText("Please Input Your Details Below");
		
		//amount is given in sen, display it in ringgit
		if(AMOUNT.equals("10"))
		{
			Price.setText("RM 0.10");
		}
		else if(AMOUNT.equals("20"))
		{
			Price.setText("RM 0.20");
		}
		else if(AMOUNT.equals("30"))
		{
			Price.setText("RM 0.30");
		}
		else if(AMOUNT.equals("40"))
		{
			Price.setText("RM 0.40");
		}
		else if(AMOUNT.equals("50"))
		{
			Price.setText("RM 0.50");
		}
		else if(AMOUNT.equals("60"))
		{
			Price.setText("RM 0.60");
		}
		else if(AMOUNT.equals("70"))
		{
			Price.setText("RM 0.70");
		}
		else if(AMOUNT.equals("80"))
		{
			Price.setText("RM 0.80");
		}
		else if(AMOUNT.equals("90"))
		{
			Price.setText("RM 0.90");
		}
		else if(AMOUNT.equals("100"))
		{
			Price.setText("RM 1.00");
		}
		else if(AMOUNT.equals("150"))
		{
			Price.setText("RM 1.50");
		}
		else if(AMOUNT.equals("200"))
		{
			Price.setText("RM 2.00");
		}
		else if(AMOUNT.equals("250"))
		{
			Price.setText("RM 2.50");
		}
		else if(AMOUNT.equals("300"))
		{
			Price.setText("RM 3.00");
		}
		else if(AMOUNT.equals("350"))
		{
			Price.setText("RM 3.50");
		}
		else if(AMOUNT.equals("400"))
		{
			Price.setText("RM 4.00");
		}
		else if(AMOUNT.equals("450"))
		{
			Price.setText("RM 4.50");
		}
		else if(AMOUNT.equals("500"))
		{
			Price.setText("RM 5.00");
		}
		else if(AMOUNT.equals("550"))
		{
			Price.setText("RM 5.50");
		}
		else if(AMOUNT.equals("600"))
		{
			Price.setText("RM 6.00");
		}
		else if(AMOUNT.equals("650"))
		{
			Price.setText("RM 6.50");
		}
		else if(AMOUNT.equals("700"))
		{
			Price.setText("RM 7.00");
		}
		else if(AMOUNT.equals("750"))
		{
			Price.setText("RM 7.50");
		}
		else if(AMOUNT.equals("800"))
		{
			Price.setText("RM 8.00");
		}
		else if(AMOUNT.equals("850"))
		{
			Price.setText("RM 8.50");
		}
		else if(AMOUNT.equals("900"))
		{
			Price.setText("RM 9.00");
		}
		else if(AMOUNT.equals("950"))
		{
			Price.setText("RM 9.50");
		}
		else if(AMOUNT.equals("1000"))
		{
			Price.setText("RM 10.00");
		}
		else if(AMOUNT.equals("1500"))
		{
			Price.setText("RM 15.00");
		}
		else if(AMOUNT.equals("2000"))
		{
			Price.setText("RM 20.00");
		}
		else if(AMOUNT.equals("3000"))
		{
			Price.setText("RM 30.00");
		}
		else if(AMOUNT.equals("4000"))
		{
			Price.setText("RM 40.00");
		}
		else if(AMOUNT.equals("5000"))
		{
			Price.setText("RM 50.00");
		}
		
		// If the app-name reply had no second field, APP_NAME is null and string concatenation
		// shows the word null in the parentheses.
		Name.setText(ITEM+" ("+APP_NAME+")    ");
		
		Confirm.setOnClickListener(new OnClickListener(){
	
			@Override
			public void onClick(View v) 
			{
				
				// All three fields must be non-empty; whitespace-only text counts as filled. While
				// any is empty the dialog stays open with a toast.
				if (!MSISDN.getText().toString().equals("") && !IC.getText().toString().equals("") && !NAME.getText().toString().equals(""))
				{
					USER_IC = IC.getText().toString();
					USER_MSISDN = MSISDN.getText().toString();
					USER_NAME = NAME.getText().toString();
					
					dialog.dismiss();
					//do check registered user
					CheckRegisteredUser();
				}
				else
				{
					Toast.makeText(CONTEXT, "Please fill all the form", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		
		// Closing with back or outside tap ends the flow with no callback, since nothing listens
		// for cancel.
		dialog.setCancelable(true);
		
		dialog.show(); 
	
	}
	
	/**
	 * Sends the typed number, name and IC to the validation endpoint; CallWebPageTask passes the
	 * reply to ProcessCheckRegisteredUser.
	 */
	public void CheckRegisteredUser()
	{
		
		CallWebPageTask CWPT = new CallWebPageTask();
		CWPT.applicationContext = CONTEXT;
		String URL = null;
		try {
			URL = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/TuneDCBAPI/TuneDCB/ValidateMSISDN.aspx?msisdn="
					+ URLEncoder.encode(USER_MSISDN, "UTF-8") + "&fullname="
					+ URLEncoder.encode(USER_NAME, "UTF-8") + "&icnumber="
					+ URLEncoder.encode(USER_IC, "UTF-8");	
		} 
		catch (UnsupportedEncodingException e) 
		{
			helper.logger("TuneDCB: Exception: "+e.toString());
			e.printStackTrace();
		}
		 
		CWPT.execute(URL);
		
	}
	
	/**
	 * The reply is trimmed because request appends a newline after every line. Only "valid" (any
	 * case) proceeds; every other reply, including the connection-failure text, shows the same
	 * error popup and stops.
	 */
	public void ProcessCheckRegisteredUser(String Returned)
	{
		
		if(Returned.trim().equalsIgnoreCase("valid"))
		{
			//valid => save registration to shared preference and proceed to pin check
			helper.logger("TuneDCB: Valid Registered User");
			// Saving registered, msisdn and the current IMSI lets the next purchase on the same
			// SIM skip straight to CheckPin. The saved msisdn is what SendVerificationCode and
			// DoCharging read afterwards.
			SharedPreferences pref = CONTEXT.getSharedPreferences("TunetalkData", Context.MODE_PRIVATE);
	        Editor ditor = pref.edit();
	        ditor.putString("registered", "1");
	        ditor.putString("msisdn", USER_MSISDN);
	        ditor.putString("imsi", getIMSI(CONTEXT));
	        ditor.commit();
			CheckPin();
			
		}
		else if (Returned.trim().equalsIgnoreCase("invalid"))
		{
			helper.logger("TuneDCB: Invalid User");	
			popup("Error", "Sorry, you are not a valid user. Please try again.");
		
		}
		else
		{
			helper.logger("TuneDCB: Invalid User");	
			popup("Error", "Sorry, you are not a valid user. Please try again.");
			
		}
				
	}
	
	/**
	 * Shows the PIN form, reusing the registration layout: number and IC fields are hidden and the
	 * name field becomes the PIN input. A PIN is requested as soon as the form is built.
	 */
	public void CheckPin()
	{
		//show check pin form
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		
		//removing title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(DialogLayout());
		
		WindowManager wm = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		int rotation = wm.getDefaultDisplay().getRotation();
		
		if (rotation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(); 

			Window window = dialog.getWindow();

			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(layoutParams);
		}
		else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(); 

			Window window = dialog.getWindow();

			layoutParams.copyFrom(window.getAttributes());
			layoutParams.width = CONTEXT.getResources().getDisplayMetrics().widthPixels*2/3;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(layoutParams);
		}
		
		
		img = (ImageView) dialog.findViewById(7);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		new LoadImage().execute(System.getProperty("aseandcb.url.cdn.example", "http://cdn.example") + "/wp-content/uploads/2015/07/tunedcblogo.png");

		
		TextView Price = (TextView) dialog.findViewById(2);
		TextView Name = (TextView) dialog.findViewById(1);
		LinearLayout Confirm = (LinearLayout) dialog.findViewById(8);
		EditText MSISDN = (EditText) dialog.findViewById(4);
		EditText IC = (EditText) dialog.findViewById(5);
		final EditText NAME = (EditText) dialog.findViewById(6);

		TextView Tip = (TextView) dialog.findViewById(3);
		TextView Resend = (TextView) dialog.findViewById(33);
		Tip.setText("Please input your PIN below");
		Resend.setText("Resend PIN?");
		Resend.setTextColor(Color.parseColor("#3F51B5"));
		Resend.setTypeface(null, Typeface.ITALIC);
		
		// The reply to this request fills PIN; with tag "request" no popup is shown either way, so
		// a failed send shows nothing.
		SendVerificationCode("request");
		
		//resend pin
		Resend.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Asks before resending. Yes sends with tag "reset", which replaces PIN with the
				// value from the new reply and shows a popup; No just closes the alert.
				new AlertDialog.Builder(CONTEXT)
				.setTitle("Resend PIN?")
				.setMessage("Are you sure want to resend PIN?")
		    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int which) 
		    	    { 
		    	    	SendVerificationCode("reset");
		    	    	
		    	    }
		    	 })
		    	.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int which) 
		    	    { 
		    	    	//do nothing just dismiss
		    	  
		    	    }
		    	 })
		    	.show();
				
			}
			
		});

		// Field id 6 keeps its name but now takes the PIN, so the confirm handler reads NAME for
		// the entered PIN.
		MSISDN.setVisibility(View.GONE);
		IC.setVisibility(View.GONE);
		NAME.setHint("PIN");
		
		//amount is given in sen, display it in ringgit
		if(AMOUNT.equals("10"))
		{
			Price.setText("RM 0.10");
		}
		else if(AMOUNT.equals("20"))
		{
			Price.setText("RM 0.20");
		}
		else if(AMOUNT.equals("30"))
		{
			Price.setText("RM 0.30");
		}
		else if(AMOUNT.equals("40"))
		{
			Price.setText("RM 0.40");
		}
		else if(AMOUNT.equals("50"))
		{
			Price.setText("RM 0.50");
		}
		else if(AMOUNT.equals("60"))
		{
			Price.setText("RM 0.60");
		}
		else if(AMOUNT.equals("70"))
		{
			Price.setText("RM 0.70");
		}
		else if(AMOUNT.equals("80"))
		{
			Price.setText("RM 0.80");
		}
		else if(AMOUNT.equals("90"))
		{
			Price.setText("RM 0.90");
		}
		else if(AMOUNT.equals("100"))
		{
			Price.setText("RM 1.00");
		}
		else if(AMOUNT.equals("150"))
		{
			Price.setText("RM 1.50");
		}
		else if(AMOUNT.equals("200"))
		{
			Price.setText("RM 2.00");
		}
		else if(AMOUNT.equals("250"))
		{
			Price.setText("RM 2.50");
		}
		else if(AMOUNT.equals("300"))
		{
			Price.setText("RM 3.00");
		}
		else if(AMOUNT.equals("350"))
		{
			Price.setText("RM 3.50");
		}
		else if(AMOUNT.equals("400"))
		{
			Price.setText("RM 4.00");
		}
		else if(AMOUNT.equals("450"))
		{
			Price.setText("RM 4.50");
		}
		else if(AMOUNT.equals("500"))
		{
			Price.setText("RM 5.00");
		}
		else if(AMOUNT.equals("550"))
		{
			Price.setText("RM 5.50");
		}
		else if(AMOUNT.equals("600"))
		{
			Price.setText("RM 6.00");
		}
		else if(AMOUNT.equals("650"))
		{
			Price.setText("RM 6.50");
		}
		else if(AMOUNT.equals("700"))
		{
			Price.setText("RM 7.00");
		}
		else if(AMOUNT.equals("750"))
		{
			Price.setText("RM 7.50");
		}
		else if(AMOUNT.equals("800"))
		{
			Price.setText("RM 8.00");
		}
		else if(AMOUNT.equals("850"))
		{
			Price.setText("RM 8.50");
		}
		else if(AMOUNT.equals("900"))
		{
			Price.setText("RM 9.00");
		}
		else if(AMOUNT.equals("950"))
		{
			Price.setText("RM 9.50");
		}
		else if(AMOUNT.equals("1000"))
		{
			Price.setText("RM 10.00");
		}
		else if(AMOUNT.equals("1500"))
		{
			Price.setText("RM 15.00");
		}
		else if(AMOUNT.equals("2000"))
		{
			Price.setText("RM 20.00");
		}
		else if(AMOUNT.equals("3000"))
		{
			Price.setText("RM 30.00");
		}
		else if(AMOUNT.equals("4000"))
		{
			Price.setText("RM 40.00");
		}
		else if(AMOUNT.equals("5000"))
		{
			Price.setText("RM 50.00");
		}
		
		Name.setText(ITEM+" ("+APP_NAME+")    ");
		
		Confirm.setOnClickListener(new OnClickListener(){
	
			@Override
			public void onClick(View v) 
			{
				
				// An empty entry keeps the form open. Any other entry dismisses the form first, so
				// a mismatch ends the flow at the popup and the purchase has to be started again.
				if(NAME.getText().toString().equals(""))
				{
					//empty pin
					helper.logger("TuneDCB: Empty PIN");	
					Toast.makeText(CONTEXT, "Please input the PIN", Toast.LENGTH_SHORT).show();
				}
				else
				{
					dialog.dismiss();
					//do pin checking
					if (PIN != null && PIN.equals(NAME.getText().toString()))
					{
						DoCharging();
					}
					else
					{
						helper.logger("TuneDCB: PIN Mismatch");	
						popup("Error", " Sorry, PIN Not Match. Please try again.");
					}
				}
				
			}
			
		});
		
		dialog.setCancelable(true);
		
		dialog.show(); 
		
	}
		
	/**
	 * Reads the number from preferences, falling back to USER_MSISDN when none is saved, then runs
	 * CallWebPageTask1. The tag is stored first so the reply handler knows which case it is.
	 */
	public void SendVerificationCode(String Tag)
	{
		VERIFICATION_TAG = Tag;
		String msisdn = CONTEXT.getSharedPreferences("TunetalkData", Context.MODE_PRIVATE).getString("msisdn", USER_MSISDN);
		
		CallWebPageTask1 CWPT = new CallWebPageTask1();
		CWPT.applicationContext = CONTEXT;
		String URL = null;
		try {
			URL = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/TuneDCBAPI/TuneDCB/Notification.aspx?username=YOUR_USERNAME&password=YOUR_PASSWORD&msisdn="+
					URLEncoder.encode(msisdn, "UTF-8");	
				
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("TuneDCB: Exception: "+e.toString());
		}
	
		CWPT.execute(URL);

	}
	
	
	/**
	 * Maps a text reply: "valid" charges, "invalid", "expired" and "notdeliver" show their popups,
	 * and any other text does nothing.
	 */
	public void ProcessCheckPINUser(String Returned)
	{
		
		if(Returned.trim().equalsIgnoreCase("valid"))
		{
			//valid => proceed charging
			DoCharging();
		}
		else if (Returned.trim().equalsIgnoreCase("invalid"))
		{
			helper.logger("TuneDCB: PIN Mismatch");	
			popup("Error", " Sorry, PIN Not Match. Please try again.");
			
		}
		else if (Returned.trim().equalsIgnoreCase("expired"))
		{
			helper.logger("TuneDCB: Expired PIN");	
			popup("Error", " Sorry, PIN is expired. Please try again.");
		}
		else if (Returned.trim().equalsIgnoreCase("notdeliver"))
		{
			helper.logger("TuneDCB: PIN was not delivered");	
			popup("Error", " Sorry, PIN could Not deliver. Please try again.");
		}
				
	}
	
	/**
	 * Builds the charging request from the app credentials, the saved number and AMOUNT. The cast
	 * requires CONTEXT to implement AseandcbResult; otherwise it throws ClassCastException before
	 * any request is made.
	 */
	public void DoCharging()
	{
		String msisdn = CONTEXT.getSharedPreferences("TunetalkData", Context.MODE_PRIVATE).getString("msisdn", USER_MSISDN);
		
		//async charging
		AseandcbResult tuneResult = (AseandcbResult)CONTEXT;
		CallWebPageTask2 CWPT2 = new CallWebPageTask2(tuneResult);
		CWPT2.applicationContext = CONTEXT;
		String URL = null;
		try {
			URL = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/TuneDCBAPI/TuneDCB/Payment.aspx?forestid="+
					URLEncoder.encode(APP_ID, "UTF-8")+"&forestkey="+
					URLEncoder.encode(APP_SECRET, "UTF-8")+"&msisdn="+
					URLEncoder.encode(msisdn, "UTF-8")+"&amount="+
					URLEncoder.encode(AMOUNT, "UTF-8")+
					"&username=YOUR_USERNAME&password=YOUR_PASSWORD&description=charged";		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			helper.logger("TuneDCB: Exception: "+e.toString());
		}
	
		CWPT2.execute(URL);
		
	}

	/**
	 * Splits the reply on commas: field one (trimmed) becomes the status code and field two the
	 * reference, kept as received. For "100,REF42\n" the status is "100" and the reference
	 * "REF42\n" with its newline. A reply with no comma, such as the connection-failure text, sets
	 * only the status and leaves REFERENCE_CODE at its earlier value.
	 */
	public void ProcessDoCharging(String Returned)
	{
		String[] separated = Returned.split(",");
		
		for (int i = 0; i < separated.length; i++)
		{
			    if(i == 0) 
			    { //first field is the status code
			    	CHARGING_STATUS_CODE = separated[i].trim();
			    }
			    else if (i==1)
			    { //second field is the reference code
			    	REFERENCE_CODE = separated[i];
			    }
		}

	}
		
	/**
	 * Builds the shared dialog in code. The numeric ids set here (1 name, 2 price, 3 tip, 33
	 * resend, 4 number, 5 IC, 6 name or PIN, 7 image, 8 confirm) are what RegisterUser and
	 * CheckPin look up. Top to bottom: a row with title and price, tip, resend line, three inputs,
	 * then a row with logo and confirm button.
	 */
	public LinearLayout DialogLayout()
	{
		
		//app name
		TextView TextName = new TextView(CONTEXT);
		TextName.setId( 1 );
		// set width, height on view
		LayoutParams TextNameParams = new LayoutParams( 
		        			LayoutParams.MATCH_PARENT, 
		        			LayoutParams.WRAP_CONTENT );
		TextName.setLayoutParams( TextNameParams );
		TextName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		TextName.setText("Apps Name");
		TextName.setTextColor(Color.BLACK);	
		
		//amount container
		LinearLayout AmountContainer = new LinearLayout(CONTEXT);
		AmountContainer.setOrientation(LinearLayout.VERTICAL);
		LayoutParams AmountContainer_p = new LayoutParams(
							LayoutParams.WRAP_CONTENT, 
							LayoutParams.WRAP_CONTENT, 
							1.0f );
		// Margins throughout are raw pixels, not dp, so spacing looks smaller on denser screens.
		AmountContainer_p.setMargins(30, 20, 0, 0);
		AmountContainer.setLayoutParams(AmountContainer_p);
		AmountContainer.addView(TextName);

				
		//amount
		TextView TextAmount = new TextView(CONTEXT);
		TextAmount.setId( 2 );
		LayoutParams TextAmountParams = new LayoutParams( 
		        			LayoutParams.WRAP_CONTENT, 
		        			LayoutParams.MATCH_PARENT );
		TextAmountParams.setMargins(5,20, 30, 0);
		TextAmount.setLayoutParams( TextAmountParams );
		TextAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		TextAmount.setText("RM 2");
		TextAmount.setTextColor(Color.parseColor("#47ae33"));	
		
		//layout hold amount and items
		LinearLayout LinearLayoutHold = new LinearLayout(CONTEXT);
		LinearLayoutHold.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams LinearLayoutHoldParams = new LayoutParams( 
											LayoutParams.MATCH_PARENT, 
											LayoutParams.WRAP_CONTENT );
		LinearLayoutHoldParams.setMargins(0,0,0,10);
		LinearLayoutHold.setLayoutParams(LinearLayoutHoldParams);
		LinearLayoutHold.addView(AmountContainer);	
		LinearLayoutHold.addView(TextAmount);
		
		//tip
		TextView TextTip = new TextView(CONTEXT);
		TextTip.setId( 3 );
		// set width, height on view
		LayoutParams TextTipParams = new LayoutParams( 
		        			LayoutParams.MATCH_PARENT, 
		        			LayoutParams.WRAP_CONTENT );
		TextTipParams.setMargins(30, 0, 0, 10);
		TextTip.setLayoutParams( TextTipParams );
		TextTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		TextTip.setText("Please Input Your Details Below");
		TextTip.setTextColor(Color.GRAY);
		
		//resend
		TextView TextResend = new TextView(CONTEXT);
		TextResend.setId( 33 );
		// set width, height on view
		LayoutParams TextResendParams = new LayoutParams( 
		        			LayoutParams.MATCH_PARENT, 
		        			LayoutParams.WRAP_CONTENT );
		TextResendParams.setMargins(30, 0, 0, 70);
		TextResend.setLayoutParams( TextResendParams );
		TextResend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		TextResend.setText("Resend PIN?");
		TextResend.setTextColor(Color.GRAY);
		
		//msisdn
		EditText EditTextMSISDN = new EditText(CONTEXT);
		EditTextMSISDN.setId( 4 );
		// set width, height on view
		LayoutParams EditTextMSISDN_p = new LayoutParams( 
		        			LayoutParams.MATCH_PARENT, 
		        			LayoutParams.WRAP_CONTENT );
		EditTextMSISDN_p.setMargins(30, 0, 30, 10);
		EditTextMSISDN.setLayoutParams( EditTextMSISDN_p );
		EditTextMSISDN.setHint("60xxx");
		EditTextMSISDN.setGravity(Gravity.CENTER);
		
		//ic
		EditText EditTextIC = new EditText(CONTEXT);
		EditTextIC.setId( 5 );
		// shares the msisdn field's layout params
		EditTextIC.setLayoutParams( EditTextMSISDN_p );
		EditTextIC.setHint("IC / Passport");
		EditTextIC.setGravity(Gravity.CENTER);
		
		//name
		EditText EditTextName = new EditText(CONTEXT);
		EditTextName.setId( 6 );
		// set width, height on view
		LayoutParams EditTextName_p = new LayoutParams( 
		        	LayoutParams.MATCH_PARENT, 
		        	LayoutParams.WRAP_CONTENT );
		EditTextName_p.setMargins(30, 0, 30, 30);
		EditTextName.setLayoutParams( EditTextName_p );
		EditTextName.setHint("Registered Name");
		EditTextName.setGravity(Gravity.CENTER);
		
		//imageview
		ImageView ImageGame = new ImageView(CONTEXT);
		ImageGame.setId( 7 );
		
		// set width, height on view in dp
		Resources r = CONTEXT.getResources();
		// Converts dp to pixels, rounding to nearest: at density 2.0, 63 dp gives 126 px and 20 dp
		// gives 40 px; at density 1.5, 94.5 + 0.5 becomes 95 px.
		float px = 63 * (r.getDisplayMetrics().density);
		float px2 = 20 * (r.getDisplayMetrics().density);
		LayoutParams ImageGameParams = new LayoutParams(
									(int)(px + 0.5f), 
									(int)(px2 + 0.5f),
									1.0f
									);
		ImageGameParams.setMargins(30, 0, 0, 0);
		ImageGame.setLayoutParams( ImageGameParams );
		
		TextView TextConfirm = new TextView(CONTEXT);
		// set width, height on view
		LayoutParams TextConfirm_p = new LayoutParams( 
		        					LayoutParams.WRAP_CONTENT, 
		        					LayoutParams.WRAP_CONTENT,
		        					1.0f);
		TextConfirm_p.setMargins(0,10, 0, 10);
		TextConfirm.setLayoutParams( TextConfirm_p );
		TextConfirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		TextConfirm.setText("CONTINUE");
		TextConfirm.setTextColor(Color.WHITE);
		
		
		// The clickable confirm target is this container (id 8), not the text inside it; the
		// callers attach the listener here.
		LinearLayout LinearLayout_Confirm = new LinearLayout(CONTEXT);
		LinearLayout_Confirm.setId(8);
		LinearLayout_Confirm.setOrientation(LinearLayout.VERTICAL);
		LinearLayout_Confirm.setBackgroundColor(Color.parseColor("#47ae33"));
		LayoutParams LinearLayout_Confirm_p = new LayoutParams(
							LayoutParams.WRAP_CONTENT, 
							LayoutParams.WRAP_CONTENT,
							1.0f);
		LinearLayout_Confirm_p.setMargins(5, 0, 30, 0);
		LinearLayout_Confirm.setLayoutParams(LinearLayout_Confirm_p);
		LinearLayout_Confirm.setGravity(Gravity.CENTER);
		LinearLayout_Confirm.addView(TextConfirm);
		
		// image view layout
		LinearLayout LinearLayoutImage1 = new LinearLayout(CONTEXT);
		LinearLayoutImage1.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams LinearLayoutParams1 = new LayoutParams(
												LayoutParams.MATCH_PARENT, 
												LayoutParams.WRAP_CONTENT);	
		LinearLayoutParams1.setMargins(0, 0, 0, 30);
		LinearLayoutImage1.setLayoutParams(LinearLayoutParams1);	
		LinearLayoutImage1.setGravity(Gravity.CENTER);
		LinearLayoutImage1.addView(ImageGame);	
		LinearLayoutImage1.addView(LinearLayout_Confirm);
		
		LinearLayout LinearLayoutDialogLayout = new LinearLayout(CONTEXT);
		LinearLayoutDialogLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams DialogLayoutParams = new LayoutParams(
											LayoutParams.WRAP_CONTENT, 
				        					LayoutParams.WRAP_CONTENT );
		LinearLayoutDialogLayout.setLayoutParams(DialogLayoutParams);
		LinearLayoutDialogLayout.addView(LinearLayoutHold);	
		LinearLayoutDialogLayout.addView(TextTip);
		LinearLayoutDialogLayout.addView(TextResend);
		LinearLayoutDialogLayout.addView(EditTextMSISDN);
		LinearLayoutDialogLayout.addView(EditTextIC);
		LinearLayoutDialogLayout.addView(EditTextName);
		LinearLayoutDialogLayout.addView(LinearLayoutImage1);
		
		return LinearLayoutDialogLayout;

	}
	
	/**
	 * Blocking GET that returns the response body. It must run off the main thread, which is why
	 * each caller uses doInBackground. Any exception is swallowed and the fallback text is
	 * returned, which AppName detects through "Failed Connect".
	 */
	public String getRequest(String url) {
		String result = "Failed Connect to server!";
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse response = httpclient.execute(httpget);
			result = request(response);
		} catch (Exception e) {
		}
		
		return result;
	
		
	}
	
	/**
	 * Reads the whole body line by line, appending a newline after each, so a one-line body
	 * "valid" comes back as "valid\n". Any read failure returns "Error" instead of a partial body.
	 */
	public static String request(HttpResponse response){
		String result = "";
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
	
	 /**
	  * Registration check task. applicationContext must be set before execute, since onPreExecute
	  * needs it to show the progress dialog.
	  */
	 private class CallWebPageTask extends AsyncTask<String, Void, String> {

	        protected Context applicationContext;
	        private ProgressDialog dialog;

	        @Override
	        protected void onPreExecute() 
	        {
	        	dialog = ProgressDialog.show(applicationContext, "Initializing",
	       		      "Please Wait...", true);
	            helper.logger("TuneDCB: Check Registered User Initialized");	
	            
	        }

	        @Override
	        protected String doInBackground(String... urls) 
	        {
	            return getRequest(urls[0]);
	            
	        }

	        @Override
	        protected void onPostExecute(String response) 
	        {
	            dialog.cancel();
		       	helper.logger("TuneDCB: Check Registered User Completed: "+response);
		       	// Runs on the UI thread after the spinner is closed, so the next dialog or popup
		       	// appears on its own.
		       	ProcessCheckRegisteredUser(response);
	        	        	
	        }
	        
	 }
	 
	 /**
	  * PIN request task. Its reply is read as comma-separated fields: status, an ignored field,
	  * then the PIN.
	  */
	 private class CallWebPageTask1 extends AsyncTask<String, Void, String> {

	        protected Context applicationContext;
	        private ProgressDialog dialog;

	        @Override
	        protected void onPreExecute() 
	        {
	        	dialog = ProgressDialog.show(applicationContext, "Initializing",
	       		      "Please Wait...", true);
	        	helper.logger("TuneDCB: Check Verification Code Intiialized");	
	            
	        }

	        @Override
	        protected String doInBackground(String... urls) 
	        {
	            return getRequest(urls[0]);
	            
	        }

	        @Override
	        protected void onPostExecute(String response) 
	        {
		       	helper.logger("TuneDCB: Check Verification Code Completed: "+response);
	            dialog.cancel();
		     
		       	// For "ok,123,4567\n" the status becomes "ok" and PIN "4567". With fewer than
		       	// three fields PIN keeps its earlier value.
		       	String[] separated = response.split(",");
				
				for (int i = 0; i < separated.length; i++)
					{
					    if(i == 0) 
					    { //first field is the status
					    	VERIFICATION_STATUS = separated[i].trim();
					    }
					    else if (i==1)
					    { //second field is skipped
					    	
					    }
					    else if (i==2)
					    { //third field is the pin
					    	PIN = separated[i].trim();
					    }
					}
			      
			       // Only a resend shows a popup; the first send from CheckPin stays silent
			       // whatever the status.
			       if (VERIFICATION_TAG.equals("reset"))
			       {
			    	   if(VERIFICATION_STATUS.equalsIgnoreCase("ok"))
				       {
					       	helper.logger("TuneDCB: PIN Sent Successfully");	
					       	popup("PIN Sent", "You will receive your PIN via SMS shortly.");
				       }
				       else
				       {
					       	helper.logger("TuneDCB: PIN Send Error");	
					       	popup("PIN not Send", "Sorry, PIN is unable to send.");
				
				       }
			       }
				       	        	
	        }
	         
	 }

	 /**
	  * Charging task; it carries the callback object so the result can be reported once the reply
	  * is parsed.
	  */
	 private class CallWebPageTask2 extends AsyncTask<String, Void, String> {

	        protected Context applicationContext;
	        private ProgressDialog dialog;
	        AseandcbResult tuneResult;
	        
	        CallWebPageTask2(AseandcbResult tuneResult)
	        {
	        	this.tuneResult = tuneResult;
	        }

	        @Override
	        protected void onPreExecute() 
	        {
	        	dialog = ProgressDialog.show(applicationContext, "Initializing",
	       		      "Please Wait...", true);
	        	helper.logger("TuneDCB: Charging Initialized");	
	            
	        }

	        @Override
	        protected String doInBackground(String... urls) 
	        {
	            return getRequest(urls[0]);
	            
	        }

	        @Override
	        protected void onPostExecute(String response) 
	        {
	      		helper.logger("TuneDCB: Charging Completed: "+response);
				dialog.cancel();
				// Must run before the callback, since it sets the reference and status fields
				// passed next.
				ProcessDoCharging(response);
				// Reports the reference, status, the original amount string and a fixed provider
				// label to the host context.
				tuneResult.AseandcbChargingResult(REFERENCE_CODE, CHARGING_STATUS_CODE, AMOUNT, "TuneTalk");
	        }
	        
	 }
	 
	 /**
	  * A one-button notice whose Ok does nothing else; no step of the flow continues after a
	  * popup.
	  */
	 public void popup(String Title, String Content)
		{
			new AlertDialog.Builder(CONTEXT)
		    .setTitle(Title)
		    .setMessage(Content)
		    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        }
		     })
		     .show();

		}
	 
	 /**
	  * App-name lookup task started by GetAppName; its reply goes to AppName.
	  */
	 private class CallWebPageTas extends AsyncTask<String, Void, String> {

	        protected Context applicationContext;
	        private ProgressDialog dialog;

	        @Override
	        protected void onPreExecute() 
	        {
	        	dialog = ProgressDialog.show(applicationContext, "Initializing",
	       		      "Please Wait...", true);
	            helper.logger("TuneDCB: Get App Name Initialized");
	            
	        }

	        @Override
	        protected String doInBackground(String... urls) 
	        {
	            return getRequest(urls[0]);
	            
	        }

	        @Override
	        protected void onPostExecute(String response) 
	        {
	      
		       	helper.logger("TuneDCB: Get App Name Completed: "+response);	
				dialog.cancel();	
				AppName(response);
	        }
	        
	 }
	 
	 /**
	  * Downloads and decodes the logo into the shared bitmap field. Since that field is never
	  * cleared, a failed download returns the last successful bitmap, or null if none has loaded
	  * yet.
	  */
	 private class LoadImage extends AsyncTask<String, String, Bitmap> {

			
			@Override
			protected Bitmap doInBackground(String... urls) {
				try {
					bitmap = BitmapFactory.decodeStream((InputStream)new URL(urls[0]).getContent());
					
				} catch (Exception e) {
					e.printStackTrace();
					helper.logger("TuneDCB: Exception: "+e.toString());
				}
				return bitmap;
				
			}
			
			@Override
			protected void onPostExecute(Bitmap image) {

				// Null only when no download has ever decoded; the view then keeps no image.
				if(image != null){
					img.setImageBitmap(image);
					
				}else{
					helper.logger("TuneDCB: Error loading image");
				}
			}
			
	 }
}
