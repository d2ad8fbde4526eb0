/*
 * Runs a carrier-billing purchase flow in a chain of dialogs and background HTTP GETs. MifePay
 * must be called first, because it stores the context and purchase details in fields that every
 * later step reads. From there the flow fetches the game title, asks for a phone number, requests
 * an SMS code, checks that code, charges the number and records the transaction. Each AsyncTask
 * passes its response body to a handler, and each handler starts the next step only on the
 * expected status word. The charge outcome goes back through the context, cast to MifeResult.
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
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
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

class Mife extends Activity
{
	/**
	 * Set by MifePay and used for every Toast, dialog, display lookup and task progress dialog, so
	 * nothing here works before MifePay runs.
	 */
	public Context CONTEXT;
	/**
	 * AMOUNT is a string of minor currency units, so "150" means RM 1.50, and it is sent unchanged
	 * as the payment amount. MESSAGE becomes the payment description, and GAME_NAME is filled from
	 * the title response.
	 */
	public String MESSAGE,APP_SECRET,APP_ID,AMOUNT,ITEM,GAME_NAME;
	/**
	 * PHONE_NUMBER is set by requestVerificationCode and reused by the code check and the charge.
	 * STATUS_CODE and REFERENCE hold the last charge outcome.
	 */
	public String PHONE_NUMBER,REFERENCE,STATUS_CODE;
	public String statuses;
	
	/**
	 * Written by LoadImage on its worker thread. A failed load returns whatever this held before,
	 * which is null if nothing has loaded yet.
	 */
	Bitmap bitmap;
	/**
	 * Points at the logo view of the most recently built dialog, and LoadImage draws into that
	 * view when it finishes.
	 */
	ImageView img;
	
	public Mife()
	{
	}
	
	/**
	 * Handles the title response. Failure sentinels are tested first with contains, so any body
	 * containing "Error" anywhere is treated as an error. Otherwise the second ';'-separated field
	 * becomes GAME_NAME: for example "x;Puzzle Quest;y" gives "Puzzle Quest". With fewer than two
	 * fields, GAME_NAME keeps its old value.
	 */
	public void AppName(String json)
	{
		String[] separated = json.split(";"); 
		
		if (json.contains("Failed Connect"))
		{
			Toast.makeText(CONTEXT, json, Toast.LENGTH_SHORT).show();
		}
		else if(json.contains("Error"))
		{
			Toast.makeText(CONTEXT, "Error!", Toast.LENGTH_SHORT).show();
		}
		else if(json.contains("Game not Exist"))
		{
			Toast.makeText(CONTEXT, "Game Not Exist", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Only index 1 is read, so the loop's result is the same as taking separated[1] when
			// it exists.
			for(int n=0; n<separated.length; n++) 
			{ 
				if(n != 0)
				{
					if(n == 1)
					{
						GAME_NAME = separated[n].trim(); 
					}
				}
	      	}
			
			loadDialog(CONTEXT); 
		}
	}	
	
	public void loadDialog(Context g)
	{
		// A single-use dialog. The Continue listener below dismisses this instance.
		final Dialog dialog = new Dialog(g, android.R.style.Theme_Holo_Light_Dialog);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(DialogLayout());
		
		WindowManager wm = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();
		
		// Portrait keeps the dialog at content size. Landscape widens it, and ROTATION_180 leaves
		// the window attributes at their defaults.
		if(rotation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(lp);
		}
		else if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

		    // Two thirds of the screen width in pixels; for example a 1920 px wide display gives
		    // 1280 px.
		    lp.width = (2 * CONTEXT.getResources().getDisplayMetrics().widthPixels) / 3;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		    window.setAttributes(lp);
		}
		
		// The ids match the ones assigned in DialogLayout. A changed id there makes these lookups
		// return null and the next call throw.
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		
		// The logo loads asynchronously, and the dialog shows before it arrives.
		new LoadImage().execute(System.getProperty("aseandcb.url.media.example", "http://media.example") + "/wp-content/uploads/2014/07/logo-axiata-300x100.png");
		
		final TextView ItemName = (TextView) dialog.findViewById(1);
		TextView Price = (TextView) dialog.findViewById(3);
		
		final EditText poNum = (EditText) dialog.findViewById(5);
		 poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		ItemName.setText(ITEM+" ("+GAME_NAME+")"+"    ");
		
		// Maps the known unit amounts to display text. Any other value leaves the "RM 2"
		// placeholder from DialogLayout, and a null AMOUNT throws here.
		if(AMOUNT.equals("50"))
			Price.setText("RM 0.50");
		else if(AMOUNT.equals("100"))
			Price.setText("RM 1.00");
		else if(AMOUNT.equals("200"))
			Price.setText("RM 2.00");
		else if(AMOUNT.equals("300"))
			Price.setText("RM 3.00");
		else if(AMOUNT.equals("400"))
			Price.setText("RM 4.00");
		else if(AMOUNT.equals("500"))
			Price.setText("RM 5.00");
		else if(AMOUNT.equals("800"))
			Price.setText("RM 8.00");

		LinearLayout btn_continue = (LinearLayout) dialog.findViewById(21);
		btn_continue.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View vv) {
		    	
		    	 	// Checks run in order. The number must be non-empty, 9 to 13 characters long,
		    	 	// contain no '+', and start with "60". For example "60123456789" (11
		    	 	// characters) passes, but "0123456789" fails the prefix check.
		    	 	if(poNum.getText().toString().equals(""))
					{
		    	 		Toast.makeText(CONTEXT, "Please Input Your Phone Number", Toast.LENGTH_SHORT).show();
					}
		    	 	else if(poNum.getText().toString().length() < 9 || poNum.getText().toString().length() > 13)
		    	 	{
		    	 		Toast.makeText(CONTEXT, "Please Check Your Number", Toast.LENGTH_SHORT).show();
		    	 	}
		    	 	else if(poNum.getText().toString().contains("+"))
					{
		    	 		Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
					}
		    	 	else if(!poNum.getText().toString().startsWith("60"))
		    	 	{
		    	 		Toast.makeText(CONTEXT, "Please Start with 60xxx", Toast.LENGTH_SHORT).show();
		    	 	}
		    	 	else
		    	 	{
		    	 		// Dismissed before the request, so the progress dialog of the next task is
		    	 		// the only window showing.
		    	 		dialog.dismiss();
		    	 		
		    	 		requestVerificationCode(poNum.getText().toString());
		    	 	}
		    }
		});
		
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * Downloads the logo bitmap off the UI thread. onPostExecute runs on the UI thread and skips a
	 * null result, so a failed download just leaves the logo view empty.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
	    @Override
	    protected Bitmap doInBackground(String... args) {
	        try {
	            // Any exception, such as a bad URL, no network or a decode failure, is printed and
	            // swallowed, so the task still finishes.
	            InputStream in = (InputStream)new URL(args[0]).getContent();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	 
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return bitmap;
	    }
	 
	    @Override
	    protected void onPostExecute(Bitmap image) {
	 
	        if(image != null){
	        	img.setImageBitmap(image);
	        }
	    }
	}
	
	// Dialog views are looked up by id: 1 item name, 3 price, 4 hint, 5 input, 21 continue button, 210 logo
	public LinearLayout DialogLayout()
	{
		// Builds the whole view tree in code. Both dialogs reuse it and then retext the views they
		// find by id.
		TextView ItemName = new TextView(CONTEXT);
		
		ItemName.setId(1);
		ItemName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		ItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		ItemName.setText("Apps Name");
		ItemName.setTextColor(Color.BLACK);
		
		LinearLayout ll_ItemName = new LinearLayout(CONTEXT);
		
		ll_ItemName.setOrientation(LinearLayout.VERTICAL);
		
		
		// Weight 1 lets the item-name column take the row's spare width, leaving the price at its
		// natural width on the right.
		LinearLayout.LayoutParams params_ll_ItemName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		params_ll_ItemName.setMargins(30, 20, 0, 0);
		ll_ItemName.setLayoutParams(params_ll_ItemName);
		ll_ItemName.addView((ItemName));
		
		
		TextView Price = new TextView(CONTEXT);
		Price.setId(3);
		
		LinearLayout.LayoutParams params_Price = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params_Price.setMargins(5, 20, 30, 0);
		
		Price.setLayoutParams(params_Price);
		Price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		Price.setText("RM 2");
		Price.setTextColor(Color.parseColor("#47ae33"));
		
		
		LinearLayout ll_title = new LinearLayout(CONTEXT);
		ll_title.setOrientation(LinearLayout.HORIZONTAL);
		
		
		LinearLayout.LayoutParams params_ll_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params_ll_title.setMargins(0, 0, 0, 10);
		
		ll_title.setLayoutParams(params_ll_title);
		
		ll_title.addView((ll_ItemName));
		ll_title.addView((Price));
		
		TextView Hint = new TextView(CONTEXT);
		Hint.setId(4);
		
		LinearLayout.LayoutParams params_Hint = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);		
		params_Hint.setMargins(30, 0, 0, 70);
		Hint.setLayoutParams(params_Hint);
		
		Hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		Hint.setText("Please Input Your Mobile Number Below");
		Hint.setTextColor(Color.GRAY);
		
		
		EditText poNum = new EditText(CONTEXT);
		
		poNum.setId(5);
		
		LinearLayout.LayoutParams params_poNum = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		params_poNum.setMargins(30, 0, 30, 30);
		poNum.setLayoutParams(params_poNum);	
		
		poNum.setHint("60xxx");
		poNum.setGravity(Gravity.CENTER);
		
		
		ImageView img = new ImageView(CONTEXT);
		img.setId(210);
		
		// Converts 63 by 20 dp to pixels, rounding by adding 0.5 before truncating. At density 2.0
		// that gives 126 by 40 px.
		final float scale = CONTEXT.getResources().getDisplayMetrics().density;
		int width_pixels = (int) (63 * scale + 0.5f);
		int height_pixels = (int) (20 * scale + 0.5f);
		
		// The logo and the Continue button both have weight 1, so they split the button row's
		// spare width between them.
		LinearLayout.LayoutParams params_img = new LinearLayout.LayoutParams(width_pixels, height_pixels,1);
		params_img.setMargins(30, 0, 0, 0);
		img.setLayoutParams(params_img);	
		
		
		TextView Continue = new TextView(CONTEXT);
		
		LinearLayout.LayoutParams params_Continue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		params_Continue.setMargins(0, 10, 0, 10);
		Continue.setLayoutParams(params_Continue);
		
		Continue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		Continue.setText("CONTINUE");
		Continue.setTextColor(Color.WHITE);
		
		LinearLayout btn_continue = new LinearLayout(CONTEXT);
		// The clickable element is this LinearLayout, not the text inside it. Both dialogs attach
		// their listener to id 21.
		btn_continue.setId(21);
		btn_continue.setOrientation(LinearLayout.VERTICAL);
		btn_continue.setBackgroundColor(Color.parseColor("#47ae33"));
		
		LinearLayout.LayoutParams params_btn_continue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		params_btn_continue.setMargins(5, 0, 30, 0);
		btn_continue.setLayoutParams(params_btn_continue);
		
		btn_continue.setGravity(Gravity.CENTER);
		btn_continue.addView(Continue);
		
		LinearLayout ll_button = new LinearLayout(CONTEXT);
		ll_button.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams params_ll_button = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params_ll_button.setMargins(0, 0, 0, 30);
		
		ll_button.setLayoutParams(params_ll_button);
		
		ll_button.setGravity(Gravity.CENTER);
		
		ll_button.addView(img);
		ll_button.addView(btn_continue);
		
		
		LinearLayout layout = new LinearLayout(CONTEXT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		layout.addView(ll_title);
		layout.addView(Hint);
		layout.addView(poNum);
		layout.addView(ll_button);
		
		return layout;
	}
	
	/**
	 * Stores the number first, because checkVerificationCode and doCharging both read PHONE_NUMBER
	 * after this request has finished.
	 */
	public void requestVerificationCode(String no)
	{
		PHONE_NUMBER = no;
		
		requestCodeTask requestcode = new requestCodeTask();
		requestcode.applicationContext = CONTEXT;
		
		
		// The number is appended without encoding. The dialog's checks only let through strings
		// that start with "60".
		String Url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/mifeapi/sendsms.aspx?username="+"YOUR_USERNAME"+"&password="+"YOUR_PASSWORD"+"&msisdn="+PHONE_NUMBER;
		requestcode.execute(Url);
	}
	
	/**
	 * Shows a blocking progress dialog while the SMS request runs, then hands the body to
	 * requestVerificationResult on the UI thread.
	 */
	public class requestCodeTask extends AsyncTask<String, Void, String> 
	{
		private ProgressDialog dialog;
		protected Context applicationContext;
		
		@Override
		protected void onPreExecute() 
		{
			dialog = ProgressDialog.show(applicationContext, "Initializing",
					"Please Wait...", true);
		}

		@Override
		protected String doInBackground(String... url) 
		{
			return getRequest(url[0]);
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			dialog.cancel();
			requestVerificationResult(result);
		}
	}
	
	/**
	 * status is never null, because getRequest and request always return a string. A status
	 * matching none of the branches shows nothing, and the flow stops silently.
	 */
	public void requestVerificationResult(String status)
	{
		// The response body ends with a line break
		status = status.trim();
		
		if(status.equalsIgnoreCase("invalid parameter"))
		{
			popup("MIFE Celcom", "All parameters are mandatory and cannot be empty");
		}
		else if(status.equalsIgnoreCase("success"))
		{
			// Only a "success" response moves on to the code-entry dialog.
			loadVerificationDialog();
		}
		else if(status.equalsIgnoreCase("fail"))
		{
			popup("MIFE Celcom", "The message could not be delivered");
		}
		else if(status.equalsIgnoreCase("invalid credential"))
		{
			popup("MIFE Celcom", "Invalid Username and Password");
		}
		else if(status.equalsIgnoreCase("error"))
		{
			popup("MIFE Celcom", "Server Error");
		}
		else if(status.contains("Failed Connect"))
		{
			popup("MIFE Celcom", status);
		}
	}
	
	/**
	 * Rebuilds the same layout as loadDialog and turns it into a code prompt. It loads a different
	 * logo and is not cancelable, so the back key does not close it.
	 */
	public void loadVerificationDialog()
	{
		final Dialog dialog = new Dialog(CONTEXT, android.R.style.Theme_Holo_Light_Dialog);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(DialogLayout());
		
		WindowManager wm = (WindowManager) CONTEXT.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();
		
		if(rotation == Surface.ROTATION_0)
		{
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			window.setAttributes(lp);
		}
		else if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
		{
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialog.getWindow();
			lp.copyFrom(window.getAttributes());

		    lp.width = (2 * CONTEXT.getResources().getDisplayMetrics().widthPixels) / 3;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		    window.setAttributes(lp);
		}
		
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		
		new LoadImage().execute(System.getProperty("aseandcb.url.media2.example", "http://media2.example") + "/wp-content/uploads/2015/07/tunedcblogo.png");
		
		final TextView ItemName = (TextView) dialog.findViewById(1);
		TextView Price = (TextView) dialog.findViewById(3);
		final TextView txt_hint = (TextView) dialog.findViewById(4);
		
		final EditText poNum = (EditText) dialog.findViewById(5);
		
		poNum.setHint("Verification Code");
		poNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		ItemName.setText(ITEM+" ("+GAME_NAME+")"+"    ");
		
		if(AMOUNT.equals("50"))
			Price.setText("RM 0.50");
		else if(AMOUNT.equals("100"))
			Price.setText("RM 1.00");
		else if(AMOUNT.equals("200"))
			Price.setText("RM 2.00");
		else if(AMOUNT.equals("300"))
			Price.setText("RM 3.00");
		else if(AMOUNT.equals("400"))
			Price.setText("RM 4.00");
		else if(AMOUNT.equals("500"))
			Price.setText("RM 5.00");
		else if(AMOUNT.equals("800"))
			Price.setText("RM 8.00");
		
		txt_hint.setText("Please Input Verivication Code Below");
		
		LinearLayout btn_continue = (LinearLayout) dialog.findViewById(21);
		btn_continue.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View vv) {
		    	
		    	 	if(poNum.getText().toString().equals(""))
					{
		    	 		Toast.makeText(CONTEXT, "Please Input the Verification Code", Toast.LENGTH_SHORT).show();
					}
		    	 	else if(poNum.getText().toString().length() < 4 || poNum.getText().toString().length() > 4)
		    	 	{
		    	 		Toast.makeText(CONTEXT, "Verification Code is not Complete", Toast.LENGTH_SHORT).show();
		    	 	}
		    	 	else
		    	 	{
		    	 		if(poNum.getText().toString().length() == 4)
		    	 		{
		    	 			dialog.dismiss();
		    	 			
		    	 			checkVerificationCode(poNum.getText().toString());
		    	 		}
		    	 		
		    	 	}
		    }
		});
		
		dialog.setCancelable(false);
		dialog.setTitle("Enter Verification Code");
		dialog.show();
	}
	
	/**
	 * Sends the entered code together with the PHONE_NUMBER stored by requestVerificationCode, so
	 * it must follow that call.
	 */
	public void checkVerificationCode(String code)
	{
		checkVerificationTask checkverify= new checkVerificationTask();
		checkverify.applicationContext = CONTEXT;
		
		String Url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/mifeapi/validatecode.aspx?username="+"YOUR_USERNAME"+"&password="+"YOUR_PASSWORD"+"&code="+code+"&msisdn="+PHONE_NUMBER;
		checkverify.execute(Url);
	}
	
	/**
	 * Same pattern as requestCodeTask. The body goes to verificationResult, which starts the
	 * charge on "valid".
	 */
	private class checkVerificationTask extends AsyncTask<String, Void, String> 
	{
		private ProgressDialog dialog;
		protected Context applicationContext;
		
		@Override
		protected void onPreExecute() 
		{
			dialog = ProgressDialog.show(applicationContext, "Initializing",
					"Please Wait...", true);
		}

		@Override
		protected String doInBackground(String... url) 
		{
			return getRequest(url[0]);
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			dialog.cancel();
			verificationResult(result);
		}
	}
	
	/**
	 * Matching ignores case, so "invalid Parameter" also matches "invalid parameter". Unknown
	 * statuses show no message.
	 */
	public void verificationResult(String status)
	{
		// The response body ends with a line break
		status = status.trim();
		
		if(status.equalsIgnoreCase("invalid Parameter"))
		{
			popup("MIFE Celcom", "All parameter is mandatory and can\u2019t be empty");
		}
		else if(status.equalsIgnoreCase("invalid credential"))
		{
			popup("MIFE Celcom", "Invalid Username and Password");
		}
		else if(status.equalsIgnoreCase("error"))
		{
			popup("MIFE Celcom", "Server Error");
		}
		else if(status.equalsIgnoreCase("valid"))
		{
			// Only a "valid" response leads to a charge.
			doCharging();
		}
		else if(status.equalsIgnoreCase("not valid"))
		{
			popup("MIFE Celcom", "Verification Code Invalid");
		}
		else if(status.equalsIgnoreCase("expired"))
		{
			popup("MIFE Celcom", "Verification already expired. Verification code is expired after 15 minutes.");
		}
		else if(status.contains("Failed Connect"))
		{
			popup("MIFE Celcom", status);
		}
	}
	
	/**
	 * The cast runs before any request is sent. A CONTEXT that is not a MifeResult throws
	 * ClassCastException here, so no charge is attempted.
	 */
	public void doCharging()
	{
		chargingTask charging = new chargingTask((MifeResult) CONTEXT);
		charging.applicationContext = CONTEXT;
		
		String url = null;
		
		try {
			// MESSAGE is UTF-8 percent-encoded so that spaces or '&' in it cannot split the query.
			// PHONE_NUMBER and AMOUNT are appended as they are.
			url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/mifeapi/payment.aspx?msisdn="+PHONE_NUMBER+"&currency="+"MYR"+"&amount="+AMOUNT+"&description="+URLEncoder.encode(MESSAGE, "UTF-8")+"&username="+"YOUR_USERNAME"+"&password="+"YOUR_PASSWORD";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		charging.execute(url);
	}
	
	/**
	 * Holds the MifeResult receiver from construction, so the outcome is delivered to the object
	 * that was current when the charge started.
	 */
	private class chargingTask extends AsyncTask<String, Void, String> 
	{
		private ProgressDialog dialog;
		protected Context applicationContext;
		
		MifeResult mifeResult;
		
		chargingTask(MifeResult res)
		{
			mifeResult = res;
		}
		
		@Override
		protected void onPreExecute() 
		{
			dialog = ProgressDialog.show(applicationContext, "Initializing",
					"Please Wait...", true);
		}

		@Override
		protected String doInBackground(String... url) 
		{
			return getRequest(url[0]);
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			dialog.cancel();
			
			// Must run before the callback, because it fills STATUS_CODE and REFERENCE, which the
			// two getters then read.
			passToMifeResult(result);
			
			mifeResult.MifeChargingResult(getStatusCode(), getReferenceCode());
		}
	}
	
	/**
	 * STATUS_CODE always receives the trimmed body, even for unknown replies. REFERENCE changes
	 * only on the five known statuses and otherwise keeps its previous value, which is null before
	 * any charge.
	 */
	public void passToMifeResult(String status)
	{
		// The response body ends with a line break
		status = status.trim();
		this.STATUS_CODE = status;
		
		if(status.equalsIgnoreCase("invalid parameter"))
		{
			REFERENCE = "All parameters are mandatory and cannot be empty";
		}
		else if(status.equalsIgnoreCase("success"))
		{
			// REFERENCE is set before SaveTransactionAseanDCB because that method sends it as the
			// rcode.
			REFERENCE = "User has been successfully charged";
			
			SaveTransactionAseanDCB();
		}
		else if(status.equalsIgnoreCase("fail"))
		{
			REFERENCE = "Failed to charge user due to insufficient balance, security issues, etc";
		}
		else if(status.equalsIgnoreCase("invalid credential"))
		{
			REFERENCE = "Invalid Username and Password";
		}
		else if(status.equalsIgnoreCase("error"))
		{
			REFERENCE = "Server error";
		}
	}
	
	/**
	 * Records a successful charge. It is called only from the success branch, so the status sent
	 * is fixed at "Success".
	 */
	public void SaveTransactionAseanDCB()
	{
		saveTransactionTask task = new saveTransactionTask();
		task.applicationContext = CONTEXT;
		
		String rcode = getReferenceCode();
		try {
			// The reference text contains spaces, so it is percent-encoded before going into the
			// query.
			rcode = URLEncoder.encode(rcode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String Url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/Game/API/Addtransaction.aspx?forestID="+APP_ID+"&rcode="+rcode+"&amount="+AMOUNT+"&cur="+"MYR"+"&telco="+"Celcom"+"&status=Success";
		task.execute(Url);
	}
	
	/**
	 * Same progress pattern, but the response is ignored. The charge result has already been
	 * decided when this runs.
	 */
	private class saveTransactionTask extends AsyncTask<String, Void, String> 
	{
		private ProgressDialog dialog;
		protected Context applicationContext;
		
		@Override
		protected void onPreExecute() 
		{
			dialog = ProgressDialog.show(applicationContext, "Initializing",
					"Please Wait...", true);
		}

		@Override
		protected String doInBackground(String... url) 
		{
			return getRequest(url[0]);
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			dialog.cancel();
		}
	}
	
	/**
	 * Entry point for the flow. It saves every purchase detail into fields before the first
	 * request, because the later dialogs and URLs read them from there.
	 */
	public void MifePay(Context g, String  message, String amount, String item, String appId, String appSecret) 
	{
		CONTEXT = g;
		MESSAGE = message;
		AMOUNT = amount;
		APP_ID = appId;
		APP_SECRET = appSecret;
		ITEM = item;
		
		GetAppNameTask getname = new GetAppNameTask();
		getname.applicationContext = CONTEXT;
		
		// Only the secret goes through Uri.encode; appId is appended as it is. This default base
		// uses https, while the other requests default to http.
		String Url = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/Game/API/GetTitle.aspx?forestID="+appId+"&forestKey="+android.net.Uri.encode(appSecret);
		getname.execute(Url);
	}
	
	/**
	 * Fetches the title; AppName then parses it and opens the phone-number dialog.
	 */
	public class GetAppNameTask extends AsyncTask<String, Void, String> 
	{
		private ProgressDialog dialog;
		protected Context applicationContext;
		
		@Override
		protected void onPreExecute() 
		{
			dialog = ProgressDialog.show(applicationContext, "Initializing",
					"Please Wait...", true);
		}

		@Override
		protected String doInBackground(String... url) 
		{
			return getRequest(url[0]);
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			dialog.cancel();
			
			AppName(result);
		}
	}
	
	/**
	 * Each call creates its own client and shuts down its connection manager in finally, releasing
	 * the connection on success and on failure alike. Any exception while sending gives the
	 * sentinel "Failed Connect to server!", which the handlers match with contains. Non-2xx
	 * responses are still read as normal bodies.
	 */
	public String getRequest(String url)
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		// This default is returned whenever execute throws, so callers never get null.
		String resultJson = "Failed Connect to server!";
		
		try {
			HttpResponse response = httpclient.execute(httpget);
			resultJson = request(response);
		} catch (Exception e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		return resultJson;
	}
	
	/**
	 * Reads the body line by line with the platform default charset and adds "\n" after each line,
	 * so "success" comes back as "success\n". That is why the handlers trim. A read failure gives
	 * "Error".
	 */
	public static String request(HttpResponse response)
	{
		String result = "Error";
		try 
		{
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			
			in.close();
			result = str.toString();
		} catch (Exception ex) {
			result = "Error";
		}
		return result;
	}
	
	public String getStatusCode() 
	{
		return STATUS_CODE;
	}
	
	public String getReferenceCode() 
	{
		return REFERENCE;
	}
	
	/**
	 * The Ok button's listener is empty. The button still closes the alert because AlertDialog
	 * dismisses on button clicks.
	 */
	public void popup(String title, String message)
	{
		new AlertDialog.Builder(CONTEXT)
	    .setTitle(title)
	    .setMessage(message)
	    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            
	        }
	     })
		.show();
	}
}
