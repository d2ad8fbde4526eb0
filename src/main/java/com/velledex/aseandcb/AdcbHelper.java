/*
 * Supports a carrier-billing flow across six Southeast and South Asian markets: it maps the SIM's
 * country ISO code to a country name, tests whether a price string is an accepted amount for a
 * country or operator, and decides from an operator's response text whether a payment succeeded.
 * Per-operator price methods are combined with short-circuit OR by the public per-country methods,
 * and the payment checks follow the same shape under checkPayment. It also builds two dialogs
 * entirely in code, finds their views again by the integer ids set while building them, and loads
 * a logo into one of them on a background task. The context passed at construction backs every
 * system service, resource and view used here.
 */
package com.velledex.aseandcb;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velledex.aseandcb.Utils.AdcbConstants;

import java.io.InputStream;
import java.net.URL;

/**
 * Implements AdcbConstants so the price-point arrays it scans (DigiPricePoints, MaxisPricePoints,
 * TuneTalkPricePoints, UmobilePricePoints, AISPricePoints) are in scope without qualification.
 */
public class AdcbHelper implements AdcbConstants{
	/**
	 * Used for every system service lookup, density value and view created here; each dialog is
	 * built against it, so it must be able to host a dialog when popup or popupT runs.
	 */
	private Context CONTEXT;
	/**
	 * Shared with LoadImage: the background task writes the decoded logo here and returns this
	 * field, so a failed download hands back whatever an earlier load left.
	 */
	protected Bitmap bitmap;
	/**
	 * Set by popup to the dialog's image view just before LoadImage starts; onPostExecute draws
	 * into whatever this points at when it finishes.
	 */
	protected ImageView img;
	/**
	 * Gates logger; the one-argument constructor leaves it false.
	 */
	public boolean doLog;
	
	public AdcbHelper(Context context, boolean doLog2) {
		CONTEXT =context;
		this.doLog = doLog2;
	}
	public AdcbHelper(Context context) {
		CONTEXT =context;
		this.doLog = false;
	}
	
	protected void popupTest(String title, String message){
		popup(title,message);
	}
	/**
	 * Exact lookup against a fixed list of five amounts; the string must be the bare integer, so
	 * "2000.00" or " 2000" is rejected, and a null argument throws NullPointerException.
	 */
	protected boolean isTelkomselPricePoint(String price_point2){
		String price_point = price_point2;
		if (price_point.equalsIgnoreCase("2000")||price_point.equalsIgnoreCase("3000")
				||price_point.equalsIgnoreCase("5000")||price_point.equalsIgnoreCase("10000")
				||price_point.equalsIgnoreCase("15000")){
			return true;
		}
		return false;
	}
		
	/**
	 * Same exact lookup as isTelkomselPricePoint over eight amounts.
	 */
	protected boolean isXlPricePoint(String price_point2){
		String price_point = price_point2;
		if (price_point.equalsIgnoreCase("2000")||price_point.equalsIgnoreCase("3000")
				||price_point.equalsIgnoreCase("5000")||price_point.equalsIgnoreCase("10000")
				||price_point.equalsIgnoreCase("15000")||price_point.equalsIgnoreCase("30000")
				||price_point.equalsIgnoreCase("50000")||price_point.equalsIgnoreCase("100000")){
			return true;
		}
		return false;
	}
	
	protected boolean isSmartfrenPricePoint(String price_point2){
		String price_point = price_point2;
		if (price_point.equalsIgnoreCase("5000")||price_point.equalsIgnoreCase("10000")
				||price_point.equalsIgnoreCase("20000")||price_point.equalsIgnoreCase("50000")
				||price_point.equalsIgnoreCase("60000")||price_point.equalsIgnoreCase("100000")){
			return true;
		}
		return false;
	}
		
	protected boolean isSevelinPricePoint(String price_point2){
		String price_point = price_point2;
		if (price_point.equalsIgnoreCase("10000")||price_point.equalsIgnoreCase("20000")
				||price_point.equalsIgnoreCase("50000")||price_point.equalsIgnoreCase("100000")){
			return true;
		}
		return false;
	}
		
