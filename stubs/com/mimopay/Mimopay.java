/*
 * Stand-in (not the real SDK): the Mimopay payment SDK is not served. Only the members the
 * billing library calls. It has no payment screens: each execute call reports the transaction to
 * the stand-in billing back end (standin.AseandcbEndpoints), which answers for it on
 * GetMimopayResult, then returns through MimopayInterface.onReturn on the main thread, as the SDK
 * does when its screen closes. An ATM or airtime request is always placed (it is paid later, as
 * the back end says); a voucher is accepted only when a test has set the back end to paid.
 */
package com.mimopay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import standin.AseandcbEndpoints;

public class Mimopay {
    private final String transactionId;
    private final MimopayInterface callback;
    private boolean log;
    private String[] lastResult;

    public Mimopay(Context context, String userId, String merchantCode, String productName, String transactionId,
            String primaryKey, String secondaryKey, String currency, MimopayInterface callback) {
        this.transactionId = transactionId;
        this.callback = callback;
    }

    public void enableLog(boolean enable) {
        log = enable;
    }

    public void enableGateway(boolean enable) {
    }

    public void executeATMs(String channel, String amount) {
        execute(channel, amount, true);
    }

    public void executeXLAirtime(String amount) {
        execute("xl_airtime", amount, true);
    }

    public void executeTopup(String channel) {
        execute(channel, null, AseandcbEndpoints.isPaid());
    }

    public void executeXLHrn() {
        execute("xl_hrn", null, AseandcbEndpoints.isPaid());
    }

    public String[] getLastResult() {
        return lastResult;
    }

    private void execute(String channel, String amount, boolean accepted) {
        if (accepted) {
            AseandcbEndpoints.mimopayTransaction(transactionId, amount);
        }
        final String result = accepted ? "SUCCESS" : "FAILED";
        final ArrayList<String> extras = new ArrayList<>(Arrays.asList(channel, accepted ? "OK" : "FAIL",
                accepted ? "Sukses" : "Gagal", transactionId));
        lastResult = new String[] { result, extras.get(1), extras.get(2), transactionId };
        if (log) {
            Log.d("Mimopay", channel + " " + transactionId + ": " + result);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onReturn(result, extras);
            }
        });
    }
}
