/*
 * Polls the status endpoint in the background for the workflow whose row id arrives in the intent
 * extra, and builds the same request as RestoreTransaction.isTransactionPending. Intents are
 * handled one at a time on the IntentService worker thread, and each can block for about a minute.
 * Each intent ends in exactly one local broadcast: success when a reply body is exactly "4", and
 * error on any exception or after six replies that are not "4".
 */
package com.prilaro.mcoin.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ServerApi;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckStatusIntentService extends IntentService {

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process registered for these
     * actions hear them.
     */
    public static final String ACTION_PURCHASE_SUCCESS =
            "com.prilaro.mcoin.action.PURCHASE_SUCCESS";
    public static final String ACTION_PURCHASE_ERROR =
            "com.prilaro.mcoin.action.PURCHASE_ERROR";

    public CheckStatusIntentService() {
        super("CheckStatusIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays null when no row is found, and then new URL(null) throws on the first attempt,
        // which sends the error broadcast.
        String checkStatusRequest = null;
        // Declared outside the loop so the finally block can reach it.
        HttpURLConnection urlConnection = null;

        // The row id is appended to the content URI, so the query needs no selection; a missing
        // extra becomes id 0.
        ContentResolver contentResolver = getContentResolver();
        // get data of the current transaction
        Cursor cursor = contentResolver.query(ContentUris.withAppendedId(Contract.Workflow.CONTENT_URI, intent.getLongExtra("com.prilaro.mcoin.extra.CURRENT_WORKFLOW_ID", 0)),
                new String[]{"partner_role_id",
                        "partner_password",
                        "direction_id",
                        "transaction_id",
                        "operator_id",
                        "destination_phone_number",
                        "country_id"},
                null, null, null);
        if (cursor.moveToFirst()) {
            String partnerRoleId = cursor.getString(cursor.getColumnIndex("partner_role_id"));
            String partnerPassword = cursor.getString(cursor.getColumnIndex("partner_password"));
            // The direction is stored as a number and sent as its decimal text.
            String direction = String.valueOf(cursor.getInt(cursor.getColumnIndex("direction_id")));
            String txId = cursor.getString(cursor.getColumnIndex("transaction_id"));
            String operatorId = cursor.getString(cursor.getColumnIndex("operator_id"));
            String destination = cursor.getString(cursor.getColumnIndex("destination_phone_number"));
            String countryId = cursor.getString(cursor.getColumnIndex("country_id"));

            // create check status URL
            checkStatusRequest = Uri.parse(ServerApi.EndPoint.CHECK_STATUS.get()).buildUpon()
                    .appendQueryParameter("PartnerRoleId", partnerRoleId)
                    .appendQueryParameter("Password", partnerPassword)
                    .appendQueryParameter("Direction", direction)
                    .appendQueryParameter("TxId", txId)
                    .appendQueryParameter("OpId", operatorId)
                    .appendQueryParameter("Destination", destination)
                    .appendQueryParameter("CountryId", countryId)
                    .build().toString();
        }

        // Closed whether or not a row was found, after the values have been copied into the URL.
        cursor.close();

        // check the status up to 6 times, waiting 10 seconds after each unfinished check
        for (int i = 0; i < 6; i++) {
            try {
                URL url = new URL(checkStatusRequest);
                // Each attempt opens a new connection, as an HttpURLConnection serves only one
                // request.
                urlConnection = (HttpURLConnection) url.openConnection();
                // A non-2xx status throws here and ends polling with an error instead of a retry.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                StringBuilder response = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String inputLine;
                // Lines are joined without separators before they are compared.
                while ((inputLine = reader.readLine()) != null)
                    response.append(inputLine);
                String responseText = response.toString();
                // check transaction result of HTTP response
                if (responseText.equals("4")) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_PURCHASE_SUCCESS));
                    return;
                }
                // otherwise wait and try again
                else
                    Thread.sleep(10000);
            } catch (Exception e) {
                // Any exception stops polling, including an interrupted sleep or a null URL.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_PURCHASE_ERROR));
                return;
            } finally {
                // Runs on every exit from the attempt, including the successful return.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }

        // Reached only after six replies that were not "4", about 60 seconds of sleeping in all.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_PURCHASE_ERROR));
    }

}
