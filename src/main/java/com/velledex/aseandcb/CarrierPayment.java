/*
 * Runs one carrier charge for a vendor subclass: charge keeps the context, amount and helper in
 * fields, builds the URL and starts chargingTask. The task shows a progress dialog and does the
 * GET in the background through getRequest. Back on the main thread it stores the
 * "status,transactionId" answer, shows success or failure by isPaid and reports the split fields
 * to the host.
 */
package com.velledex.aseandcb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The payment flow that Maxis, M1, CodapayPhilippines and AIS share: one request to the billing
 * server, whose answer is "status,transactionId", then the popup and the host's
 * AseandcbChargingResult with the vendor's name.
 */
abstract class CarrierPayment extends Activity {
	public Context CONTEXT;
	AdcbHelper helper;
	public String STATUS_CODE;
	public String AMOUNT;

	private final String VENDOR;

	CarrierPayment(String vendor) {
		VENDOR = vendor;
	}

	/** Charges through the billing server's payment page for this vendor. */
	protected void charge(Context context, String amount, String query, AdcbHelper helperobj) {
		CONTEXT = context;
		AMOUNT = amount;
		helper = helperobj;
		String url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/" + query;
		// The context must be the host Activity implementing AseandcbResult, or this cast throws
		// ClassCastException.
		chargingTask charge = new chargingTask((AseandcbResult) CONTEXT);
		charge.execute(url);
	}

	protected static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** Whether the server's status means paid. */
	protected boolean isPaid(String status) {
		return status.equals("0");
	}

	protected void passToResult(String result) {
		STATUS_CODE = result;
		if (isPaid(getStatusCode())) {
			helper.popup(VENDOR, "Billing Successful");
			helper.logger(VENDOR + ": Charging Successful");
		} else {
			helper.popup(VENDOR, "Billing Failed");
			helper.logger(VENDOR + ": Charging Unsuccessful");
		}
	}

	public String getStatusCode() {
		// Example: "0, TX123" gives "0"; an answer with no comma, such as the connection failure
		// text, is returned whole.
		return STATUS_CODE.split(",")[0].trim();
	}

	public String getTransactionID() {
		String[] parts = STATUS_CODE.split(",");
		// With no second field, as on a failed connection, the transaction id is empty.
		return parts.length > 1 ? parts[1].trim() : "";
	}

	public String getRequest(String url) {
		HttpClient client = new DefaultHttpClient();
		// Returned when execute or parsing throws, so both isPaid rules treat it as unpaid and the
		// charge reports failure.
		String str = "Failed Connect to server!";
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			str = Aseandcb.request(response);
		} catch (Exception e) {
			helper.logger(VENDOR + ": Exception: " + e.toString());
		}
		return str;
	}

	private class chargingTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		AseandcbResult aseandcbresult;

		chargingTask(AseandcbResult aR) {
			aseandcbresult = aR;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(CONTEXT, "Initializing", "Please Wait...", true);
			helper.logger(VENDOR + ": Charging Initiated");
		}

		@Override
		protected String doInBackground(String... arg0) {
			return getRequest(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			helper.logger(VENDOR + ": Charging Completed: " + result);
			// passToResult must run before the callback, since getStatusCode and getTransactionID
			// read the STATUS_CODE it sets.
			passToResult(result);
			aseandcbresult.AseandcbChargingResult(getTransactionID(), getStatusCode(), AMOUNT, VENDOR);
		}
	}
}
