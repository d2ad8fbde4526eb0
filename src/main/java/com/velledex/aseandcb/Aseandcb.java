/*
 * Runs an in-app purchase flow on Android. A caller builds Aseandcb with a context and two
 * credentials, then starts a payment through an AseandcbPay or AseandcbCountryPay entry point.
 * Each entry validates the price against per-country lists, stores the purchase in shared string
 * fields and fetches the game title on a background task. When the title arrives, AseandcbProceed
 * opens a country dialog whose layout DialogLayout builds in code; detect dialogs first ask for a
 * service type and then chain to it. In the country dialog, the spinner sets TELCO and the
 * continue button passes the stored fields to a carrier-specific payment class, while problems
 * surface through popup dialogs and helper.logger.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Although it extends Activity, every dialog, system service and resource lookup goes through the
 * CONTEXT field rather than this instance, so a context able to show dialog windows, usually an
 * Activity, must be passed to a constructor. Instance fields carry one purchase at a time between
 * the entry call, the background fetch and the dialog callbacks. Starting a second purchase before
 * the first finishes overwrites them.
 */
public class Aseandcb extends Activity {

	/**
	 * Context used for every dialog, system service and resource read; several methods overwrite
	 * it with their own context argument, so the last one passed is used by all later calls.
	 */
	public Context CONTEXT;
	/**
	 * Current purchase state: MESSAGE and ITEM take the caller's app and item names, AMOUNT is the
	 * digit-only price string, COUNTRY selects the dialog, TELCO records the spinner choice that
	 * continue handlers act on, and APPS_NAME is filled from the server's title reply.
	 */
	public String APPS_NAME, ITEM, MESSAGE, AMOUNT, APP_ID, TELCO, COUNTRY, APP_SECRET;
	/**
	 * Last decoded logo, written by LoadImage on a background thread and returned by it even when
	 * a later download fails.
	 */
	protected Bitmap bitmap;
	/**
	 * Logo view of the most recently built dialog; every dialog method reassigns it, and LoadImage
	 * draws into whatever it holds when the download completes.
	 */
	protected ImageView img;
	/**
	 * Logger and price-list checker, also handed to the carrier payment classes; built by the
	 * constructors and replaced in detectTest.
	 */
	private AdcbHelper helper;
	/**
	 * When true, AseandcbProceed first opens the service-type dialog for the country instead of
	 * going straight to the carrier dialog.
	 */
	protected boolean DETECT = false;
	TelephonyManager tManager;
	TelephonyManager tManagers;

	
	/**
	 * Aseandcb Constructor
	 * This will setup Aseandcb Library.
	 * 
	 * @param context
	 *            as android application context
	 * @param forestId
	 *            as game id given by AseanDCB portal
	 * @param forestKey
	 *            as game key given by AseanDCB portal
	 * 
	 */
	public Aseandcb(Context context, String forestId, String forestKey) {
		CONTEXT = context;
		APP_ID = forestId;
		APP_SECRET = forestKey;
		// The helper receives the same context, so the helper and this object start out on one
		// context; the credentials are only stored here and are sent later by reqAppsName and the
		// carrier pay calls.
		helper = new AdcbHelper(CONTEXT);
	}
	
	/**
	 * Overloaded Aseandcb Constructor
	 * This will setup Aseandcb library.
	 * 
	 * @param context
	 *            as android application context
	 * @param forestId
	 *            as game id given by AseanDCB portal
	 * @param forestKey
	 *            as game key given by AseanDCB portal
	 * @param debug
	 *            as debug mode
	 */
	
