/*
 * Runs a Mimopay voucher top-up on the "sevelin" channel, then polls a result page until it gets
 * an answer and reports that answer back. SevelinVoucherPayment stores the caller's values and
 * calls initMimoPay. initMimoPay builds the Mimopay instance, starts the top-up and shows a
 * blocking spinner. A reply of OK/Sukses starts a chain that runs every 5 seconds: runPing, then
 * pingServer, then PingServerTask, then handleResult, which either finishes or reschedules. When
 * it finishes, the decoded outcome goes to the caller through a popup and an AseandcbResult
 * callback, and SaveTask records it on a server. The caller's context is cast to AseandcbResult
 * and SevelinResult, so it must implement the interfaces of the paths in use.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
 * Every dialog, toast and view here is created against CONTEXT, which the caller supplies, rather
 * than against this instance.
 */
class Sevelin extends Activity {
	public Context CONTEXT;
	/**
	 * transID is set in initMimoPay, and both handleResult and the result URL read it;
	 * handleResult sets STATUS_CODE and AMOUNT before SaveTransactionAseanDCB reads them.
	 */
	public String MESSAGE, APP_ID, APP_SECRET, ITEM, transID, transResult, STATUS_CODE, AMOUNT, GAME_NAME, REFERENCE,
			statuses;
	public Mimopay mMimopay = null;
	/**
	 * bGetResult allows polling to reschedule; it is set true just before the top-up starts and
	 * false when the user presses Cancel.
	 */
	public boolean mbGateway = false, bGetResult = false;
	public Dialog progDialog;
	public ProgressDialog progressDialog;
	private AdcbHelper helper;
	/**
	 * Counts reschedules in handleResult, and polling stops with a Timeout toast once it reaches
	 * 14500; at 5 seconds per poll that is 72,500 seconds.
	 */
	public int pingCount = 0;
	/**
	 * The Handler is bound to the looper of the thread that constructs this object, so posted
	 * runPing callbacks run on that thread.
	 */
	private final Handler handler = new Handler();

	public Sevelin() {
	}

	/**
	 * Entry point for a payment; it must run first, because initMimoPay and every later step use
	 * CONTEXT and helper.
	 */
	public void SevelinVoucherPayment(Context context, String message, String item, String app_id, String app_secret, AdcbHelper helper) {
		this.CONTEXT = context;
		this.MESSAGE = message;
		this.APP_ID = app_id;
		this.APP_SECRET = app_secret;
		this.ITEM = item;
		this.helper = helper;

		initMimoPay();

	}

