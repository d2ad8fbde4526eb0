/*
 * Looks up a workflow row by transaction id, builds a status-check URL from its partner,
 * direction, operator, destination and country columns, and makes one blocking HTTP request. It
 * reads the whole response body and maps it to a State. FAILED covers both a missing row and a
 * failed or unrecognised reply, while QUERYING_ERROR covers URL, connection and read failures. The
 * call does network I/O on the calling thread, so on Android it must run off the main thread.
 */
package com.prilaro.mcoin.restore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.prilaro.mcoin.provider.Contract;
import com.prilaro.mcoin.request.ServerApi;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RestoreTransaction {

    /**
     * QUERYING_ERROR means no status could be obtained, as distinct from FAILED, which comes from
     * the stored data or the server's reply.
     */
    public enum State {
        ENDED_SUCCESSFULLY,
        PROCESSING,
        FAILED,
        QUERYING_ERROR
    }

    public static State isTransactionPending(Context applicationContext, String txId) {
        ContentResolver contentResolver = applicationContext.getApplicationContext().getContentResolver();
        String partnerRoleId = null;
        String partnerPassword = null;
        String direction = null;
        String operatorId = null;
        String destination = null;
        String countryId = null;

        // The placeholder binds txId as an argument rather than splicing it into SQL, and only the
        // first matching row is used.
        Cursor cursor = contentResolver.query(Contract.Workflow.CONTENT_URI,
                new String[]{"partner_role_id",
                        "partner_password",
                        "direction_id",
                        "operator_id",
                        "destination_phone_number",
                        "country_id"
                },
                "transaction_id=?",
                new String[]{txId},
                null);

        if (cursor.moveToFirst()) {
            partnerRoleId = cursor.getString(cursor.getColumnIndex("partner_role_id"));
            partnerPassword = cursor.getString(cursor.getColumnIndex("partner_password"));
            // The direction is stored as a number and sent as its decimal text, for example 2
            // becomes "2".
            direction = String.valueOf(cursor.getInt(cursor.getColumnIndex("direction_id")));
            operatorId = cursor.getString(cursor.getColumnIndex("operator_id"));
            destination = cursor.getString(cursor.getColumnIndex("destination_phone_number"));
            countryId = cursor.getString(cursor.getColumnIndex("country_id"));
        } else {
            // Closed here because the early return skips the close further down.
            cursor.close();
            return State.FAILED;
        }

        final String checkStatusRequest = Uri.parse(ServerApi.EndPoint.CHECK_STATUS.get()).buildUpon()
                .appendQueryParameter("PartnerRoleId", partnerRoleId)
                .appendQueryParameter("Password", partnerPassword)
                .appendQueryParameter("Direction", direction)
                .appendQueryParameter("TxId", txId)
                .appendQueryParameter("OpId", operatorId)
                .appendQueryParameter("Destination", destination)
                .appendQueryParameter("CountryId", countryId)
                .build().toString();
        // The cursor is closed only after every value it supplied has been copied into the strings
        // and URL.
        cursor.close();

        URL url;

        try {
            url = new URL(checkStatusRequest);
        } catch (MalformedURLException e) {
            return State.QUERYING_ERROR;
        }

        HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            return State.QUERYING_ERROR;
        }

        InputStream in;
        try {
            in = new BufferedInputStream(urlConnection.getInputStream());
        } catch (IOException e) {
            urlConnection.disconnect();
            // HttpURLConnection throws here for error statuses such as 404, so a non-2xx reply
            // ends as QUERYING_ERROR.
            return State.QUERYING_ERROR;
        }

        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String inputLine;
        try {
            // Lines are joined without separators, so a body "20\n0" is read as "200".
            while ((inputLine = reader.readLine()) != null)
                response.append(inputLine);
        } catch (IOException e) {
            return State.QUERYING_ERROR;
        } finally {
            // Closes the stream and releases the connection, after the body is read or failed.
            urlConnection.disconnect();
        }

        // Only an exact "4" succeeds; "-3" fails; "2001" or "203x" count as PROCESSING by prefix;
        // anything else, such as "201" or an empty body, is FAILED.
        String responseText = response.toString();
        // check transaction result of HTTP response
        if (responseText.equals("4"))
            return State.ENDED_SUCCESSFULLY;
        else if (responseText.startsWith("-"))
            return State.FAILED;
        else if (responseText.startsWith("200") || responseText.startsWith("202") || responseText.startsWith("203"))
            return State.PROCESSING;
        else
            return State.FAILED;
    }

}