	protected boolean isXlVoucherPricePoint(String price_point2){
		String price_point = price_point2;
		if (price_point.equalsIgnoreCase("10000")||price_point.equalsIgnoreCase("25000")
				||price_point.equalsIgnoreCase("50000")){
			return true;
		}
		return false;
	}
	
	/**
	 * Parses the amount, so non-numeric or out-of-int-range text throws NumberFormatException
	 * rather than returning false; the accepted range is inclusive, e.g. "49999" is false and
	 * "50000" true.
	 */
	protected boolean isAtmBcaPricePoint(String price_point2){
		int price_point = Integer.parseInt(price_point2);
	
		if (price_point>=50000&&price_point<=20000000){
			return true;
		}
		return false;
	}
	
	/**
	 * Same inclusive range and parsing behaviour as isAtmBcaPricePoint.
	 */
	protected boolean isAtmBersamaPricePoint(String price_point2){
		int price_point = Integer.parseInt(price_point2);
		
		if (price_point>=50000&&price_point<=20000000){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Linear scan of DigiPricePoints, returning on the first case-insensitive match and false for
	 * an empty array.
	 */
	protected boolean isDigiPricePoint(String price_point2){
		String price_point = price_point2;
			for (int i=0;i<DigiPricePoints.length;i++){
				if (price_point.equalsIgnoreCase(DigiPricePoints[i])){
					return true;
				}
			}
		return false;
	}
	
	/**
	 * Same scan as isDigiPricePoint over MaxisPricePoints.
	 */
	protected boolean isMaxisPricePoint(String price_point2){
		String price_point = price_point2;
		for (int i=0;i<MaxisPricePoints.length;i++){
			if (price_point.equalsIgnoreCase(MaxisPricePoints[i])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same scan as isDigiPricePoint over TuneTalkPricePoints.
	 */
	protected boolean isTuneTalkPricePoint(String price_point2){
		String price_point = price_point2;
		for (int i=0;i<TuneTalkPricePoints.length;i++){
			if (price_point.equalsIgnoreCase(TuneTalkPricePoints[i])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same scan as isDigiPricePoint over UmobilePricePoints.
	 */
	protected boolean isUmobilePricePoint(String price_point2){
		String price_point = price_point2;
		for (int i=0;i<UmobilePricePoints.length;i++){
			if (price_point.equalsIgnoreCase(UmobilePricePoints[i])){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * True if any of the four Malaysian operator lists contains the amount; evaluation stops at
	 * the first list that matches.
	 */
	public boolean isMalayPricePoint(String price_point2){
		
		if (this.isMaxisPricePoint(price_point2)||this.isTuneTalkPricePoint(price_point2)||
			this.isDigiPricePoint(price_point2)||this.isUmobilePricePoint(price_point2))
		{			
			return true;
		}
		return false;
	}
	
	/**
	 * Order matters: Telkomsel and XL are string lookups that never throw, but the two ATM checks
	 * parse the text, so "abc" reaches Integer.parseInt and throws NumberFormatException instead
	 * of returning false. "5000" returns true at the Telkomsel check before any parsing; "60000"
	 * fails both lists and then passes the ATM range.
	 */
	public boolean isIndoPricePoint(String price_point2){
		if (this.isTelkomselPricePoint(price_point2)||this.isXlPricePoint(price_point2)
			||this.isAtmBcaPricePoint(price_point2)||this.isAtmBersamaPricePoint(price_point2)
			||this.isSmartfrenPricePoint(price_point2)||this.isSevelinPricePoint(price_point2)
			||this.isXlVoucherPricePoint(price_point2))
		{			
			return true;
		}
		return false;
	}
	
	/**
	 * Uses case-sensitive equals, unlike the other lookups; for these digit-only strings the
	 * outcome is the same.
	 */
	public boolean isSingaporePricePoint(String price_point2){
		String price_point = price_point2;
		if (price_point.equals("3")||price_point.equals("4")||price_point.equals("5")
				||price_point.equals("6")||price_point.equals("7")||	price_point.equals("8")
				||price_point.equals("9")||price_point.equals("10")||price_point.equals("20")
				||price_point.equals("30")||price_point.equals("40")||
				price_point.equals("50")||price_point.equals("100") ){
			return true;
		}
		return false;
	}
	
	/**
	 * Exact string lookup, so "50" passes while "55" or "50.0" do not.
	 */
	public boolean isLankaPricePoint(String price_point2){
		String price_point = price_point2;
		if (price_point.equalsIgnoreCase("50")||price_point.equalsIgnoreCase("60")
				||price_point.equalsIgnoreCase("70")||price_point.equalsIgnoreCase("80")
				||price_point.equalsIgnoreCase("90")||price_point.equalsIgnoreCase("100")
				||price_point.equalsIgnoreCase("150")||price_point.equalsIgnoreCase("200")
				||price_point.equalsIgnoreCase("300")||price_point.equalsIgnoreCase("400")
				||price_point.equalsIgnoreCase("500")||price_point.equalsIgnoreCase("600")
				||price_point.equalsIgnoreCase("700")||price_point.equalsIgnoreCase("800")
				||price_point.equalsIgnoreCase("900")||price_point.equalsIgnoreCase("1000")
				||price_point.equalsIgnoreCase("1500")||price_point.equalsIgnoreCase("2000")
				||price_point.equalsIgnoreCase("2500")){
			return true;
		}
		return false;
	}
	
	public boolean isPhilippinesPricePoint(String price_point2){
		String price_point = price_point2;
		if (price_point.equalsIgnoreCase("10")||price_point.equalsIgnoreCase("20")
				||price_point.equalsIgnoreCase("30")||price_point.equalsIgnoreCase("50")
				||price_point.equalsIgnoreCase("60")||price_point.equalsIgnoreCase("70")
				||price_point.equalsIgnoreCase("70")||price_point.equalsIgnoreCase("80")
				||price_point.equalsIgnoreCase("90")||price_point.equalsIgnoreCase("100")
				||price_point.equalsIgnoreCase("150")||price_point.equalsIgnoreCase("200")
				||price_point.equalsIgnoreCase("250")||price_point.equalsIgnoreCase("300")
				||price_point.equalsIgnoreCase("400")||price_point.equalsIgnoreCase("500")
				||price_point.equalsIgnoreCase("600")||price_point.equalsIgnoreCase("700")
				||price_point.equalsIgnoreCase("800")||price_point.equalsIgnoreCase("900")
				||price_point.equalsIgnoreCase("1000")||price_point.equalsIgnoreCase("1500")
				||price_point.equalsIgnoreCase("2000")){
			return true;
		}
		return false;
	}
	
	/**
	 * Same scan as isDigiPricePoint over AISPricePoints.
	 */
	protected boolean isAISPricePoint(String price_point2){
		String price_point = price_point2;
		for (int i=0;i<AISPricePoints.length;i++){
			if (price_point.equalsIgnoreCase(AISPricePoints[i])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Thailand has only the AIS list, so this delegates entirely to isAISPricePoint.
	 */
	public boolean isThailandPricePoint(String price_point2){
		if (this.isAISPricePoint(price_point2))
		{			
			return true;
		}
		return false;
	}
	
	/**
	 * Adds 7% to the parsed amount and returns Double.toString of the sum, so "1000" gives 70.0
	 * VAT and returns "1070.0"; binary rounding can add trailing digits for other inputs, and
	 * non-numeric text throws NumberFormatException.
	 */
	protected String convertThailandPricePoint(String price_point2){
		Double original_amount = Double.parseDouble(price_point2);
		// 7% VAT on top of the base amount
		Double vat = original_amount*0.07;
		Double new_amount = original_amount+vat;
		
		return new_amount.toString();
	}
	
	/**
	 * Each operator signals success differently: TuneTalk with "OK" in any case, Maxis with "0",
	 * Digi and UMobile with exact "OK". Vendor names match case-sensitively except UMobile;
	 * unknown vendors fall through to false and a null vendor throws NullPointerException.
	 */
	protected boolean checkMalaysianPayment(String result2, String payment_vendor2){
		if (payment_vendor2.equals("TuneTalk")) {
			if (result2.equalsIgnoreCase("OK")){
				return true;
			}
		} else if (payment_vendor2.equals("Maxis")){
			if (result2.equals("0")){
				return true;
			}
		} else if (payment_vendor2.equals("Digi")){
			if (result2.equals("OK")){
				return true;
			}
		} else if (payment_vendor2.equalsIgnoreCase("UMobile")){
			if (result2.equals("OK")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Telkomsel reports success as "1"; the five listed vendors and XL Axiata (name matched
	 * ignoring case) report exact "OK", so "ok" in lower case counts as failure.
	 */
	protected boolean checkIndonesianPayment(String result2, String payment_vendor2){
		if (payment_vendor2.equals("Telkomsel")) {
			if (result2.equals("1")){
				return true;
			}		
		} else if (payment_vendor2.equals("ATMBCA")||payment_vendor2.equals("ATMBersama")
				||payment_vendor2.equals("XLVoucher")||payment_vendor2.equals("Sevelin")
				||payment_vendor2.equals("Smartfren")){
			if (result2.equals("OK")){
				return true;
			}
		} else if (payment_vendor2.equalsIgnoreCase("XL Axiata")){
			if (result2.equals("OK")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only the M1 vendor is recognised, with "0" as success.
	 */
	protected boolean checkSingaporePayment(String result2, String payment_vendor2){
		if (payment_vendor2.equals("M1")){
			if (result2.equals("0")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only Dialog is recognised, with "OK" in any letter case.
	 */
	protected boolean checkSriLankaPayment(String result2, String payment_vendor2){
		if (payment_vendor2.equals("Dialog")){
			if (result2.equalsIgnoreCase("OK")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only CodapayPhilippines is recognised, with "0" as success.
	 */
	protected boolean checkPhilippinesPayment(String result2, String payment_vendor2){
		if (payment_vendor2.equals("CodapayPhilippines")){
			if (result2.equals("0")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Substring test rather than equality, so any response containing "Completed" (case-sensitive)
	 * counts, e.g. "Status: Completed\n".
	 */
	protected boolean checkThailandPayment(String result2, String payment_vendor2){
		if (payment_vendor2.equals("AIS")){
			if (result2.contains("Completed")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tries each country's checker in turn and stops at the first true; the vendor names differ
	 * across all six checkers, so at most one can match a given vendor. A null vendor makes the
	 * first checker throw NullPointerException.
	 */
	public boolean checkPayment(String result2, String payment_vendor2){
		if (this.checkIndonesianPayment(result2, payment_vendor2)||this.checkMalaysianPayment(result2, payment_vendor2)||
			this.checkSingaporePayment(result2, payment_vendor2)||this.checkSriLankaPayment(result2, payment_vendor2)||
			this.checkPhilippinesPayment(result2, payment_vendor2)||this.checkThailandPayment(result2, payment_vendor2))
		{			
			return true;
		}
		return false;
	}
	
	
	/**
	 * False when the SIM country cannot be read or maps to none of the six names; getCountry
	 * returns only one of these six or null, so this list must stay in step with it.
	 */
	public boolean isCountryAvailable(){
		String country = this.getCountry();
		if(country==null){
			return false;
		}
		if (country.equalsIgnoreCase("Malaysia")||country.equalsIgnoreCase("Indonesia")
				||country.equalsIgnoreCase("Philippines")||country.equalsIgnoreCase("Singapore")
				||country.equalsIgnoreCase("Sri Lanka")||country.equalsIgnoreCase("Thailand")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Maps the SIM ISO code to a country name, e.g. "MY" becomes "Malaysia"; any other code leaves
	 * null. getCountryID is called again for each comparison, and each call queries
	 * TelephonyManager anew.
	 */
	public  String getCountry(){
		String country = null;
	
		if (this.getCountryID()!=null){
			if (this.getCountryID().equalsIgnoreCase("MY")){
				country = "Malaysia";
			}else if (this.getCountryID().equalsIgnoreCase("ID")){
				country = "Indonesia";
			}else if (this.getCountryID().equalsIgnoreCase("PH")){
				country = "Philippines";
			}else if (this.getCountryID().equalsIgnoreCase("SG")){
				country = "Singapore";
			}else if (this.getCountryID().equalsIgnoreCase("LK")){
				country = "Sri Lanka";
			}else if (this.getCountryID().equalsIgnoreCase("TH")){
				country = "Thailand";
			}
		}

		return country;
	}

	
	/**
	 * Returns the SIM's ISO country code in upper case, or null if anything in the lookup throws;
	 * in that case an error dialog is shown as a side effect, so callers such as
	 * isCountryAvailable can pop a dialog.
	 */
	protected  String getCountryID(){
		String country = null;
	    try {
	        TelephonyManager manager = (TelephonyManager) CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
	        country = manager.getSimCountryIso().toUpperCase();
	    } catch (Exception e) {
	    	popup("Error", "No Sim :"+e.toString());
	    }
		return country;
	}
	
	/**
	 * Shows a message dialog built by DialogLayout and reuses its fixed ids: 1 title, 4 message, 5
	 * and 10 the telco label and spinner (hidden here), 21 the button container, 210 the logo. The
	 * ids must match those set in DialogLayout, or findViewById returns null and the setters
	 * throw.
	 */
	protected void popup(String title, String message
			) {
		final Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(DialogLayout());
		TextView title_tview = (TextView)dialog.findViewById(1);
		title_tview.setText(title);
		
		TextView msg_tview = (TextView)dialog.findViewById (4);
		msg_tview.setText(message);
		
		TextView tview = (TextView)dialog.findViewById (5);
		tview.setVisibility(View.GONE);
		
		Spinner spnr = (Spinner)dialog.findViewById(10);	
		spnr.setVisibility(View.GONE);
		
		
		LinearLayout ok_button = (LinearLayout)dialog.findViewById (21);
		// Side padding of 10 is scaled by screen density, e.g. 20 pixels at density 2.0.
		ok_button.setPadding(convertToDp(10), 0, convertToDp(10), 0);
		ok_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		// The logo is fetched only while a network is connected, otherwise the image view stays
		// empty; the base URL comes from a system property with a built-in default.
		if(this.isNetworkAvailable()){
			img = (ImageView)dialog.findViewById(210);
			img.setScaleType(ImageView.ScaleType.FIT_START);
			new LoadImage().execute(System.getProperty("aseandcb.url.paysdk.example", "http://paysdk.example") + "/wp-content/uploads/2015/04/logo.png");
		}
		LinearLayout ll = (LinearLayout)dialog.findViewById(140);
		dialog.show();
	}
	
	/**
	 * Builds the tree in code: a header row (title id 1, accent text id 3), the message (id 4), a
	 * row with label (id 5) and spinner (id 10), and a footer row with logo (id 210) and green
	 * button (id 21), all inside a vertical root (id 140). Margins are raw pixels except the logo
	 * size and its right margin, which are density-scaled.
	 */
	protected LinearLayout DialogLayout(){
		//Title Text View
		TextView title = new TextView(CONTEXT);
	    title.setId(1); // ID = 1
	    LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    title.setLayoutParams(paramsTitle);
	    title.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
	    title.setText("Apps Name");
	    title.setTextColor(Color.BLACK);
	    
	    LinearLayout llTitle = new LinearLayout(CONTEXT);
	    llTitle.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout.LayoutParams lpllTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
	    lpllTitle.setMargins(30, 20, 0, 0);
	    llTitle.setLayoutParams(lpllTitle);
	    llTitle.addView(title);
	    
	    TextView cTitle = new TextView(CONTEXT);
	    cTitle.setId(3);
	    LinearLayout.LayoutParams cTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    cTitleParams.setMargins(5, 20, 30, 0);
	    cTitle.setLayoutParams(cTitleParams);
	    cTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
	    cTitle.setText(" ");
	    cTitle.setTextColor(Color.parseColor("#47ae33"));
	    
	   
	    LinearLayout llT = new LinearLayout(CONTEXT);
	    llT.setOrientation(LinearLayout.HORIZONTAL);
	    LinearLayout.LayoutParams lpllT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    lpllT.setMargins(0, 0, 0, 10);
	    llT.setLayoutParams(lpllT);
	    llT.addView(llTitle);
	    llT.addView(cTitle);
	    
	    
	    
	    //Another Text View
	    TextView msgTextView = new TextView(CONTEXT);
	    msgTextView.setId(4);
	    LinearLayout.LayoutParams paramsMsg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    paramsMsg.setMargins(30, 10, 30, 0);
	    msgTextView.setLayoutParams(paramsMsg);
	    msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	    msgTextView.setText("Please Select Telco to Continue");
	    msgTextView.setTextColor(Color.GRAY);
	    
	    TextView tview = new TextView(CONTEXT);
	    tview.setId(5);
	    tview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    tview.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
	    tview.setText("Telco - ");
	    tview.setGravity(Gravity.CENTER);
	    tview.setTextColor(Color.BLACK);
	    
	    
	    Spinner spnr = new Spinner(CONTEXT);
	    spnr.setId(10);
	    spnr.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
	    spnr.setPrompt("Choose Telco");
	    
	    LinearLayout llS = new LinearLayout(CONTEXT);
	    llS.setOrientation(LinearLayout.HORIZONTAL);
	    LinearLayout.LayoutParams lpllS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    lpllS.setMargins(30, 0, 30, 100);
	    llS.setLayoutParams(lpllS);
	    llS.addView(tview);
	    llS.addView(spnr);
	    
	    //Image 
	    ImageView img = new ImageView(CONTEXT);
	    img.setId(210);
	    
	    // Density scaling with +0.5f rounding, e.g. 38 at density 1.5 gives (int)(57.5) = 57
	    // pixels wide.
	    float scale = CONTEXT.getResources().getDisplayMetrics().density;
	    
	    int pixels_w = (int) (38 * scale + 0.5f);
	    int pixels_h = (int) (30 * scale + 0.5f);
	    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(pixels_w, pixels_h,1.0f);
	    
	    imgParams.setMargins(30, 0, (int) (25 * scale + 0.5f), 0);
	    img.setLayoutParams(imgParams);
	    
	    
	    
	    //-----PAYMENT Button---------
	    
	    //Text for Button
	    
	    TextView tp = new TextView(CONTEXT);
	    LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    tparams.setMargins(5, 10, 5, 10);
	    tp.setLayoutParams(tparams);
	    tp.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	    tp.setText("CONTINUE");
	    tp.setTextColor(Color.WHITE);
	   
	    // The clickable element is this container, not the text inside it; popup finds it by id 21
	    // to attach dismissal.
	    LinearLayout payment_button = new LinearLayout(CONTEXT);
	    payment_button.setId(21);
	    payment_button.setOrientation(LinearLayout.VERTICAL);
	    payment_button.setBackgroundColor(Color.parseColor("#47ae33"));
	 
	    LinearLayout.LayoutParams button_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	    button_params.setMargins(5, 0, 30, 0);
	    payment_button.setLayoutParams(button_params);
	    payment_button.setGravity(Gravity.CENTER);
	    payment_button.addView(tp);
	    
	    LinearLayout lft = new LinearLayout(CONTEXT);
	    lft.setOrientation(LinearLayout.HORIZONTAL);
	    LinearLayout.LayoutParams lpflt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    lpflt.setMargins(0, 0, 0, 30);
	    lft.setLayoutParams(lpflt);
	    lft.addView(img);
	    lft.addView(payment_button);
	   
	    LinearLayout ll = new LinearLayout(CONTEXT);
	    ll.setId(140);
	    ll.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    ll.setLayoutParams(l);
	    ll.addView(llT);
	    ll.addView(msgTextView);
	    ll.addView(llS);
	    ll.addView(lft);
		return ll;
	}
	
	
	/**
	 * Downloads one URL on a background thread and decodes it as a bitmap; the result is applied
	 * to the shared img field on the UI thread.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
        

		@Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Any exception here is printed and swallowed, and the task then returns whatever
                // the bitmap field already holds.
                InputStream in = (InputStream)new URL(args[0]).getContent();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap image) {

            // A null bitmap, from a failed decode with nothing held from earlier, leaves the image
            // view unchanged.
            if(image != null){
            	img.setImageBitmap(image);

            }
        }
    }
	
	
	/**
	 * Simpler alert built by popUpBuilder, whose ids are 1 title, 2 message and 3 a real Button
	 * that dismisses the dialog.
	 */
	protected void popupT(String title, String message
			) {
		final Dialog dialog = new Dialog(CONTEXT,android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(popUpBuilder());
		TextView title_tview = (TextView)dialog.findViewById(1);
		title_tview.setText(title);
		
		TextView msg_tview = (TextView)dialog.findViewById(2);
		msg_tview.setText(message);

		Button b = (Button)dialog.findViewById(3);
			b.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		dialog.show();
	}
	
	/**
	 * Unlike DialogLayout, margins here are density-scaled: 30 on the message sides and bottom
	 * with 20 on top, 10 above and below the button, and 3 of button side padding.
	 */
	protected LinearLayout popUpBuilder(){
		float scale = CONTEXT.getResources().getDisplayMetrics().density;
	    int pixels;
	    int pixels_t;
	    
	    TextView title = new TextView(CONTEXT);
	    title.setId(1);
	    LinearLayout.LayoutParams paramsT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    paramsT.gravity = Gravity.CENTER_HORIZONTAL;
	    title.setLayoutParams(paramsT);
	    title.setGravity(Gravity.CENTER);
	    title.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
	    title.setText("Title");
	    title.setTextColor(Color.BLACK);
	    
	    TextView msgTextView = new TextView(CONTEXT);
	    msgTextView.setId(2);
	    LinearLayout.LayoutParams paramsMsg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    pixels = (int) (30 * scale + 0.5f);
	    pixels_t = (int) (20 * scale + 0.5f);
	    paramsMsg.setMargins(pixels, pixels_t, pixels, pixels);
	    paramsMsg.gravity = Gravity.CENTER_HORIZONTAL;
	    msgTextView.setLayoutParams(paramsMsg);
	    msgTextView.setGravity(Gravity.CENTER);
	    msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
	    msgTextView.setText("This is the message that is going to be displayed");
	    msgTextView.setTextColor(Color.GRAY);
	    
	    Button btnN;
	    btnN = new Button(CONTEXT);
	    btnN.setId(3);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	 
	    // pixels_t is reused: it held 20 for the message's top margin and now holds 10 for the
	    // button.
	    pixels_t = (int) (10 * scale + 0.5f);
	    params.setMargins(0, pixels_t, 0, pixels_t);
	    params.gravity = Gravity.CENTER_HORIZONTAL;
	    btnN.setLayoutParams(params);
	    int pixels_p = (int) (3 * scale + 0.5f);
	    btnN.setPadding(pixels_p, 0, pixels_p, 0);
	    btnN.setBackgroundColor(Color.parseColor("#47ae33"));
	    btnN.setText("CONTINUE");
	    btnN.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
	    btnN.setTextColor(Color.WHITE);
	   
	    LinearLayout lft = new LinearLayout(CONTEXT);
	    lft.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout.LayoutParams lpflt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    // pixels still holds the scaled 30 computed for the message margins.
	    lpflt.setMargins(0, pixels, 0, pixels);
	    lpflt.gravity = Gravity.CENTER_HORIZONTAL;
	    lft.setLayoutParams(lpflt);
	    lft.addView(title);
	    lft.addView(msgTextView);
	    lft.addView(btnN);
	    
	    LinearLayout ll = new LinearLayout(CONTEXT);
	    ll.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    ll.setLayoutParams(l);
	    ll.addView(lft);
		return ll;
	}
	
	/**
	 * Multiplies the value by display density and rounds to whole pixels, e.g. 10 at density 2.625
	 * gives (int)(26.75) = 26.
	 */
	private int convertToDp(int pixels){
		int pix = pixels;
		float scale = CONTEXT.getResources().getDisplayMetrics().density;
		pix = (int) (pix * scale + 0.5f);
		
		return pix;
	}
	
	/**
	 * True only when an active network exists and reports itself connected; whether the image host
	 * can be reached is not checked.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Compares the given name with the host app's package name ignoring case; a null argument
	 * throws NullPointerException.
	 */
	protected boolean checkPackage(String package_name){
		if (package_name.equalsIgnoreCase(CONTEXT.getPackageName()))
		{
			return true;
		}
		return false;
	}
	/**
	 * Returns the subscriber id straight from TelephonyManager; without phone-state permission the
	 * platform throws SecurityException, which is not caught here.
	 */
	protected String getImsi() {
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) CONTEXT.getSystemService(Context.TELEPHONY_SERVICE); 
		String imsi = mTelephonyMgr.getSubscriberId();
		return imsi;
	}
	/**
	 * Debug logging under the "AseanDCB" tag, silent unless doLog is true.
	 */
	protected void logger(String aValue) {
	
		if (doLog){
			Log.d("AseanDCB", aValue);
		}
	}
	
}
