package com.velledex.aseandcb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class AIS extends Activity {
	public Context CONTEXT;
	AdcbHelper helper;
	public String STATUS_CODE;
	public String AMOUNT;

	public void AISPay(Context context, String item, String appsName, String amount, String appId, AdcbHelper helperobj) {
		CONTEXT = context;
		AMOUNT = amount;
		helper = helperobj;
		String url = "";
		try {
			url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/AIS/Payment.aspx?forestid="
					+ URLEncoder.encode(appId, "UTF-8") + "&amount=" + URLEncoder.encode(AMOUNT, "UTF-8")
					+ "&item=" + URLEncoder.encode(item, "UTF-8") + "&description=" + URLEncoder.encode(appsName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			helper.logger("AIS: Exception: " + e.toString());
		}
		chargingTask charge = new chargingTask((AseandcbResult) CONTEXT);
		charge.execute(url);
	}

	protected void passToAISResult(String result) {
		STATUS_CODE = result;
		if (getStatusCode().contains("Completed")) {
			helper.popup("AIS", "Billing Successful");
			helper.logger("AIS: Charging Successful");
		} else {
			helper.popup("AIS", "Billing Failed");
			helper.logger("AIS: Charging Unsuccessful");
		}
	}

	public String getStatusCode() {
		return STATUS_CODE.split(",")[0].trim();
	}

	public String getTransactionID() {
		String[] parts = STATUS_CODE.split(",");
		return parts.length > 1 ? parts[1].trim() : "";
	}

	public String getRequest(String url) {
		HttpClient client = new DefaultHttpClient();
		String str = "Failed Connect to server!";
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			str = request(response);
		} catch (Exception e) {
			helper.logger("AIS: Exception: " + e.toString());
		}
		return str;
	}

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
		} catch (Exception e) {
		}
		return result;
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
			helper.logger("AIS: Charging Initiated");
		}

		@Override
		protected String doInBackground(String... arg0) {
			return getRequest(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			helper.logger("AIS: Charging Completed: " + result);
			passToAISResult(result);
			aseandcbresult.AseandcbChargingResult(getTransactionID(), getStatusCode(), AMOUNT, "AIS");
		}
	}
}