	public Aseandcb(Context context, String forestId, String forestKey,
			boolean debug) {
		CONTEXT = context;
		APP_ID = forestId;
		APP_SECRET = forestKey;
		// debug goes straight to the helper; nothing in this class reads it again.
		helper = new AdcbHelper(CONTEXT, debug);
	}
	
	
	/**
	 * Debug Method
	 * @return Keyhash as String
	 */
	public String testKeyHash() {
		// Hashes each signing certificate of the installed package with SHA-1 and Base64-encodes
		// the digest; with several signers the loop keeps only the last hash. Base64.DEFAULT wraps
		// lines, so a real hash ends with a newline character.
		String KeyHashresult = "";
		String packageName = this.CONTEXT.getPackageName();
		try {
			PackageInfo info = CONTEXT.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				KeyHashresult = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (NoSuchAlgorithmException e) {
			// Failures come back as marker text in place of a hash, so callers must compare the
			// result against these strings rather than catch an exception.
			KeyHashresult = "NoSuchAlgorithm";
		} catch (NameNotFoundException e) {
			KeyHashresult = "NameNotFound";
		}
		return KeyHashresult;
	}
	
	/**
	 * this method is used for testing aseandcb library
	 * 
	 * @param context
	 *            as android application context
	 */
	protected void popUpTest(Context context) {
		// Replaces the shared context before showing the dialog, so later calls also use this
		// context.
		CONTEXT = context;
		popup("Package Name", "Package Name is:\n"+CONTEXT.getPackageName());
	}
	
	public void AseandcbPay(String country, String amount, String appName,
			String chargePoint) {
		// Validation throws AseandcbException before anything else runs, for a null context, an
		// empty or non-digit price, or a country that is empty or all digits.
		checkParams(amount, country);
		// Set before the IMSI check so that AseandcbProceed later opens the service-type dialog,
		// even though the country came from the caller rather than the SIM.
		DETECT = true;
		// Only a readable, non-empty IMSI lets the payment start; otherwise the user sees an
		// unsupported-SIM popup and nothing is fetched.
		if(isImsiAvailable()){
			AseandcbPay(CONTEXT, country, appName, amount, chargePoint, APP_ID,
					APP_SECRET);
			// Logged as soon as the call returns, which is before the title fetch it started has
			// completed.
			helper.logger("Country: "+country+"\nPrice: "+amount+"\nItem Name: "+chargePoint+"\nForestID: "
			+APP_ID);
		}else{
			popup("Error", "SIM Card Not Supported");
			helper.logger("Unsupported SIM Card");
		}
	}
	
	
	public void AseandcbPay(String appName, String[] country, String chargePoint) {
		// The array named country holds one price per country, in the fixed order that
		// AseandcbPayDetect indexes: 0 Malaysia, 1 Indonesia, 2 Philippines, 3 Singapore, 4 Sri
		// Lanka, 5 Thailand. Every entry must be made only of digits, even those the SIM's country
		// never reads.
		checkParams(country);
		// No country is passed here; AseandcbPayDetect reads it from the SIM and picks the
		// matching slot of the price array.
		AseandcbPayDetect(CONTEXT, appName, country, chargePoint, APP_ID, APP_SECRET);
	}
	

	public void AseandcbCountryPay(String country, String appName, String amount,
			String chargePoint) {
		// Skips checkParams and every price-list check, so any price string reaches the dialogs;
		// those that parse AMOUNT as a number throw on a non-numeric value.
		MESSAGE = appName;
		ITEM = chargePoint;
		AMOUNT = amount;
		COUNTRY = country;
		DETECT = true;
		// APP_ID and APP_SECRET still come from the constructor because this entry point takes no
		// credentials.
		reqAppsName();
	}
	
	private void detectTest(String country, int level, String appName,
			String[] amount, String chargePoint) {
			// Picks one price by level, so level must be a valid index; an out-of-range level
			// throws after MESSAGE and ITEM are set but before AMOUNT, COUNTRY or DETECT change.
			MESSAGE = appName;
			ITEM = chargePoint;
			AMOUNT = amount[level];
			COUNTRY = country;
			DETECT = true;
			reqAppsName();
			// execute has already run the task's onPreExecute with the old helper, so only
			// onPostExecute and later calls log through this new one.
			helper = new AdcbHelper(CONTEXT);
	}
	

	protected void AseandcbPayDetect(Context context, String appName,
			String[] country, String chargePoint, String appId, String forestKey) {
		CONTEXT = context;
		MESSAGE = appName;
		ITEM = chargePoint;
		APP_ID = appId;
		APP_SECRET = forestKey;
		// The country comes from the SIM, not the caller; a missing or unrecognised SIM country
		// gives null and ends in the SIM-error popup at the bottom of this method.
		COUNTRY = getCountry(CONTEXT);
		try {
			// Each branch reads only its own slot of the price array, so a short array fails only
			// for countries past its end, and the catch below turns that into a prompt to specify
			// prices. For example, three prices with a Singapore SIM reach country[3] and show
			// that error.
			if (this.COUNTRY != null && !this.COUNTRY.isEmpty()) {
				if (COUNTRY.equalsIgnoreCase("Malaysia")) {
					
					helper.logger("Country Malaysia Detected");
					
					TuneDCB dcb = new TuneDCB(CONTEXT, helper);
					
					// Malaysia checks the first helper price list and the dcb SIM test before the
					// other three lists; only when CheckSim returns "1" does the flow go to
					// GetAppName, which fetches carrier credentials instead of the game title and
					// never reaches AseandcbProceed.
					if (helper.isTuneTalkPricePoint(country[0])) {
					
						if (dcb.CheckSim(CONTEXT).equals("1")) {
							
							helper.logger("TuneTalk SIM Detected, Price Point Available" +
									"\nInitializing TuneTalk");
							
							AMOUNT = country[0];
							
							// AMOUNT is stored before the fetch because initTuneDCB reads it when
							// the credential reply arrives.
							GetAppName(APP_ID);
							
						} else if ((helper.isMaxisPricePoint(country[0]))
								|| (helper.isDigiPricePoint(country[0])) || helper.isUmobilePricePoint(country[0])) {
							// A price on the first list with a non-matching SIM is still accepted
							// here if any of the other three lists contains it.
							helper.logger("Maxis or Digi Price Point Available");
							DETECT = true;
							AMOUNT = country[0];
							reqAppsName();
						} else {
							popup("Sorry!", "Unavailable price for : " + country[0]);
						}
					} else if ((helper.isMaxisPricePoint(country[0]))
							|| helper.isDigiPricePoint(country[0]) || helper.isUmobilePricePoint(country[0])) {
						
						helper.logger("Maxis or Digi Price Point Available");
						DETECT = true;
						AMOUNT = country[0];
						reqAppsName();
					} else {
						popup("Sorry!", "Unavailable price for : " + country[0]);
					}
				} else if (COUNTRY.equalsIgnoreCase("Indonesia")) {
					
					helper.logger("Country Indonesia Detected");
					
					// Indonesia, the Philippines, Singapore, Sri Lanka and Thailand follow one
					// pattern: check their own slot, copy it to AMOUNT, set DETECT and fetch the
					// title, or show an unavailable-price popup with that slot's value.
					if (helper.isIndoPricePoint(country[1])) {
						
						helper.logger("Indonesian Price Point Available");
						
						AMOUNT = country[1];
						DETECT = true;
						reqAppsName();
						
					} else {
						
						helper.logger("Indonesian Price Point Unavailable");
						
						popup("Sorry!", "Unavailable price for : " + country[1]);
					}
				} else if (COUNTRY.equalsIgnoreCase("Philippines")
						|| COUNTRY.equalsIgnoreCase("Phillipines")) {
					
					helper.logger("Country Philippines Detected");
					
					if (isPhilippinesPricePoint(country[2])) {
						
						helper.logger("Philippines Price Point Available");
						
						AMOUNT = country[2];
						DETECT = true;
						reqAppsName();
						
					} else {
						
						helper.logger("Philippines Price Point Unvailable");
						
						popup("Sorry!", "Unavailable price for : " + country[2]);
					}
				} else if (COUNTRY.equalsIgnoreCase("Singapore")) {
					
					helper.logger("Country Singapore Detected");
					
					if (isSingaporePricePoint(country[3])) {
					
						helper.logger("Singapore Price Point Available");
						
						AMOUNT = country[3];
						DETECT = true;
						reqAppsName();
						
					} else {
						
						helper.logger("Singapore Price Point Unvailable");
						
						popup("Sorry!", "Unavailable price for : " + country[3]);
					}
				} else if (COUNTRY.equalsIgnoreCase("Sri Lanka")) {
					
					helper.logger("Country Sri Lanka Detected");
					
					if (isLankaPricePoint(country[4])) {
					
						helper.logger("Sri Lanka Price Point Available");
						
						AMOUNT = country[4];
						DETECT = true;
						reqAppsName();
						
					} else {
						helper.logger("Sri Lanka Price Point Unavailable");
						popup("Sorry!", "Unavailable price for : " + country[4]);
					}
				} else if (COUNTRY.equalsIgnoreCase("Thailand")) {
					
					helper.logger("Country Thailand Detected");
					
					if (helper.isThailandPricePoint(country[5])) {
						helper.logger("Thailand Price Point Available");
						AMOUNT = country[5];
						DETECT = true;
						reqAppsName();
					} else {
						helper.logger("Thailand Price Point Unavailable");
						popup("Sorry!", "Unavailable price for: " + country[5]);
					}
				} else {
					helper.logger("No Telcos Available");
					popup("Sorry", "No Available Telco");
				}
			} else {
				helper.logger("SIM not detected");
				popup("Error",
						"Error detecting SIM: \nPlease ensure you have a SIM card inserted"+
						" or contact your service provider");
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			helper.logger("Price Point Array length does not match");
			popup("Error", "Please specify prices");
		}
	}

	protected void AseandcbPay(Context context, String country, String appName,
			String chargePoint, String appId, String forestKey) {
		// Accepts only a country string containing IndoVoucher, which needs no price, so AMOUNT
		// keeps its earlier value; any other country shows the no-telco popup.
		CONTEXT = context;
		MESSAGE = appName;
		APP_ID = appId;
		APP_SECRET = forestKey;
		COUNTRY = country;
		ITEM = chargePoint;
		if (COUNTRY.contains("IndoVoucher"))
			reqAppsName();
		else
			popup("Sorry", "No Available Telco");
	}

	protected void AseandcbPay(Context context, String country, String appName,
			String amount, String chargePoint, String appId, String forestKey) {
		// Same per-country price checks as AseandcbPayDetect, but on one caller-given price and a
		// caller-given country name compared without regard to case; DETECT is not changed here,
		// so it keeps whatever value the caller set.
		CONTEXT = context;
		MESSAGE = appName;
		AMOUNT = amount;
		APP_ID = appId;
		APP_SECRET = forestKey;
		COUNTRY = country;
		ITEM = chargePoint;
		if (COUNTRY.equalsIgnoreCase("Malaysia")) {
			
			helper.logger("Country Malaysia Selected");
			
			TuneDCB dcb = new TuneDCB(CONTEXT, helper);
			// When the price is on the first list but CheckSim is not "1", the price is still
			// accepted if one of the next two lists has it.
			if (helper.isTuneTalkPricePoint(amount)) {
				if (dcb.CheckSim(CONTEXT).equalsIgnoreCase("1")) {
					
					helper.logger("TuneTalk SIM Detected, Price Point Available" +
							"\nInitializing TuneTalk");
					
					// AMOUNT was stored above, so the credential fetch and initTuneDCB pay this
					// price.
					GetAppName(APP_ID);
				} else if ((helper.isMaxisPricePoint(amount))
						|| helper.isDigiPricePoint(amount)) {
					
					helper.logger("Maxis or Digi Price Point Available "+amount);
					
					reqAppsName();
				} else {
					
					helper.logger("Malaysia Price Point Unavailable "+amount);
					
					popup("Sorry!", "Unavailable price for : " + amount);
				}
			} else if ((helper.isMaxisPricePoint(amount))
					|| helper.isDigiPricePoint(amount)) {
				
				helper.logger("Maxis or Digi Price Point Available "+amount);
				
				reqAppsName();
			} else {
				
				helper.logger("Malaysia Price Point Unavailable "+amount);
				
				popup("Sorry!", "Unavailable price for : " + amount);
			}
		} else if (COUNTRY.equalsIgnoreCase("Indonesia")) {
			
			helper.logger("Country Indonesia selected");
			
			if (helper.isIndoPricePoint(amount)) {
				
				helper.logger("Indonesian Price Point Available "+amount);
				
				reqAppsName();
			} else {
				
				helper.logger("Indonesian Price Point Unavailable "+amount);
				
				popup("Sorry!", "Unavailable price for : " + amount);
			}
		} else if (COUNTRY.equalsIgnoreCase("Philippines")
				|| COUNTRY.equalsIgnoreCase("Phillippines")) {
			
			helper.logger("Country Philippines Selected");
			
			if (isPhilippinesPricePoint(amount)) {
				
				helper.logger("Philippines Price Point Available "+amount);
				
				reqAppsName();
			} else {
				
				helper.logger("Philippines Price Point Available "+amount);
				
				popup("Sorry!", "Unavailable price for : " + amount);
			}
		} else if (COUNTRY.equalsIgnoreCase("Sri Lanka")
				|| COUNTRY.equalsIgnoreCase("Lanka")) {
			
			// Both the full name and the short form are accepted, matching AseandcbProceed, which
			// looks for either by substring.
			helper.logger("Country Sri Lanka Selected");
			
			if (isLankaPricePoint(amount)) {
				
				helper.logger("Sri Lanka Price Point Available "+amount);
				
				reqAppsName();
			} else {
				helper.logger("Sri Lanka Price Point Unavailable "+amount);
				popup("Sorry!", "Unavailable price for : " + amount);
			}
		} else if (COUNTRY.equalsIgnoreCase("IndoVoucher")) {
			// Voucher payments skip price validation; the voucher pay calls never receive AMOUNT.
			reqAppsName();
		} else if (COUNTRY.equalsIgnoreCase("IndoATM")) {
			// The ATM option passes when either of the two ATM price lists on helper contains the
			// amount.
			if (helper.isAtmBcaPricePoint(amount) || helper.isAtmBersamaPricePoint(amount)) {
				reqAppsName();
			} else {
				popup("Sorry!", "Invalid Price");
			}
		} else if (COUNTRY.equalsIgnoreCase("Singapore")) {
			
			helper.logger("Country Singapore Selected");
			
			if (isSingaporePricePoint(amount)) {
				
				helper.logger("Singapore Price Point Available "+amount);
				
				reqAppsName();
			} else {
				
				helper.logger("Singapore Price Point Unavailable "+amount);
				
				popup("Sorry!", "Unavailable price for : " + amount);
			}
		} else if (COUNTRY.equalsIgnoreCase("Thailand")) {
			
			helper.logger("Country Thailand Selected");
			
			if (helper.isThailandPricePoint(amount)) {
				
				helper.logger("Thailand Price Point Available "+amount);
				
				reqAppsName();
			} else {
				
				helper.logger("Thailand Price Point Unavailable "+amount);
				
				popup("Sorry!", "Unavailable price for : " + amount);
			}
		} else {
			
			helper.logger("No Telco available for given price point");
			
			popup("Sorry", "No Available Telco");
		}
	}

	protected void reqAppsName() {
		// The request runs on a background thread and its result returns on the UI thread to
		// AppsName, which continues the purchase, so nothing after execute may assume APPS_NAME is
		// known yet.
		final CallWebPageTask0 task = new CallWebPageTask0();
		// Must be set before execute, because onPreExecute shows its progress dialog on this
		// context synchronously inside execute.
		task.applicationContext = CONTEXT;
		// The base address comes from a system property with a built-in default; only the key is
		// URI-encoded, while the id is appended exactly as given.
		String webpage = System.getProperty("aseandcb.url.210.5.41.102", "https://210.5.41.102") + "/Game/API/GetTitle.aspx?forestID="
				+ APP_ID + "&forestKey=" + android.net.Uri.encode(APP_SECRET);
		task.execute(webpage);
	}

	protected void AppsName(String result) {
		// Reply checks run by substring in this order and the first match wins; the first two
		// markers are the fallback texts that getRequest and request return when the call or the
		// read fails.
		String delims = ";";
		String[] tokens = result.split(delims);
		if (result.contains("Failed Connect")) {
			helper.logger("Server: Get Game Name\nStatus: Failed to Connect");
			Toast.makeText(this.CONTEXT, result , Toast.LENGTH_SHORT)
			.show();
		} else if (result.contains("Error")) {
			helper.logger("Server: Get Game Name\nStatus: Error. Check ForestID and ForestKey");
			Toast.makeText(this.CONTEXT, "Error!" , Toast.LENGTH_SHORT)
			.show();
		} else if (result.contains("Game not Exist")) {
			helper.logger("Server: Get Game Name\nStatus: Game does not exist. Register on aseandcb.com");
			Toast.makeText(this.CONTEXT,
					"Game Not Exist", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Only the second ';'-separated field is used, trimmed to drop the newline that
			// request() appends: a reply of 1;Space Run plus newline splits into 1 and Space Run
			// plus newline, giving APPS_NAME Space Run. With no ';' the loop sets nothing and
			// APPS_NAME keeps its old value.
			for (int i = 0; i < tokens.length; i++) {
				if (i != 0) {
					switch (i) {
					case 1:
						APPS_NAME = tokens[i].trim();
						helper.logger("Server: Get Game Name\nStatus: Successful\nGame Name: "+APPS_NAME);
						break;
					}
				}
			}
			// Proceeds on every reply that is none of the three error markers, whether or not a
			// title was found.
			AseandcbProceed();
		}
	}

	protected void AseandcbProceed() {
		// Matches by substring, so COUNTRY must contain one of these names, and a null COUNTRY
		// throws NullPointerException. DETECT chooses the service-type dialog first, except for
		// Sri Lanka and the two Indonesian payment types, which always open their dialog directly.
		if (COUNTRY.contains("Malaysia")) {
			if (DETECT == true){
				MalaysiaDetect();
			}
			else
				Malaysia();
		} else if (COUNTRY.contains("Indonesia")) {
			if (DETECT == true)
				IndonesiaDetect();
			else
				Indonesia();
		} else if ((COUNTRY.contains("Philippines"))
				|| (COUNTRY.contains("Phillippines"))) {
			if (DETECT == true)
				PhilippinesDetect();
			else
				Philippines();
		} else if ((COUNTRY.contains("Sri Lanka")) || (COUNTRY.contains("Lanka"))) {
			SriLanka();
		} else if (COUNTRY.contains("IndoVoucher"))
			IndoVoucher();
		else if (COUNTRY.contains("IndoATM"))
			IndoAtm();
		else if (COUNTRY.contains("Singapore")) {
			if (DETECT == true)
				SingaporeDetect();
			else
				Singapore();
		} else if (COUNTRY.contains("Thailand")) {
			if (DETECT == true)
				ThailandDetect();
			else
				Thailand();
		} else {
			popup("Sorry", "No Available Telco");
		}

	}

	protected void MalaysiaDetect() {
		// Detect dialogs offer only a service-type choice; the carrier list lives in the country
		// dialog opened on continue.
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		// Both rotation branches apply the same wrap-content size; at 180 degrees neither runs and
		// the dialog keeps the size its theme gives it.
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}
		// Views are found by the ids DialogLayout assigns: 1 title, 3 price, 4 hint line, 5 row
		// label, 10 spinner, 21 continue button, 210 logo, 77 notice.
		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amoutn_tv = (TextView) dialog.findViewById(3);
		final TextView continue_tv = (TextView) dialog.findViewById(4);
		final TextView telco_tv = (TextView) dialog.findViewById(5);
		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		// The logo loads in the background and is drawn into img, so img must already point at
		// this dialog's view when the task starts.
		new LoadImage().execute(url);

		continue_tv.setText("Select Payment Method");
		telco_tv.setText("Service - ");
		
		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		
		// AMOUNT is in hundredths of a ringgit, so 50 shows RM 0.50 and 1000 shows RM 10; a value
		// outside this table leaves the label as the single space DialogLayout put there.
		if (AMOUNT.equals("50")) {
			amoutn_tv.setText("RM 0.50");
		} else if (AMOUNT.equals("100")) {
			amoutn_tv.setText("RM 1");
		} else if (AMOUNT.equals("200")) {
			amoutn_tv.setText("RM 2");
		} else if (AMOUNT.equals("300")) {
			amoutn_tv.setText("RM 3");
		} else if (AMOUNT.equals("400")) {
			amoutn_tv.setText("RM 4");
		} else if (AMOUNT.equals("500")) {
			amoutn_tv.setText("RM 5");
		} else if (AMOUNT.equals("600")) {
			amoutn_tv.setText("RM 6");
		} else if (AMOUNT.equals("700")) {
			amoutn_tv.setText("RM 7");
		} else if (AMOUNT.equals("800")) {
			amoutn_tv.setText("RM 8");
		} else if (AMOUNT.equals("900")) {
			amoutn_tv.setText("RM 9");
		} else if (AMOUNT.equals("1000")) {
			amoutn_tv.setText("RM 10");
		} else if (AMOUNT.equals("2000")) {
			amoutn_tv.setText("RM 20");
		} else if (AMOUNT.equals("3000")) {
			amoutn_tv.setText("RM 30");
		} else if (AMOUNT.equals("4000")) {
			amoutn_tv.setText("RM 40");
		} else if (AMOUNT.equals("5000")) {
			amoutn_tv.setText("RM 50");
		} else if (AMOUNT.equals("10000")) {
			amoutn_tv.setText("RM 100");
		}

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);
		// The first entry is a placeholder: selecting it greys the button and makes it
		// unclickable, while a real choice turns it green and clickable.
		ArrayList<String> list = new ArrayList<String>();
		// Default Spinner Text
		list.add("Select Service Type");
		list.add("Operator Billing");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString()
						.equals("Select Service Type")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString()
						.equals("Operator Billing")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Dismissed before the next dialog opens, so only one payment dialog is on screen
				// at a time.
				dialog.dismiss();

				if (spin.getSelectedItem().toString()
						.equals("Operator Billing")) {
					Malaysia();
				}
				
				helper.logger("Malaysian Service Type\nSelected Service Type: "+
				spin.getSelectedItem().toString());

			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	protected void IndonesiaDetect() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amoutn_tv = (TextView) dialog.findViewById(3);
		final TextView continue_tv = (TextView) dialog.findViewById(4);
		final TextView telco_tv = (TextView) dialog.findViewById(5);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		continue_tv.setText("Select Payment Method");
		telco_tv.setText("Service - ");

		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		// Rupiah amounts are shown unchanged after the currency prefix.
		amoutn_tv.setText("RP " + AMOUNT);

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);

		ArrayList<String> list = new ArrayList<String>();
		// Default Spinner Text
		list.add("Select Service Type");
		// Each option appears only when its price lists contain AMOUNT; with none matching, the
		// spinner holds just the placeholder, which disables continue.
		if (helper.isTelkomselPricePoint(AMOUNT) || helper.isXlPricePoint(AMOUNT)) {
			list.add("Operator Billing");
		}
		if (helper.isAtmBcaPricePoint(AMOUNT) || helper.isAtmBersamaPricePoint(AMOUNT)) {
			list.add("ATM");
		}
		if (helper.isSmartfrenPricePoint(AMOUNT) || helper.isSevelinPricePoint(AMOUNT)) {
			list.add("Voucher");
		}

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString()
						.equals("Select Service Type")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString()
						.equals("Operator Billing")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString()
						.equals("ATM")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString()
						.equals("Voucher")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

				// Routing reads the spinner's text rather than TELCO, so a TELCO value left from
				// an earlier dialog does not affect this step.
				if (spin.getSelectedItem().toString()
						.equals("Operator Billing")) {
					Indonesia();
				} else if (spin.getSelectedItem().toString()
						.equals("ATM")) {
					IndoAtm();
				} else if (spin.getSelectedItem().toString()
						.equals("Voucher")) {
					IndoVoucher();
				}
				
				helper.logger("Indonesian Service Type\nSelected Service Type: "+
				spin.getSelectedItem().toString());

			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	protected void PhilippinesDetect() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amoutn_tv = (TextView) dialog.findViewById(3);
		final TextView continue_tv = (TextView) dialog.findViewById(4);
		final TextView telco_tv = (TextView) dialog.findViewById(5);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		continue_tv.setText("Select Payment Method");
		telco_tv.setText("Service - ");

		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		// setCurrency only prefixes the code, so an amount of 100 shows PHP 100.
		amoutn_tv.setText(setCurrency("PHP", AMOUNT));

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);

