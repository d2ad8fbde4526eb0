/*
 * Handles a repeating alarm broadcast that polls a payment server for one transaction's result.
 * onReceive copies the transaction id, alarm id and service name from the intent into fields,
 * calls goAsync and starts a background GET whose body lands in transResult. Back on the UI
 * thread, handleResult either cancels the alarm and forwards the response to AlarmService, or
 * leaves the alarm running for the next poll, and finish then releases the broadcast.
 */
package com.velledex.aseandcb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AlarmReceiver extends BroadcastReceiver {

	public Context CONTEXT;
	public String transID;
	public int alarmID;
	public String serviceName;
	public String transResult;
	public Intent PREV_INTENT;
	private PendingResult pendingResult;
	
	private static final String CONNECT_FAILED = "Failed Connect to server!";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		CONTEXT = context;
		PREV_INTENT = intent;
		
		transID = intent.getStringExtra("trans_id");
		alarmID = intent.getIntExtra("alarm_id", 0);
		serviceName = intent.getStringExtra("service_name");
		// goAsync keeps the broadcast alive past onReceive; pendingResult.finish in onPostExecute
		// must run to release it.
		pendingResult = goAsync();
		pingServerForResult();
		
	}

	
	public void pingServerForResult(){
		CallWebpageTask webpage_task = new CallWebpageTask();
		webpage_task.applicationContext = CONTEXT;
		// Base URL comes from a system property with a default; the transaction id is appended
		// unencoded as the trid query value.
		String url = System.getProperty("aseandcb.url.developer.paysdk.example", "https://developer.paysdk.example") + "/API/GetMimopayResult.aspx?trid=" + transID;
		webpage_task.execute(new String[] {url});
	}
	
	
	/**
	 * Returns the body text, or CONNECT_FAILED on a missing or non-200 status or any exception;
	 * the client's connections are shut down in every case.
	 */
	public String getRequest(String url){
		String result = CONNECT_FAILED;
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		 
		try {
		    //HTTP request
			HttpResponse response = client.execute(httpGet);
		
			if (response.getStatusLine() == null || response.getStatusLine().getStatusCode() != 200) {
				result = CONNECT_FAILED;
			} else {
				result = request(response);
			}
			
		} catch(Exception ex) {
			result = CONNECT_FAILED;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Reads the whole body line by line and ends each line with "\n", so a one-line reply "OK"
	 * comes back as "OK\n"; read errors give "Error".
	 */
	public static String request(HttpResponse response){
		String result = "Error";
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
             
		} catch(Exception ex){
			result = "Error";
		}
		return result;
	}
	
	
	private class CallWebpageTask extends AsyncTask<String, Void, String> {
	    protected Context applicationContext;
	    private ProgressDialog dialog;

	    @Override
	    protected void onPreExecute() {
	    }
	    
		@Override
		protected String doInBackground(String... urls) {
			String result = "";
			result = getRequest(urls[0]);
			// Stored in the receiver field because handleResult takes no arguments and reads it
			// from there on the UI thread.
			transResult = result;
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResult();
			pendingResult.finish();
			
			
		} 
		
	}
	

	/**
	 * Treats any response as final unless it is null, contains "Error" or equals CONNECT_FAILED.
	 * The cancel works only because the PendingIntent is rebuilt with the same request code
	 * (alarmID) and the original intent, which the alarm manager matches against the scheduled
	 * one.
	 */
	public void handleResult(){
		if (transResult != null && !transResult.contains("Error") && !transResult.equals(CONNECT_FAILED)){
			PendingIntent pendingIntent = PendingIntent.getBroadcast(CONTEXT, alarmID, PREV_INTENT, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) CONTEXT.getSystemService(Context.ALARM_SERVICE);
			
			am.cancel(pendingIntent);
			Toast.makeText(CONTEXT, "Alarm Cancelled", Toast.LENGTH_SHORT).show();
			
			Intent alarmService;
			alarmService = new Intent(CONTEXT,AlarmService.class);
			alarmService.putExtra("transaction_id",transID);
			alarmService.putExtra("service",serviceName);
			alarmService.putExtra("alarmID", alarmID);
			alarmService.putExtra("response",transResult);
			CONTEXT.startService(alarmService);
		}else{
			// Nothing is cancelled here, so the alarm fires again and repeats the poll.
			Toast.makeText(CONTEXT, "Pinging", Toast.LENGTH_SHORT).show();
		}
	}
}
