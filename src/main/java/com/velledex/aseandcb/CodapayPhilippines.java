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

class CodapayPhilippines extends Activity {
	public Context CONTEXT;
	AdcbHelper helper;
	public String STATUS_CODE;
	public String AMOUNT;

	public void CodapayPhilippinesPay(Context context, String appId, String amount, String item, AdcbHelper helperobj) {
		CONTEXT = context;
		AMOUNT = amount;
		helper = helperobj;
		String url = "";
		try {
			url = System.getProperty("aseandcb.url.203.0.113.10", "http://203.0.113.10") + "/AseanDCBAPI/Codapay/Payment.aspx?forestid="
					+ URLEncoder.encode(appId, "UTF-8") + "&amount=" + URLEncoder.encode(AMOUNT, "UTF-8")
					+ "&item=" + URLEncoder.encode(item, "UTF-8") + "&country=PH";
		} catch (UnsupportedEncodingException e) {
			helper.logger("CodapayPhilippines: Exception: " + e.toString());
		}
		chargingTask charge = new chargingTask((AseandcbResult) CONTEXT);
		charge.execute(url);
	}

	protected void passToCodapayPhilippinesResult(String result) {
		STATUS_CODE = result;
		if (getStatusCode().equals("0")) {
			helper.popup("CodapayPhilippines", "Billing Successful");
			helper.logger("CodapayPhilippines: Charging Successful");
		} else {
			helper.popup("CodapayPhilippines", "Billing Failed");
			helper.logger("CodapayPhilippines: Charging Unsuccessful");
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
			helper.logger("CodapayPhilippines: Exception: " + e.toString());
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
			helper.logger("CodapayPhilippines: Charging Initiated");
		}

		@Override
		protected String doInBackground(String... arg0) {
			return getRequest(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			helper.logger("CodapayPhilippines: Charging Completed: " + result);
			passToCodapayPhilippinesResult(result);
			aseandcbresult.AseandcbChargingResult(getTransactionID(), getStatusCode(), AMOUNT, "CodapayPhilippines");
		}
	}
}