	public void initMimoPay() {

		// Seconds since the epoch: 5,000,999 ms gives "5000", which becomes both the Mimopay
		// transaction id and transID in the result URL.
		Long tsLong = System.currentTimeMillis() / 1000;
		String item = ITEM, ts = tsLong.toString();
		String env_sec1 = "1QvNRZ7WLFR/FHA4NVf96Q==";
		String env_sec2 = "BBSZFxHxpmoSXj6ucFohaw==";
		String secretKey1 = null;
		String secretKey2 = null;
		transID = ts;

		// If either lookup throws, the exception is logged and that key stays null, so the check
		// below takes the error branch.
		try {
			secretKey1 = Merchant.get(true, env_sec1);

			secretKey2 = Merchant.get(false, env_sec2);

		} catch (Exception e) {
			helper.logger("Sevelin: Exception: " + e.toString());
		}

		// With a key missing, the code shows a toast and logs the problem, and it creates no
		// Mimopay object and starts no top-up.
		if (secretKey1 == null || secretKey2 == null) {
			Toast.makeText(CONTEXT, "secretKey problem!", Toast.LENGTH_LONG).show();
			helper.logger("Sevelin: Secret Key Problem");

		} else {
			mMimopay = new Mimopay(CONTEXT, "YOUR_MIMOPAY_USER_ID", "YOUR_MIMOPAY_MERCHANT_CODE", item, ts, secretKey1, secretKey2, "IDR",
					new MimopayInterface() {
						// When extras is null, nothing is reported and the spinner stays up until
						// the user presses Cancel.
						public void onReturn(String response, ArrayList<String> extras) {

							Log.d("MimopayInterface", "onReturn: " + response);

							if (extras != null) {
								try {
									String log = response + "\n\n";
									int size = extras.size();
									for (int i = 0; i < size; ++i) {
										String extra = extras.get(i);
										log += extra + "\n";
										Log.d("Return String", String.format("[%d] %s", i, extra));
									}
									
									handleMimoResult(extras);

								} catch (IndexOutOfBoundsException e) {
									e.printStackTrace();
									((AseandcbResult) CONTEXT).AseandcbChargingResult(transID, "Failed", "0", "Sevelin");
									progressDialog.dismiss();
								}
							}
						}
					});
			transID = ts;
			mMimopay.enableGateway(true);
			mMimopay.enableLog(true);

			// Set before the top-up starts, so that pings scheduled from the Mimopay reply are
			// allowed to reschedule.
			bGetResult = true;

			mMimopay.executeTopup("sevelin");

			// The spinner ignores the back key because it is not cancelable; it closes only
			// through Cancel, a failure, a timeout or a result.
			progressDialog = new ProgressDialog(CONTEXT);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Payment Processing\nWarning: Cancelling this will cancel your payment\nPlease do not cancel if you have made payment");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the flag stops a ping that is already in flight from rescheduling
					// in handleResult, and removeCallbacks drops any ping still queued.
					bGetResult = false;
					handler.removeCallbacks(runPing);
					progressDialog.dismiss();
				}
			});
			// Drops any queued ping left over from an earlier run before the spinner is shown.
			handler.removeCallbacks(runPing);
			progressDialog.show();
		}
	}
	
	private void handleMimoResult(ArrayList<String> extras){
		// Only entries 1 and 2 are checked, ignoring case; entry 0 is not examined. On success the
		// first poll runs after 5 seconds; otherwise Failed is reported with amount "0".
		if (extras.get(1).equalsIgnoreCase("OK") && extras.get(2).equalsIgnoreCase("Sukses")) {
			handler.postDelayed(runPing, 5000);
		}else{
			((AseandcbResult) CONTEXT).AseandcbChargingResult(transID, "Failed", "0", "Sevelin");
			progressDialog.dismiss();
		}
	}

	/**
	 * The polling loop's unit: handleResult posts it again, so each run leads to at most one
	 * further delayed run.
	 */
	private Runnable runPing = new Runnable() {
		public void run() {
			pingServer();
		}
	};

	public void pingServer() {
		PingServerTask ping = new PingServerTask();
		ping.applicationContext = this;

		// The base URL comes from a system property, with a fallback; trid carries transID, so the
		// reply refers to this top-up.
		ping.execute(System.getProperty("aseandcb.url.developer.dcb-gateway.example", "https://developer.dcb-gateway.example") + "/API/GetMimopayResult.aspx?trid=" + transID);

	}

	/**
	 * A reply counts as final only if it contains ";" and not "Error". The two failure strings
	 * from getRequest and request fail this test, so network problems lead to a retry rather than
	 * an end. For example, "x;51004:5000;y" gives the status "Insufficient Fund" and the amount
	 * "5000".
	 */
	public void handleResult(String result) {

		helper.logger("Sevelin: Ping Server Completed: " + result);

		if (!result.contains("Error") && result.contains(";")) {
			progressDialog.dismiss();

			STATUS_CODE = getResultStatus(result);
			AMOUNT = getResultAmount(result);

			popup("Result", getResultStatus(result));
			((AseandcbResult) CONTEXT).AseandcbChargingResult(transID, getResultStatus(result), getResultAmount(result), "Sevelin");
			// Saved after the callback. STATUS_CODE holds the decoded text from decipherRetCode,
			// not the numeric code.
			SaveTransactionAseanDCB(getResultAmount(result));
			

		} else if (bGetResult) {
			// Retries only while bGetResult is true; after Cancel a late reply that is not final
			// simply ends the chain.
			if (pingCount < 14500) {

				pingCount++;
				handler.removeCallbacks(runPing);
				handler.postDelayed(runPing, 5000);

			} else {
				Toast.makeText(CONTEXT, "Timeout", Toast.LENGTH_SHORT).show();

				progressDialog.dismiss();
			}

		}

	}

	protected void popup(String title, String message) {
		helper.popup(title, message);
	}

	/**
	 * Converts dp to pixels with rounding; at density 2.0, 10dp becomes (int)(20 + 0.5) = 20 px.
	 * Title, message and button get ids 1, 2 and 3, so a caller can find them and fill them in.
	 */
	protected LinearLayout popUpBuilder() {
		final float scale = CONTEXT.getResources().getDisplayMetrics().density;
		final int _10dp = (int) (10 * scale + 0.5f);
		final int _20dp = (int) (20 * scale + 0.5f);
		final int _30dp = (int) (30 * scale + 0.5f);

		// TITLE
		LinearLayout.LayoutParams pTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final TextView title = new TextView(CONTEXT);
		title.setId(1);
		pTitle.gravity = Gravity.CENTER_HORIZONTAL;
		title.setLayoutParams(pTitle);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		title.setText("Title");
		title.setTextColor(Color.BLACK);

		// MESSAGE
		LinearLayout.LayoutParams pMessage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final TextView message = new TextView(CONTEXT);
		message.setId(2);
		pMessage.setMargins(_30dp, _20dp, _30dp, _30dp);
		pMessage.gravity = Gravity.CENTER_HORIZONTAL;
		message.setLayoutParams(pMessage);
		message.setGravity(Gravity.CENTER);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message.setText("This is the message that is going to be displayed");
		message.setTextColor(Color.GRAY);

		// BUTTON
		LinearLayout.LayoutParams pButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final Button button = new Button(CONTEXT);
		button.setId(3);
		pButton.setMargins(0, _10dp, 0, _10dp);
		pButton.gravity = Gravity.CENTER_HORIZONTAL;
		button.setLayoutParams(pButton);
		button.setBackgroundColor(Color.parseColor("#47ae33"));
		button.setText("CONTINUE");
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		button.setTextColor(Color.WHITE);

		final LinearLayout popup = new LinearLayout(CONTEXT);
		popup.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams pPopup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pPopup.setMargins(0, _30dp, 0, _30dp);
		popup.setLayoutParams(pPopup);

		popup.addView(title);
		popup.addView(message);
		popup.addView(button);

		// OUTER Popup
		final LinearLayout outer = new LinearLayout(CONTEXT);
		outer.setOrientation(LinearLayout.VERTICAL);
		outer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		outer.addView(popup);

		return outer;
	}// End Of popUpBuilder

	/**
	 * Takes the second ";" field and decodes the part before ":"; for "x;50000:100" that is
	 * "50000", which gives "OK".
	 */
	public String getResultStatus(String str) {
		String s1 = str.split(";")[1].split(":")[0];
		return decipherRetCode(s1);
	}

	/**
	 * Returns the part after ":" in the second ";" field, unchanged, as a string: "x;50000:100"
	 * gives "100".
	 */
	public String getResultAmount(String str) {
		String s1 = str.split(";")[1].split(":")[1];
		return s1;
	}

	/**
	 * Any code not listed, including an empty one, keeps the default "Error".
	 */
	public String decipherRetCode(String retCode) {
		String result = "Error";
		switch (retCode) {
		case "51001":
			result = "Invalid Reload Card";
			break;
		case "51002":
			result = "Topup code Expired/ QR code expired";
			break;
		case "51003":
			result = "Used Reload Card";
			break;
		case "51004":
			result = "Insufficient Fund";
			break;
		case "51005":
			result = "Invalid Phone Number / Invalid Account Details / Invalid Qr Code";
			break;
		case "51006":
			result = "Payment Was Rejected / Charging Failed";
			break;
		case "51007":
			result = "Quota Limit Reached";
			break;
		case "51008":
			result = "This transactions has been paid";
			break;
		case "51009":
			result = "Waiting for confirmation";
			break;
		case "51999":
			result = "Reload Failed.Unknown Error";
			break;
		case "50000":
			result = "OK";
			break;
		case "50001":
			result = "Pending Transaction";
			break;
		case "50002":
			result = "Transaction ID invalid";
			break;
		case "50004":
			result = "Retry (Only after pending has been resolved)";
			break;
		case "50005":
			result = "Reversed (Not applicable to soft pins/ scratch cards )";
			break;
		case "50006":
			result = "This topup code is invalid for this product";
			break;
		case "81001":
			result = "Database Connection Timeout";
			break;
		case "81002":
			result = "Database Error";
			break;
		case "82001":
			result = "Timeout";
			break;
		// banned
		case "10000":
			result = "USERID Blocked for 15 minutes (After 3 continuous failed over 15 minutes)";
			break;
		case "10001":
			result = "HRN Blocked for 24 hours (After 3 continous failed over 15 minutes)";
			break;

		}
		return result;

	}

	
	/**
	 * The SIM lookup is allowed to fail: the user sees a popup and the msisdn is sent as an empty
	 * string. Every query value is URL-encoded as UTF-8, and description and telco are fixed
	 * labels.
	 */
	public void SaveTransactionAseanDCB(String amount) {

		String url = "";
		String msisdn = null;
		SaveTask save = new SaveTask();
		save.applicationContext = CONTEXT;

		try {
			msisdn = helper.getImsi();
		} catch (Exception e) {
			popup("Sevelin", "Error Detecting SIM\nPlease insert a SIM Card");
			helper.logger("Sevelin: Exception: " + e.toString());
		}

		try {
			url = System.getProperty("aseandcb.url.203.0.113.10", "https://203.0.113.10") + "/DcbApi/Request/AddTransaction.aspx?forestid=" + URLEncoder.encode(APP_ID, "UTF-8") + "&transactionid="
					+ URLEncoder.encode(transID, "UTF-8") + "&msisdn=" + URLEncoder.encode(msisdn == null ? "" : msisdn, "UTF-8") + "&amount="
					+ URLEncoder.encode(AMOUNT, "UTF-8") + "&description=" + URLEncoder.encode("MIMOPAY", "UTF-8") + "&status="
					+ URLEncoder.encode(STATUS_CODE, "UTF-8") + "&telco=" + URLEncoder.encode("Sevelin", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			popup("Sevelin", "Error Saving Transaction");
			helper.logger("Sevelin: Exception: " + e.toString());

		}

		save.execute(url);
	}

	/**
	 * onPreExecute shows the shared spinner again. doInBackground makes a blocking GET and stores
	 * the raw reply in transResult, and onPostExecute passes the reply to handleResult on the UI
	 * thread.
	 */
	private class PingServerTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			helper.logger("Sevelin: Ping Server Initiated");
		}

		@Override
		protected String doInBackground(final String... args) {

			return ping(args[0]);
		}

		public String ping(String url) {
			String result = getRequest(url);

			transResult = result;
			return result;

		}

		@Override
		protected void onPostExecute(final String result) {

			handleResult(result);

		}
	}

	/**
	 * Shows its own indeterminate dialog on applicationContext during the request and closes it
	 * when done; the server's reply is only logged.
	 */
	private class SaveTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(applicationContext, "Initializing", "Please Wait...", true);
			helper.logger("Sevelin: Save Transaction Initiated");
		}

		@Override
		protected String doInBackground(final String... args) {

			return getRequest(args[0]);
		}

		@Override
		protected void onPostExecute(final String result) {
			dialog.cancel();
			helper.logger("Sevelin: Save Transaction Completed: " + result);

		}
	}

	/**
	 * Builds a vertical title, message and Finish button with ids 1, 2 and 3 and 10dp margins;
	 * callers fill in the text.
	 */
	public LinearLayout ResultDialogBuilder() {

		final float scale = CONTEXT.getResources().getDisplayMetrics().density;
		final int _10dp = (int) (10 * scale + 0.5f);

		TextView title = new TextView(CONTEXT);
		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpTitle.setMargins(_10dp, _10dp, _10dp, _10dp);
		title.setLayoutParams(lpTitle);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setText("Title");
		title.setId(1);

		TextView msg = new TextView(CONTEXT);
		LinearLayout.LayoutParams lpMsg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpMsg.setMargins(_10dp, _10dp, _10dp, _10dp);
		msg.setLayoutParams(lpMsg);
		msg.setText("This will be the result");
		msg.setId(2);

		Button finishButton = new Button(CONTEXT);
		LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		finishButton.setLayoutParams(lpButton);
		finishButton.setText("Finish");
		finishButton.setId(3);

		LinearLayout ll = new LinearLayout(CONTEXT);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ll.addView(title);
		ll.addView(msg);
		ll.addView(finishButton);

		return ll;

	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			passToInterface(intent);
		}
	};

	/**
	 * Passes the broadcast's "result" and "amount" extras unchanged to SevelinResult on CONTEXT.
	 */
	private void passToInterface(Intent extra) {
		String result = extra.getStringExtra("result");
		String amount = extra.getStringExtra("amount");
		String finalresult =result;
		((SevelinResult) CONTEXT).SevelinChargingResult(finalresult, amount);
	}

	/**
	 * Queries the result page with the fixed trid "sevelin1" instead of transID; the reply is
	 * shown only as a toast.
	 */
	public void pingServerForResult() {

		CallWebpageTask webpage = new CallWebpageTask();
		webpage.applicationContext = CONTEXT;

		webpage.execute(System.getProperty("aseandcb.url.developer.dcb-gateway.example", "https://developer.dcb-gateway.example") + "/API/GetMimopayResult.aspx?trid=sevelin1");
	}

	/**
	 * Returns "Failed Connect to server!" if execute throws, and otherwise the body text from
	 * request. The connection manager is shut down after every call, so each request uses a fresh
	 * client.
	 */
	public String getRequest(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		String result = "Failed Connect to server!";

		try {
			HttpResponse response = client.execute(httpGet);
			result = request(response);

		} catch (Exception e) {
		}
		client.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * Reads the whole body line by line, adding "\n" after each line, so a single-line reply ends
	 * in a newline; any exception gives "Error".
	 */
	public static String request(HttpResponse response) {
		String result = "Error";
		try {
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
		}
		return result;
	}

	/**
	 * Joins the lines of Mimopay's last result with newlines; it needs mMimopay, which initMimoPay
	 * creates only when both keys were found.
	 */
	public void paymentResult() {
		String paymentResult = "";
		String[] lastResult = mMimopay.getLastResult();
		if (lastResult != null) {
			for (String s: lastResult) {
				paymentResult += s + "\n";
			}
		}
	}

	/**
	 * Runs executeTopup off the UI thread; nothing happens when it completes.
	 */
	private class paymentTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			mMimopay.executeTopup("sevelin");
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {

		}
	}

	
	/**
	 * Stores the reply in transResult like PingServerTask does, then shows transID and the reply
	 * in a short toast on the activity's UI thread.
	 */
	private class CallWebpageTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(final String... args) {
			String result = getRequest(args[0]);
			transResult = result;
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			final Activity act = (Activity) CONTEXT;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Context context = act.getBaseContext();
					CharSequence text = "ID:" + transID + "\nResult " + result;
					int duration = Toast.LENGTH_SHORT;

					Toast toast = Toast.makeText(context, text, duration);
					toast.show();

				}

			});

		}
	}

}
