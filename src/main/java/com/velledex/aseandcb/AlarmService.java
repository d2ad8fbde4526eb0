/*
 * Polls a payment-result URL for one transaction and broadcasts the outcome. onStartCommand copies
 * the transaction id, alarm id and broadcast action from the start intent and posts sendUpdates to
 * run after 10 seconds. That runnable starts CallWebpageTask, whose background step fetches the
 * page through getRequest and request and stores it in transResult; handleResult then runs on the
 * main thread. A usable reply is split into a status and an amount and broadcast under the given
 * action; otherwise an alarm restarts this service 10 seconds later with the same extras. Either
 * way the service stops itself after each attempt.
 */
package com.velledex.aseandcb;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AlarmService extends Service {
    private final Handler handler = new Handler();
    private static final String TAG = "AlarmService";
    private NotificationManager mManager;
    public static final String SEVELIN_BROADCAST = "com.velledex.aseandcb.sevelin";

    public int alarmID;
    Intent broadcastIntent;
    /**
     * Written by the background task and read by handleResult; it stays empty until the first
     * fetch returns.
     */
    public String transResult = "";
    public String transID = "";
    public String serviceName = "";


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A START_STICKY restart can deliver a null intent, which schedules nothing and leaves the
        // fields from the earlier start as they were.
        if(intent != null)
        {
            transID = intent.getStringExtra("transaction_id");
            alarmID = intent.getIntExtra("alarmID",0);
            serviceName = intent.getStringExtra("service");
            // The service extra becomes the broadcast action, so receivers must register for that
            // exact string.
            broadcastIntent = new Intent(serviceName);

            // Clearing first means repeated starts leave a single pending ping rather than
            // stacking several.
            handler.removeCallbacks(sendUpdates);
            handler.postDelayed(sendUpdates, 10000); // 10 second
        }

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    private Runnable sendUpdates = new Runnable() {
        public void run() {
            pingServerForResult();
        }
    };

    /**
     * Sends a broadcast carrying the fixed text "MyResult" instead of server data, then cancels
     * the pending ping.
     */
    private void DisplayLoggingInfo() {
        Log.d(TAG, "entered DisplayLoggingInfo");

        broadcastIntent.putExtra("result", "MyResult");
        sendBroadcast(broadcastIntent);

        Toast.makeText(this, "Broadcast sent", Toast.LENGTH_SHORT).show();


        handler.removeCallbacks(sendUpdates);
    }

    public void pingServerForResult()
    {
        CallWebpageTask task = new CallWebpageTask();
        task.applicationContext = AlarmService.this;
        // The base address comes from a system property with a fallback, and transID is appended
        // as-is as the trid query value.
        task.execute(System.getProperty("aseandcb.url.developer.payapi.example", "https://developer.payapi.example") + "/API/GetMimopayResult.aspx?trid=" + transID);
    }

    private class CallWebpageTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        protected Context applicationContext;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {

            String htmlString = "";

            // getRequest does not throw: it returns the body or one of two sentinel strings, which
            // handleResult tests for later.
            htmlString = getRequest(arg0[0]);
            transResult = htmlString;

            return htmlString;
        }

        @Override
        protected void onPostExecute(String content) {

            // handleResult reads transResult rather than content; both hold the string set in
            // doInBackground.
            handleResult();
        }
    }

    public String getRequest(String url) {
        // This sentinel is returned when execute throws; handleResult treats any reply containing
        // "Failed Connect" as a miss.
        String response = "Failed Connect to server!";
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            response = request(httpResponse);

        } catch (Exception ex) {
        } finally {
            // Runs whether or not the request succeeded, so the client's connections are released
            // on every path.
            httpClient.getConnectionManager().shutdown();
        }

        return response;

    }
    public static String request(HttpResponse response) {
        String result = "Error";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while((line = reader.readLine()) != null){
                // Each line gets a trailing newline, so a one-line body "OK" becomes "OK\n"; the
                // parsers below trim it off.
                str.append(line + "\n");
            }
            in.close();
            result = str.toString();
        } catch (Exception ex) {
            // Any read failure yields the "Error" sentinel that handleResult checks for.
            result = "Error";
        }
        return result;
    }



    public void handleResult()
    {
        // A body that merely contains the word "Error" also takes the retry path, just like both
        // sentinels.
        if(!transResult.contains("Error") && !transResult.contains("Failed Connect"))
        {
            broadcastIntent.putExtra("result", getResultStatus(transResult));
            broadcastIntent.putExtra("amount", getResultAmount(transResult));
            sendBroadcast(broadcastIntent);
            Toast.makeText(this, "Server Broadcast sent", Toast.LENGTH_SHORT).show();


            handler.removeCallbacks(sendUpdates);

            stopSelf();
        }
        else
        {
            Toast.makeText(this, "Not Found Ping Again", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "Transid " + transID, Toast.LENGTH_SHORT).show();

            Intent myIntent = new Intent(this, AlarmService.class);
            myIntent.putExtra("transaction_id", transID);
            myIntent.putExtra("service", serviceName);
            myIntent.putExtra("alarmID", alarmID);
            // Using alarmID as the request code keeps the alarms of different transactions apart.
            PendingIntent pendingIntent = PendingIntent.getService(this, alarmID, myIntent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC counts wall-clock time; setting an alarm with an equal PendingIntent replaces
            // the earlier one instead of adding a second.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 10000, pendingIntent);
            // The alarm set above, not the handler, drives the next attempt.
            stopSelf();
        }
    }

    public String getResultStatus(String res)
    {
        // Returns the text before the first ';', trimmed; a reply with no ';' comes back whole,
        // trimmed.
        String[] resultSplit = res.split(";");
        return resultSplit[0].trim();
    }

    public String getResultAmount(String res)
    {
        String[] resultSplit = res.split(";");
        // For "PAID; amount: 500\n" the second segment " amount: 500\n" splits on ':' into "
        // amount" and " 500\n", and trimming gives "500"; a reply missing either separator gives
        // "".
        String[] amountSplit = resultSplit.length > 1 ? resultSplit[1].split(":") : new String[0];
        return amountSplit.length > 1 ? amountSplit[1].trim() : "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending ping so the handler cannot start a fetch after the service is gone.
        handler.removeCallbacks(sendUpdates);

    }

}