		ArrayList<String> list = new ArrayList<String>();
		// Default Spinner Text
		list.add("Select Service Type");
		list.add("Operator Billing");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString()
						.equals("Select Service Type")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString()
						.equals("Operator Billing")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

				if (spin.getSelectedItem().toString()
						.equals("Operator Billing")) {
					Philippines();
				}
				
				helper.logger("Philippines Service Type\nSelected Service Type: "+
				spin.getSelectedItem().toString());

			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	protected void SingaporeDetect() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amoutn_tv = (TextView) dialog.findViewById(3);
		final TextView continue_tv = (TextView) dialog.findViewById(4);
		final TextView telco_tv = (TextView) dialog.findViewById(5);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		continue_tv.setText("Select Payment Method");
		telco_tv.setText("Service - ");

		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		// Singapore prices are whole dollars: 3 shows SGD 3.00 and 100 shows SGD 100.00; a value
		// outside the table leaves the label as a single space.
		if (AMOUNT.equals("3")) {
			amoutn_tv.setText("SGD 3.00");
		} else if (AMOUNT.equals("4")) {
			amoutn_tv.setText("SGD 4.00");
		} else if (AMOUNT.equals("5")) {
			amoutn_tv.setText("SGD 5.00");
		} else if (AMOUNT.equals("6")) {
			amoutn_tv.setText("SGD 6.00");
		} else if (AMOUNT.equals("7")) {
			amoutn_tv.setText("SGD 7.00");
		} else if (AMOUNT.equals("8")) {
			amoutn_tv.setText("SGD 8.00");
		} else if (AMOUNT.equals("9")) {
			amoutn_tv.setText("SGD 9.00");
		} else if (AMOUNT.equals("10")) {
			amoutn_tv.setText("SGD 10.00");
		} else if (AMOUNT.equals("20")) {
			amoutn_tv.setText("SGD 20.00");
		} else if (AMOUNT.equals("30")) {
			amoutn_tv.setText("SGD 30.00");
		} else if (AMOUNT.equals("40")) {
			amoutn_tv.setText("SGD 40.00");
		} else if (AMOUNT.equals("50")) {
			amoutn_tv.setText("SGD 50.00");
		} else if (AMOUNT.equals("100")) {
			amoutn_tv.setText("SGD 100.00");
		}

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);

		ArrayList<String> list = new ArrayList<String>();
		// Default Spinner Text
		list.add("Select Service Type");
		list.add("Operator Billing");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString()
						.equals("Select Service Type")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString()
						.equals("Operator Billing")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

				if (spin.getSelectedItem().toString()
						.equals("Operator Billing")) {
					Singapore();
				}
				
				helper.logger("Singaporean Service Type\nSelected Service Type: "+
				spin.getSelectedItem().toString());

			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
	
	protected void ThailandDetect() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amoutn_tv = (TextView) dialog.findViewById(3);
		final TextView continue_tv = (TextView) dialog.findViewById(4);
		final TextView telco_tv = (TextView) dialog.findViewById(5);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		continue_tv.setText("Select Payment Method");
		telco_tv.setText("Service - ");

		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		// Baht amounts are shown unchanged after the currency code.
		amoutn_tv.setText("THB " + AMOUNT);

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);

		ArrayList<String> list = new ArrayList<String>();
		// Default Spinner Text
		list.add("Select Service Type");
		list.add("Operator Billing");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString()
						.equals("Select Service Type")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString()
						.equals("Operator Billing")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

				if (spin.getSelectedItem().toString()
						.equals("Operator Billing")) {
					Thailand();
				}
				
				helper.logger("Thailand Service Type\nSelected Service Type: "+
				spin.getSelectedItem().toString());

			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	protected void Indonesia() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amoutn_tv = (TextView) dialog.findViewById(3);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		amoutn_tv.setText("RP " + AMOUNT);

		// Payment objects are created when the dialog opens; only the one matching TELCO is used
		// on continue.
		final Telkomsel tel = new Telkomsel();
		final PulsaXL pxl = new PulsaXL();
		final MifeXl xl = new MifeXl();

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);

		// The click listener is attached before the spinner is set up; it reads TELCO only when
		// clicked, after the spinner's listener has stored the choice.
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// These are separate ifs on TELCO, which the spinner below sets; TELCO keeps the
				// value from any earlier dialog until a selection here replaces it.
				if (TELCO.contains("Telkomsel")) {
					// Any exception from the first carrier's pay call is treated as a wrong SIM
					// and reported that way; the dialog closes either way.
					try {
						tel.TelkomselPay(CONTEXT, APP_ID,
								APP_SECRET, AMOUNT, 
								helper);
						helper.logger("Indonesian Service"+
						"\nTelkomsel Selected");
					} catch (Exception e) {
						popup("Telkomsel",
								"Error\nPlease use a Telkomsel SIM Card" +
								"\nIf you are using dual SIM cards, kindly use only the Telkomsel SIM card for payment");
						helper.logger("Indonesian Service\nTelkomsel SIM Card Not Detected");
					}
					dialog.dismiss();
				}
				if (TELCO.contains("PulsaXL")) {
					pxl.PulsaXLPayment(CONTEXT, MESSAGE, AMOUNT,
							ITEM, APP_ID, APP_SECRET);
					dialog.dismiss();
					helper.logger("Indonesian Service\nPulsaXL Selected");
				}
				// Exact match, unlike the substring checks above, so TELCO must equal the spinner
				// text.
				if (TELCO.equalsIgnoreCase("XL Axiata")) {
					xl.MifeXlPay(CONTEXT, MESSAGE, AMOUNT,
							ITEM, APP_ID, APP_SECRET, helper);
					dialog.dismiss();
					helper.logger("Indonesian Service\nXL Selected");
				}
			}
		});

		// Telco List
		ArrayList<String> list = new ArrayList<String>();
		// Default Spinner Text
		list.add("Select Telco");
		// Only the two carriers whose price lists contain AMOUNT are offered.
		if(helper.isTelkomselPricePoint(AMOUNT)){
			list.add("Telkomsel");
		}
		if (helper.isXlPricePoint(AMOUNT)) {
			list.add("XL Axiata");
		}
		// The notice view, hidden by default in DialogLayout, is shown only while the first
		// carrier is selected, to ask the user to remove other SIM cards.
		final TextView notification_tv = (TextView) dialog.findViewById(77);
		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
					notification_tv.setVisibility(View.GONE);
				} else if (spin.getSelectedItem().toString()
						.equals("Telkomsel")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					// TELCO is what the continue handler acts on, so assigning it here links the
					// spinner choice to a payment branch.
					TELCO = "Telkomsel";
					notification_tv
							.setText("Only Available with Telkomsel SIM" +
									"\nPlease remove any other SIM card.");
					notification_tv.setVisibility(View.VISIBLE);
				} else if (spin.getSelectedItem().toString()
						.equals("PulsaXL")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "PulsaXL";
					notification_tv.setVisibility(View.GONE);
				} else if (spin.getSelectedItem().toString()
						.equals("XL Axiata")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "XL Axiata";
					notification_tv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		dialog.setCancelable(true);
		dialog.show();
	}

	protected void Malaysia() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());

		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amoutn_tv = (TextView) dialog.findViewById(3);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		// Converts from hundredths by floating division, so 50 shows RM 0.5 and 1000 shows RM
		// 10.0; a non-numeric AMOUNT throws NumberFormatException here.
		amoutn_tv.setText("RM " + (Double.parseDouble(AMOUNT) / 100));

		final TuneTalk tu = new TuneTalk();
		final Celcom cel = new Celcom();
		final Maxis max = new Maxis();
		final IsentricDigi digi = new IsentricDigi();
		final Umobile umobile = new Umobile();

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);

		ArrayList<String> list = new ArrayList<String>();
		// Default Spinner Text
		list.add("Select Telco");
		// Three carrier entries can appear, each only when its helper price list contains AMOUNT.
		if(helper.isDigiPricePoint(AMOUNT)){
			list.add("Digi");
		}
		if(helper.isMaxisPricePoint(AMOUNT)){
			list.add("Maxis");
		}
		if(helper.isUmobilePricePoint(AMOUNT)){
			list.add("UMobile");
		}
		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString()
						.equals("TuneTalk")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString().equals("Celcom")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString().equals("Maxis")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString().equals("Digi")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				} else if (spin.getSelectedItem().toString().equals("UMobile")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

				// Routing uses the spinner text; each carrier receives the shared fields in its
				// own argument order.
				if (spin.getSelectedItem().toString().equals("TuneTalk")) {
					tu.TuneTalkPay(CONTEXT, MESSAGE, AMOUNT,
							ITEM, APP_ID, APP_SECRET);
					helper.logger("Malaysian Service" +
							"\nTuneTalk Selected");
				} else if (spin.getSelectedItem().toString().equals("Celcom")) {
					cel.CelcomPay(CONTEXT, MESSAGE, AMOUNT,
							ITEM, APP_ID, APP_SECRET);

					helper.logger("Malaysian Service" +
							"\nCelcom Selected");
				} else if (spin.getSelectedItem().toString().equals("Maxis")) {
					// AMOUNT is parsed to int here, so a digit string beyond the int range, which
					// checkParams still accepts, throws NumberFormatException; the title from the
					// server is passed rather than MESSAGE.
					max.MaxisPay(CONTEXT, ITEM, "12345", APPS_NAME,
							Integer.parseInt(AMOUNT), APP_ID, helper);

					helper.logger("Malaysian Service" +
							"\nMaxis Selected");
				} else if (spin.getSelectedItem().toString().equals("Digi")) {
					digi.DigiPay(CONTEXT, MESSAGE, AMOUNT,
							ITEM, APP_ID, APP_SECRET, helper);

					helper.logger("Malaysian Service" +
							"\nDigi Selected");
				} else if (spin.getSelectedItem().toString().equals("UMobile")) {
					umobile.UmobilePay(CONTEXT, MESSAGE, AMOUNT,
							ITEM, APP_ID, APP_SECRET, helper);
					
					helper.logger("Malaysian Service" +
							"\nUMobile Selected");
				}

			}
		});

		dialog.setCancelable(true);
		dialog.show();
	}

	protected void Singapore() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amount_tv = (TextView) dialog.findViewById(3);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		if (AMOUNT.equals("3")) {
			amount_tv.setText("SGD 3.00");
		} else if (AMOUNT.equals("4")) {
			amount_tv.setText("SGD 4.00");
		} else if (AMOUNT.equals("5")) {
			amount_tv.setText("SGD 5.00");
		} else if (AMOUNT.equals("6")) {
			amount_tv.setText("SGD 6.00");
		} else if (AMOUNT.equals("7")) {
			amount_tv.setText("SGD 7.00");
		} else if (AMOUNT.equals("8")) {
			amount_tv.setText("SGD 8.00");
		} else if (AMOUNT.equals("9")) {
			amount_tv.setText("SGD 9.00");
		} else if (AMOUNT.equals("10")) {
			amount_tv.setText("SGD 10.00");
		} else if (AMOUNT.equals("20")) {
			amount_tv.setText("SGD 20.00");
		} else if (AMOUNT.equals("30")) {
			amount_tv.setText("SGD 30.00");
		} else if (AMOUNT.equals("40")) {
			amount_tv.setText("SGD 40.00");
		} else if (AMOUNT.equals("50")) {
			amount_tv.setText("SGD 50.00");
		} else if (AMOUNT.equals("100")) {
			amount_tv.setText("SGD 100.00");
		}

		final M1 m1 = new M1();

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Acts on TELCO, which the spinner sets from its text; the paying branch parses
				// AMOUNT to int, so prices beyond the int range throw.
				if (TELCO.contains("StarHub")) {
					dialog.dismiss();
				} else if (TELCO.contains("M1 Post-Paid")) {
					m1.M1Pay(CONTEXT, ITEM, "12345",
							APPS_NAME,
							Integer.parseInt(AMOUNT), APP_ID, helper);
					dialog.dismiss();
				}
			}
		});

		// Telco List
		String[] telcos = new String[] { "Select Telco", "M1 Post-Paid" };

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, telcos);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString()
						.equals("StarHub")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "StarHub";
					
					helper.logger("Singaporean Service" +
							"\nStarHub Selected");
				} else if (spin.getSelectedItem().toString()
						.equals("M1 Post-Paid")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "M1 Post-Paid";
					
					helper.logger("Singaporean Service" +
							"\nM1 Selected");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		dialog.setCancelable(true);
		dialog.show();
	}

	protected void Philippines() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amoutn_tv = (TextView) dialog.findViewById(3);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		amoutn_tv.setText(setCurrency("PHP", AMOUNT));

		final CodapayPhilippines coda = new CodapayPhilippines();

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// TELCO holds a short tag set by the spinner rather than the entry's own text, and
				// the paying branch looks for that tag by substring.
				if (TELCO.contains("Globe")) {
					dialog.dismiss();
					
					helper.logger("Philippines Service\nGlobe Selected");
					
				} else if (TELCO.contains("Codapay")) {
					coda.CodapayPhilippinesPay(CONTEXT, APP_ID,
							AMOUNT, ITEM, helper);
					dialog.dismiss();
					helper.logger("Philippines Service\nCodapay Philippines Selected");
				}
			}
		});

		// Telco List
		String[] telcos = new String[] { "Select Telco", "Smart, Sun & Globe" };

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, telcos);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("Globe")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Globe";
				} else if (spin.getSelectedItem().toString()
						.equalsIgnoreCase("Smart, Sun & Globe")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Codapay";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		dialog.setCancelable(true);
		dialog.show();
	}

	protected void SriLanka() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amount_tv = (TextView) dialog.findViewById(3);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		// Rupee amounts are shown unchanged after the code.
		amount_tv.setText("LKR " + AMOUNT);

		final AxiataDialog axiataDialog = new AxiataDialog();

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog stays open unless TELCO holds the one supported tag.
				if (TELCO.contains("Dialog")) {
					axiataDialog.DialogPay(CONTEXT, MESSAGE, AMOUNT,
							ITEM, APP_ID, APP_SECRET, helper);
					dialog.dismiss();
				}
			}
		});

		// Telco List
		String[] telcos = new String[] { "Select Telco", "Dialog" };

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, telcos);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("Dialog")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Dialog";
					helper.logger("Sri Lanka Service\nDialog Selected");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		dialog.setCancelable(true);
		dialog.show();
	}
	
	protected void Thailand() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView amount_tv = (TextView) dialog.findViewById(3);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		welcome_tv.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		amount_tv.setText("THB " + AMOUNT);

		final AIS ais = new AIS();

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TELCO.contains("AIS")) {
					// This carrier receives the server title in APPS_NAME rather than the caller's
					// app name in MESSAGE.
					ais.AISPay(CONTEXT, ITEM, APPS_NAME, AMOUNT, APP_ID, helper);
					dialog.dismiss();
					helper.logger("Thailand Service\nAIS Selected");
				}
			}
		});

		ArrayList<String> list = new ArrayList<String>();
		// Default Spinner Text
		list.add("Select Telco");
		list.add("AIS");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString().equals("Select Telco")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString().equals("AIS")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "AIS";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		dialog.setCancelable(true);
		dialog.show();
	}

	protected void IndoVoucher() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView continue_tv = (TextView) dialog.findViewById(4);
		final TextView telco_tv = (TextView) dialog.findViewById(5);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);
		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";
		new LoadImage().execute(url);

		continue_tv.setText("Select Payment Method");
		telco_tv.setText("Service - ");

		final TextView welcome_tv_voucher = (TextView) dialog.findViewById(1);
		final TextView amount_tv_voucher = (TextView) dialog.findViewById(3);

		welcome_tv_voucher.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		amount_tv_voucher.setText("IDR PRICE");
		// The price label is hidden but keeps its space in the layout, because none of the voucher
		// pay calls below receives AMOUNT.
		amount_tv_voucher.setVisibility(View.INVISIBLE);

		final Smartfren smartfren = new Smartfren();
		final Sevelin sevelin = new Sevelin();
		final XLVoucher xlVoucher = new XLVoucher();

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each branch passes the caller's names and credentials; the price is left to the
				// voucher service.
				if (TELCO.contains("Smartfren")) {
					smartfren.SmartfrenVoucher(CONTEXT, MESSAGE, ITEM, 
							APP_ID, APP_SECRET, helper);
					dialog.dismiss();
					helper.logger("Indonesian Voucher Service"+
					"\nSmartfren Selected");
				} else if (TELCO.contains("Sevelin")) {
					sevelin.SevelinVoucherPayment(CONTEXT, MESSAGE, ITEM,
							APP_ID, APP_SECRET, helper);
					dialog.dismiss();
					helper.logger("Indonesian Voucher Service"+
					"\nSevelin Selected");
				} else if (TELCO.contains("XLVoucher")) {
					xlVoucher.XLVoucherPayment(CONTEXT, MESSAGE,
							ITEM, APP_ID, APP_SECRET);
					dialog.dismiss();
					helper.logger("Indonesian Voucher Service"+
					"\nXLVoucher Selected");
				}
			}
		});

		ArrayList<String> list = new ArrayList<String>();
		// Default Spinner Text
		list.add("Select Service");
		list.add("Smartfren");
		list.add("Sevelin");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString()
						.equals("Select Service")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString()
						.equals("Smartfren")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Smartfren";
				} else if (spin.getSelectedItem().toString()
						.equals("Sevelin")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "Sevelin";
				} else if (spin.getSelectedItem().toString()
						.equals("XLVoucher")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "XLVoucher";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		dialog.setCancelable(true);
		dialog.show();
	}

	protected void IndoAtm() {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(DialogLayout());
		Display display = ((WindowManager) CONTEXT
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		if (rotation == Surface.ROTATION_0) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			LayoutParams layoutParams = new LayoutParams();
			Window mdialog = dialog.getWindow();
			layoutParams.copyFrom(mdialog.getAttributes());
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			mdialog.setAttributes(layoutParams);
		}

		final TextView continue_tv = (TextView) dialog.findViewById(4);
		final TextView telco_tv = (TextView) dialog.findViewById(5);

		continue_tv.setText("Select Payment Method");
		telco_tv.setText("Service - ");

		final TextView welcome_tv_atm = (TextView) dialog.findViewById(1);
		final TextView amount_tv_atm = (TextView) dialog.findViewById(3);

		img = (ImageView) dialog.findViewById(210);
		img.setScaleType(ImageView.ScaleType.FIT_START);

		String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";

		new LoadImage().execute(url);

		welcome_tv_atm.setText(ITEM + " (" + APPS_NAME + ")" + "    ");
		// concat throws NullPointerException on a null AMOUNT, unlike the + joins in the other
		// dialogs, which print null.
		amount_tv_atm.setText("IDR ".concat(AMOUNT));

		final ATMBCA atmbca = new ATMBCA();
		final ATMBersama atmBersama = new ATMBersama();

		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Branches are chosen by substring on TELCO, which only this dialog's spinner sets
				// to an ATM tag.
				if (TELCO.contains("ATM BCA")) {
						atmbca.AtmBcaPayment(CONTEXT, AMOUNT, MESSAGE, ITEM,
								APP_ID, APP_SECRET, helper);
					dialog.dismiss();
					helper.logger("Indonesian ATM Service" +
						"\nATM BCA Selected");
				} else if (TELCO.contains("ATM Bersama")) {
					atmBersama.ATMBersamaPayment(CONTEXT, AMOUNT,
							MESSAGE, ITEM, APP_ID, APP_SECRET, helper);
					dialog.dismiss();
					helper.logger("Indonesian ATM Service" +
						"\nATM Bersama Selected");
				}
			}
		});

		ArrayList<String> list = new ArrayList<String>();
		// Default Spinner Text
		list.add("Select Service");
		list.add("ATM BCA");
		list.add("ATM Bersama");

		final Spinner spin = (Spinner) dialog.findViewById(10);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(CONTEXT,
				android.R.layout.simple_spinner_item, list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (spin.getSelectedItem().toString()
						.equals("Select Service")) {
					btnContinue.setBackgroundColor(Color.GRAY);
					btnContinue.setClickable(false);
				} else if (spin.getSelectedItem().toString()
						.equals("ATM BCA")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "ATM BCA";
				} else if (spin.getSelectedItem().toString()
						.equals("ATM Bersama")) {
					btnContinue.setBackgroundColor(Color.parseColor("#47ae33"));
					btnContinue.setClickable(true);
					TELCO = "ATM Bersama";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		dialog.setCancelable(true);
		dialog.show();
	}

	protected String getRequest(String url) {

		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		// Default returned when execute throws, for example when no connection can be made;
		// AppsName and idResult look for its wording.
		String result = "Failed Connect to server!";
		try {
			HttpResponse httpResp = client.execute(request);
			result = request(httpResp);
		} catch (Exception e) {
		} finally {
			// The client is shut down after every request, so each call opens fresh connections.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	protected static String request(HttpResponse r) {

		// Returned if the body cannot be read; any exception, even partway through, discards the
		// text read so far.
		String result = "Error";
		try {
			InputStream input = r.getEntity().getContent();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(input));
			StringBuilder sb = new StringBuilder();
			String l = null;
			while ((l = reader.readLine()) != null) {
				// Every line gets a newline appended, so a non-empty reply always ends with one;
				// callers trim the last field they use.
				sb.append(l + "\n");
			}
			input.close();

			result = sb.toString();
		} catch (Exception e) {

		}
		return result;
	}
	
	protected LinearLayout DialogLayout() {
		TextView welcome_tv;
		welcome_tv = new TextView(CONTEXT);
		// The ids set here form the contract with every dialog method, which looks views up by
		// number after setContentView; changing one means changing those lookups.
		welcome_tv.setId(1);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		
		
		welcome_tv.setLayoutParams(params1);
		welcome_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		welcome_tv.setText("Apps Name");
		welcome_tv.setTextColor(Color.BLACK);

		final LinearLayout linearLayout1 = new LinearLayout(CONTEXT);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		// Margins are raw pixels, unlike the logo size below, which is converted from dp.
		params6.setMargins(30, 20, 0, 0);
		linearLayout1.setLayoutParams(params6);
		
		linearLayout1.addView(welcome_tv);

		TextView amount_tv;
		amount_tv = new TextView(CONTEXT);
		amount_tv.setId(3);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params2.setMargins(5, 20, 30, 0);
		amount_tv.setLayoutParams(params2);
		amount_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		amount_tv.setText(" ");
		amount_tv.setTextColor(Color.parseColor("#47ae33"));

		final LinearLayout linearLayout2 = new LinearLayout(CONTEXT);
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params3.setMargins(0, 0, 0, 10);
		linearLayout2.setLayoutParams(params3);
		
		// The title column's weight lets it take the row's spare width, pushing the price label to
		// the right.
		linearLayout2.addView(linearLayout1);
		linearLayout2.addView(amount_tv);

		TextView continue_tv;
		continue_tv = new TextView(CONTEXT);
		continue_tv.setId(4);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params4.setMargins(30, 10, 30, 0);
		continue_tv.setLayoutParams(params4);
		continue_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Dialogs that never set views 4 or 5, such as the carrier dialogs, show these defaults: a
		// prompt to pick a carrier and a carrier label beside the spinner.
		continue_tv.setText("Please Select Telco to Continue");
		continue_tv.setTextColor(Color.GRAY);
		
		TextView telco_tv;
		telco_tv = new TextView(CONTEXT);
		telco_tv.setId(5);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		telco_tv.setLayoutParams(params5);
		telco_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		telco_tv.setText("Telco - ");
		telco_tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		telco_tv.setTextColor(Color.BLACK);

		final Spinner spin = new Spinner(CONTEXT);
		spin.setId(10);
		spin.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.0f));
		spin.setPrompt("Select Payment Method");

		final LinearLayout linearLayout3 = new LinearLayout(CONTEXT);
		linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		params7.setMargins(30, 0, 30, 50);
		linearLayout3.setLayoutParams(params7);
		
		linearLayout3.addView(telco_tv);
		linearLayout3.addView(spin);
		
		
		TextView notification_tv;
		notification_tv = new TextView(CONTEXT);
		notification_tv.setId(77);
		LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params8.setMargins(30, 10, 30, 10);
		notification_tv.setLayoutParams(params8);
		notification_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		notification_tv.setText("Testing 123");
		notification_tv.setTextColor(Color.GRAY);
		notification_tv.setVisibility(View.GONE); // Default
		
		ImageView img;
		img = new ImageView(CONTEXT);
		img.setId(210);
		Resources r = CONTEXT.getResources();
		// The logo box is 38 by 30 dp, rounded to pixels by adding 0.5 before truncation; at
		// density 2.0, 38 dp becomes 76.5 and so 76 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38,
				r.getDisplayMetrics());
		float px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				r.getDisplayMetrics());
		float px3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
				r.getDisplayMetrics());
		LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(
				(int) (px + 0.5f), (int) (px2 + 0.5f), 1.0f);
		params9.setMargins(30, 0, (int) (px3 + 0.5f), 0);
		img.setLayoutParams(params9);

		TextView btnTextContinue;
		btnTextContinue = new TextView(CONTEXT);
		LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params10.setMargins(5, 10, 5, 10);
		btnTextContinue.setLayoutParams(params10);
		btnTextContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnTextContinue.setText("CONTINUE");
		btnTextContinue.setTextColor(Color.WHITE);

		final LinearLayout btnContinueLayout = new LinearLayout(CONTEXT);
		btnContinueLayout.setId(21);
		btnContinueLayout.setOrientation(LinearLayout.VERTICAL);
		// Starts green; dialogs with a spinner grey it out while the placeholder is selected.
		btnContinueLayout.setBackgroundColor(Color.parseColor("#47ae33"));
		LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		params11.setMargins(5, 0, 30, 0);
		btnContinueLayout.setLayoutParams(params11);
		btnContinueLayout.setGravity(Gravity.CENTER_HORIZONTAL | 
				Gravity.CENTER_VERTICAL | Gravity.CENTER);
		btnContinueLayout.addView(btnTextContinue);
		
		final LinearLayout btnMain = new LinearLayout(CONTEXT);
		btnMain.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params12.setMargins(0, 50, 0, 30);
		btnMain.setLayoutParams(params12);
		
		btnMain.addView(img);
		btnMain.addView(btnContinueLayout);

		final LinearLayout mainLinearLayout = new LinearLayout(CONTEXT);
		mainLinearLayout.setId(140);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		mainLinearLayout.addView(linearLayout2);
		mainLinearLayout.addView(continue_tv);
		mainLinearLayout.addView(linearLayout3);
		mainLinearLayout.addView(notification_tv);
		mainLinearLayout.addView(btnMain);
		
		return mainLinearLayout;
	}
	
	private class CallWebPageTask0 extends AsyncTask<String, Void, String> {

		/**
		 * Must be set by the creator before execute, since onPreExecute needs it for the progress
		 * dialog.
		 */
		protected Context applicationContext;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// before the request begins, show a progress indicator
			helper.logger("Server: Get Game Name Initialized");
			// The indeterminate progress dialog stays up until onPostExecute cancels it.
			dialog = ProgressDialog.show(this.applicationContext, "Initializing",
					"Please Wait...", true);

		}

		@Override
		protected String doInBackground(String... urls) {
			// Runs off the UI thread; getRequest returns marker text instead of throwing on
			// network errors.
			return getRequest(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is closed before AppsName may open the next dialog.
			dialog.cancel();
			AppsName(result);
			helper.logger("Server: Get Game Name Completed\n Result: "+result);
		}
	}

	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				InputStream in = (InputStream) new URL(args[0]).getContent();
				// Writes the shared bitmap field, so after a failed download the task returns the
				// previous image, if any, and that image is shown instead of the error being
				// logged.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();

			} catch (Exception e) {
				e.printStackTrace();

			}
			return bitmap;

		}

		@Override
		protected void onPostExecute(Bitmap image) {

			if (image != null) {
				img.setImageBitmap(image);

			} else {
				helper.logger("Error Getting Image");

			}
		}
	}

	protected int convertStringInt(String amount) {
		// Returns 0 for anything Integer.parseInt rejects, such as 12a, null or a value above the
		// int range, so 0 doubles as the invalid result.
		try {
			return Integer.parseInt(amount);
		} catch (Exception e) {
			return 0;
		}
	}
	
	protected String getCountryID() {
		TelephonyManager tm;
		String countryID = null;
		try {
			tm = (TelephonyManager) CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
			// The SIM's ISO country code in upper case; any exception shows an error popup and
			// leaves the result null.
			countryID = tm.getSimCountryIso().toUpperCase();
			
		} catch (Exception e) {
			popup("Error", "No Sim :" + e.toString());
		}
		return countryID;
	}

	protected String getCountryID(Context context) {
		TelephonyManager tm;
		String countryID = null;
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			countryID = tm.getSimCountryIso().toUpperCase();
		} catch (Exception e) {
			popup("Error", "No Sim :" + e.toString());
			helper.logger("SIM Not Detected");
		}
		
		// Logged on success and failure alike, so a null ID also reaches the log.
		helper.logger("Detected CountryID: "+countryID);
		return countryID;
	}

	protected String getCountry() {
		String getCountryID = getCountryID(CONTEXT);
		String Country = null;
		// Each branch queries the SIM again through getCountryID, so one call logs the code
		// several times; a code outside the six listed leaves the result null.
		if (getCountryID != null) {
			
			if (getCountryID(CONTEXT).equalsIgnoreCase("MY")) {
				Country = "Malaysia";

			} else if (getCountryID(CONTEXT).equalsIgnoreCase("ID")) {
				Country = "Indonesia";
				
			} else if (getCountryID(CONTEXT).equalsIgnoreCase("PH")) {
				Country = "Philippines";
				
			} else if (getCountryID(CONTEXT).equalsIgnoreCase("SG")) {
				Country = "Singapore";
				
			} else if (getCountryID(CONTEXT).equalsIgnoreCase("LK")) {
				Country = "Sri Lanka";
				
			} else if (getCountryID(CONTEXT).equalsIgnoreCase("TH")) {
				Country = "Thailand";
			}
		}
		helper.logger("Detected Country: "+Country);
		return Country;
	}

	protected String getCountry(Context context) {
		String getCountryID = getCountryID(context);
		String Country = null;
		// Same mapping as getCountry() but on the given context; callers treat null as no usable
		// SIM country.
		if (getCountryID != null) {
			if (getCountryID(context).equalsIgnoreCase("MY")) {
				Country = "Malaysia";

			} else if (getCountryID(context).equalsIgnoreCase("ID")) {
				Country = "Indonesia";
				
			} else if (getCountryID(context).equalsIgnoreCase("PH")) {
				Country = "Philippines";
				
			} else if (getCountryID(context).equalsIgnoreCase("SG")) {
				Country = "Singapore";
				
			} else if (getCountryID(context).equalsIgnoreCase("LK")) {
				Country = "Sri Lanka";
				
			} else if (getCountryID(context).equalsIgnoreCase("TH")) {
				Country = "Thailand";
			}
		}
		helper.logger("Detected Country: "+Country);
		return Country;
	}

	// To allow showing popup easily
	protected void popup(String title, String message) {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(DialogLayout());

		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView continue_tv = (TextView) dialog.findViewById(4);
		final TextView telco_tv = (TextView) dialog.findViewById(5);
		final Spinner spin_telco = (Spinner) dialog.findViewById(10);
		final LinearLayout btnContinue = (LinearLayout) dialog
				.findViewById(21);

		welcome_tv.setText(title);
		continue_tv.setText(message);
		// GONE removes both views from the layout, so the message sits directly above the button
		// row.
		telco_tv.setVisibility(View.GONE);
		spin_telco.setVisibility(View.GONE);
		// Padding is converted from dp so the button text keeps room at any screen density.
		btnContinue.setPadding(convertToDp(10), 0, convertToDp(10), 0);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
		
		// The logo is requested only when a network is active, so offline popups leave the logo
		// area empty.
		if (isNetworkAvailable()) {
			img = (ImageView) dialog.findViewById(210);
			img.setScaleType(ImageView.ScaleType.FIT_START);
			String url = System.getProperty("aseandcb.url.aseandcb.com", "http://aseandcb.com") + "/wp-content/uploads/2015/04/Asean-DCB-Logo.png";
			new LoadImage().execute(url);
		}
		
		LinearLayout mainLinearLayout = (LinearLayout) dialog
				.findViewById(140);
		

		dialog.show();
	}

	private int convertToDp(int sizeInDP) {
		// Converts dp to whole pixels with rounding: at density 1.5, 10 dp is 15.0, plus 0.5
		// truncates to 15; at density 2.0 it gives 20.
		Resources r = CONTEXT.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP,
				r.getDisplayMetrics());
		return (int) (px + 0.5f);
	}

	// To allow showing popup easily
	protected void popupT(String title, String message) {
		final Dialog dialog = new Dialog(CONTEXT,
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(DialogLayout());

		// Keeps the spinner row visible and sets no click listener on continue, so the dialog
		// closes only when cancelled, for example with back.
		final TextView welcome_tv = (TextView) dialog.findViewById(1);
		final TextView continue_tv = (TextView) dialog.findViewById(4);

		welcome_tv.setText(title);
		continue_tv.setText(message);

		dialog.show();
	}

	protected LinearLayout popUpBuilder() {
		Resources r = CONTEXT.getResources();
		TextView welcome_tv;
		welcome_tv = new TextView(CONTEXT);
		// Ids 1 to 3 here follow their own numbering: here 3 is the button, while in DialogLayout
		// it is the price label.
		welcome_tv.setId(1);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER_HORIZONTAL;
		
		welcome_tv.setLayoutParams(params1);
		welcome_tv.setGravity(Gravity.CENTER);
		welcome_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		welcome_tv.setText("Title");
		welcome_tv.setTextColor(Color.BLACK);

		TextView continue_tv;
		continue_tv = new TextView(CONTEXT);
		continue_tv.setId(2);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// px1 is 30 dp and serves as side, bottom and outer margins; px2 is reused for 20 dp, then
		// 10 dp, then 3 dp, so each use reads the value assigned just before it.
		float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
				r.getDisplayMetrics());
		float px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				r.getDisplayMetrics());
		params2.setMargins((int) (px1 + 0.5f), (int) (px2 + 0.5f),
				(int) (px1 + 0.5f), (int) (px1 + 0.5f));
		params2.gravity = Gravity.CENTER_HORIZONTAL;
		
		continue_tv.setLayoutParams(params2);
		continue_tv.setGravity(Gravity.CENTER);
		continue_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		continue_tv.setText("This is the message that is going to be displayed");
		continue_tv.setTextColor(Color.GRAY);

		Button btnContinueText;
		btnContinueText = new Button(CONTEXT);
		btnContinueText.setId(3);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				r.getDisplayMetrics());
		params3.setMargins(0, (int) (px2 + 0.5f), 0, (int) (px2 + 0.5f));
		params3.gravity = Gravity.CENTER_HORIZONTAL;
		btnContinueText.setLayoutParams(params3);
		px2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				r.getDisplayMetrics());
		btnContinueText.setPadding((int) (px2 + 0.5f), 0, (int) (px2 + 0.5f), 0);
		btnContinueText.setBackgroundColor(Color.parseColor("#47ae33"));
		btnContinueText.setText("CONTINUE");
		btnContinueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btnContinueText.setTextColor(Color.WHITE);

		LinearLayout contentLayout = new LinearLayout(CONTEXT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.setMargins(0, (int) (px1 + 0.5f), 0, (int) (px1 + 0.5f));
		params4.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout.setLayoutParams(params4);
		contentLayout.addView(welcome_tv);
		contentLayout.addView(continue_tv);
		contentLayout.addView(btnContinueText);

		LinearLayout mainLinearLayout = new LinearLayout(CONTEXT);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mainLinearLayout.addView(contentLayout);

		return mainLinearLayout;
	}

	protected boolean isMalayPricePoint(String price) {
		// Exact string match on amounts in hundredths of a ringgit, from 50 to 10000, the same set
		// as the MalaysiaDetect label table; 050 or 5.00 fail, and null throws.
		if (price.equalsIgnoreCase("50") || price.equalsIgnoreCase("100")
				|| price.equalsIgnoreCase("200")
				|| price.equalsIgnoreCase("300")
				|| price.equalsIgnoreCase("400")
				|| price.equalsIgnoreCase("500")
				|| price.equalsIgnoreCase("600")
				|| price.equalsIgnoreCase("700")
				|| price.equalsIgnoreCase("800")
				|| price.equalsIgnoreCase("900")
				|| price.equalsIgnoreCase("1000")
				|| price.equalsIgnoreCase("2000")
				|| price.equalsIgnoreCase("3000")
				|| price.equalsIgnoreCase("4000")
				|| price.equalsIgnoreCase("5000")
				|| price.equalsIgnoreCase("10000")) {
			return true;
		} else {
			return false;
		}

	}

	protected boolean isSingaporePricePoint(String price) {
		// Whole-dollar amounts only; the same set drives the SGD label tables in both Singapore
		// dialogs.
		if (price.equals("3") || price.equals("4") || price.equals("5")
				|| price.equals("6") || price.equals("7") || price.equals("8")
				|| price.equals("9") || price.equals("10")
				|| price.equals("20") || price.equals("30")
				|| price.equals("40") || price.equals("50")
				|| price.equals("100")) {
			return true;
		} else {
			return false;
		}

	}

	protected boolean isLankaPricePoint(String price) {
		// Listed values run from 50 to 2500; anything else, such as 250 or 1200, fails.
		if (price.equalsIgnoreCase("50") || price.equalsIgnoreCase("60")
				|| price.equalsIgnoreCase("70")
				|| price.equalsIgnoreCase("80")
				|| price.equalsIgnoreCase("90")
				|| price.equalsIgnoreCase("100")
				|| price.equalsIgnoreCase("150")
				|| price.equalsIgnoreCase("200")
				|| price.equalsIgnoreCase("300")
				|| price.equalsIgnoreCase("400")
				|| price.equalsIgnoreCase("500")
				|| price.equalsIgnoreCase("600")
				|| price.equalsIgnoreCase("700")
				|| price.equalsIgnoreCase("800")
				|| price.equalsIgnoreCase("900")
				|| price.equalsIgnoreCase("1000")
				|| price.equalsIgnoreCase("1500")
				|| price.equalsIgnoreCase("2000")
				|| price.equalsIgnoreCase("2500")) {
			return true;
		} else {
			return false;
		}

	}

	protected boolean isCountryAvailable() {
		// True only for five names: Malaysia, Indonesia, Philippines, Singapore and Sri Lanka; a
		// null from getCountry means no known SIM country and gives false.
		String Country = getCountry(CONTEXT);
		
		if (Country == null) {
			return false;
		}else{
			if (Country.equalsIgnoreCase("Malaysia")
					|| Country.equalsIgnoreCase("Indonesia")
					|| Country.equalsIgnoreCase("Philippines")
					|| Country.equalsIgnoreCase("Singapore")
					|| Country.equalsIgnoreCase("Sri Lanka")) {
				return true;
			} else {
				return false;
			}
		}

	}

	protected boolean isCountryAvailable(Context context) {
		// Also replaces the shared context, so later dialogs use this one.
		CONTEXT = context;
		String Country = getCountry(context);

		if (Country == null) {
			return false;
		}else{
			if (Country.equalsIgnoreCase("Malaysia")
					|| Country.equalsIgnoreCase("Indonesia")
					|| Country.equalsIgnoreCase("Philippines")
					|| Country.equalsIgnoreCase("Singapore")
					|| Country.equalsIgnoreCase("Sri Lanka")) {
				return true;
			} else {
				return false;
			}
		}

	}

	protected String setCurrency(String currencyFormat, String price) {
		// Joins with one space: PHP and 100 give PHP 100.
		return currencyFormat + " " + price;
	}

	protected boolean isPhilippinesPricePoint(String price) {
		// Listed values run from 10 to 2000; 40 is not among them.
		if (price.equalsIgnoreCase("10") || price.equalsIgnoreCase("20")
				|| price.equalsIgnoreCase("30")
				|| price.equalsIgnoreCase("50")
				|| price.equalsIgnoreCase("60")
				|| price.equalsIgnoreCase("70")
				|| price.equalsIgnoreCase("70")
				|| price.equalsIgnoreCase("80")
				|| price.equalsIgnoreCase("90")
				|| price.equalsIgnoreCase("100")
				|| price.equalsIgnoreCase("150")
				|| price.equalsIgnoreCase("200")
				|| price.equalsIgnoreCase("250")
				|| price.equalsIgnoreCase("300")
				|| price.equalsIgnoreCase("400")
				|| price.equalsIgnoreCase("500")
				|| price.equalsIgnoreCase("600")
				|| price.equalsIgnoreCase("700")
				|| price.equalsIgnoreCase("800")
				|| price.equalsIgnoreCase("900")
				|| price.equalsIgnoreCase("1000")
				|| price.equalsIgnoreCase("1500")
				|| price.equalsIgnoreCase("2000")) {
			return true;
		} else {
			return false;
		}

	}
	
	private void getTuneCred(String ForestID) {

		// Fetches per-game carrier credentials through AsyncHttpClient; the progress dialog opens
		// in onStart and is cancelled in both outcome callbacks.
		String url = System.getProperty("aseandcb.url.210.5.41.102", "http://210.5.41.102") + "/Game/API/GetInfo.aspx?telco=tunetalk&forestID="+ForestID;

		AsyncHttpClient client = new AsyncHttpClient();
		// Without an active network no request is made and a popup reports it.
		if (isNetworkAvailable()) {
			client.get(CONTEXT, url, new TextHttpResponseHandler(){
				private ProgressDialog dialog;

				@Override
				public void onStart() {
					// Called before request is started
					super.onStart();
					dialog = ProgressDialog.show(CONTEXT, "Initializing",
							"Please Wait...", true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable error) {
					dialog.cancel();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
					dialog.cancel();
					String delims = ";";
					// On success the reply is split on ';' and fields 1 and 2 become id and key; a
					// reply with fewer fields throws ArrayIndexOutOfBoundsException.
					String[] tokens = responseBody.split(delims);
					if (responseBody.contains("Failed Connect")) {
						popup("Error!", responseBody);
					} else if (responseBody.contains("Error")) {
						popup("Error!", responseBody);
					} else if (responseBody.contains("Game not Exist")) {
						popup("Service Unavailable",
								"Invalid ForestID and ForestKey");
					} else {
						initTuneDCB(tokens[1], tokens[2]);
					}
				}
			});
		} else {
			popup("Error!", "No Internet");
		}
	}

	private void initTuneDCB(String id, String key) {
		// Pays with the AMOUNT and ITEM stored earlier, so those fields must still hold this
		// purchase when the credential reply arrives.
		TuneDCB tunedcb =  new TuneDCB(CONTEXT, helper);
		tunedcb.TuneDCBPay(CONTEXT, AMOUNT, ITEM, id, key, helper);
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) CONTEXT
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Only an active network that reports itself connected counts; one still connecting
		// returns false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	
	/**
	 * @return AdcbHelper object
	 */
	public AdcbHelper getHelper() {
		// Returns the same helper used for logging and price checks; after detectTest replaces it,
		// earlier references point at the old one.
		return helper;
	}
	
	/**
	 * Validates the given price points.
	 * @param amount price points
	 */
	private void checkParams(String[] amount){
		// Rules are checked in order and the first failure throws: null context, empty array, then
		// any entry not made only of ASCII digits; a null entry throws NullPointerException
		// instead.
		if(CONTEXT == null){
			throw new AseandcbException("Null Context\nPlease provide correct application context");
		}
		
		if(amount.length == 0){
			throw new AseandcbException("No Price Points\nPlease provide Price Points");
		}
		
		for (int x = 0; x < amount.length; ++x){
		    if (!amount[x].matches("[0-9]+")){
		    	throw new AseandcbException("Invalid Price Point" +
		    			"\nPrice Points cannot contain Alphabetic characters");
		    }
		}
	}
	
	/**
	 * Validates the given price and country.
	 * @param price price point
	 * @param country country name
	 */
	private void checkParams(String price, String country){
		if(CONTEXT == null){
			throw new AseandcbException("Null Context\nPlease provide correct application context");
		}
		
		// Empty and non-digit prices get different messages, though the digit pattern alone
		// rejects both; a digit-only string of any length passes, so amounts beyond the int range
		// still reach the dialogs.
		if(price.equalsIgnoreCase("")){
			throw new AseandcbException("No Price Points\nPlease provide Price Point");
		}
		
		if (!price.matches("[0-9]+")){
		    throw new AseandcbException("Invalid Price Point" +
			"\nPrice Points cannot contain Alphabetic characters");
		}
		
		// A country made only of digits is rejected while mixed text such as MY1 passes; an empty
		// country does not match the pattern, so it fails at the next check instead.
		if (country.matches("[0-9]+")){
		    throw new AseandcbException("Invalid Country" +
			"\nCountry variable cannot contain numeric characters");
		}
		
		if (country.equalsIgnoreCase("")){
		    throw new AseandcbException("Invalid Country" +
			"\nCountry variable cannot be null");
		}
	}
	
	/**
	 * Check Country Code from SIM and compare to given country name
	 * @param country country name
	 */
	private boolean checkCountry(String country){
		// Compares the SIM country name with the given one ignoring case; if the SIM country is
		// unknown, getCountry returns null and this throws NullPointerException.
		String simCountry = getCountry(CONTEXT);
		if (simCountry.equalsIgnoreCase(country)) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Checks whether an IMSI can be read from the SIM.
	 * @return Boolean
	 */
	private boolean isImsiAvailable(){
		try{
			// Any exception from the lookup, including a null IMSI reaching isEmpty, is logged and
			// counts as unavailable.
			if (!helper.getImsi().isEmpty()) {
				helper.logger("TuneTalk Available");
				return true;
			}else{
				helper.logger("TuneTalk Unavailable");
				return false;
			}
		}catch(Exception e){
			helper.logger("Error Detecting SIM\n"+e.toString());
			return false;
		}
	}
	
	public void GetAppName(String ForestID) {
		// Fetches carrier credentials for the given id rather than a title; the reply goes to
		// idResult, which starts the carrier payment.
		final CallWebPageTas task = new CallWebPageTas();
		// Must be set before execute, because onPreExecute opens the progress dialog on it.
		task.applicationContext = CONTEXT;
		String url = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			String encoded = URLEncoder.encode(ForestID, "UTF-8");
			url = System.getProperty("aseandcb.url.210.5.41.102", "http://210.5.41.102") + "/Game/API/GetInfo.aspx?telco=tunetalk&forestID="+encoded;
		} catch (UnsupportedEncodingException e) {
			
		}
		task.execute(url);
	}
	
	private class CallWebPageTas extends AsyncTask<String, Void, String> {

		protected Context applicationContext;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// before the request begins, show a progress indicator
			dialog = ProgressDialog.show(this.applicationContext, "Initializing",
					"Please Wait...", true);
			helper.logger("Get TuneTalk Game ID and Key Initialized");
		}

		@Override
		protected String doInBackground(String... urls) {
			// Same background fetch as CallWebPageTask0; only the handler called with the result
			// differs.
			return getRequest(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Closed before idResult can open a popup or start the payment.
			dialog.cancel();
			
			idResult(result);
			helper.logger("Get TuneTalk Game ID and Key Completed\nResult: "+result);
		}
	}
	
	private void idResult(String result) {
		String delims = ";";
		// For a reply of 1;abc;xyz plus the newline request() adds, id is abc and key is xyz after
		// trim; a reply with fewer than three fields throws ArrayIndexOutOfBoundsException on the
		// UI thread.
		String[] tokens = result.split(delims);
		helper.logger("Get TuneTalk Game ID and KeyStatus: "+result);
		// Error markers are checked before the split fields are used, in the same order as
		// AppsName.
		if (result.contains("Failed Connect")) {
			popup("Error!", result);
		} else if (result.contains("Error")) {
			popup("Error!", result);
		} else if (result.contains("Game not Exist")) {
			popup("Service Unavailable",
					"Invalid ForestID and ForestKey");
		} else {
			initTuneDCB(tokens[1], tokens[2].trim());
			helper.logger("Get TuneTalk Game ID and Key Succesful");
		}
	}
	
	protected void testNew(Context context){
	}
	
	
}// MainClass
