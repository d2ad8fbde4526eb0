/*
 * Stand-in (not the real library): the Telkomsel DuniaGames purchase library is not served. Only
 * the members the billing library calls. It has no purchase screen: doPurchase needs the account
 * (user id, password, program id) and then answers on the main thread through the listener,
 * "1" (paid) only when a test has set the stand-in billing back end (standin.AseandcbEndpoints)
 * to paid, else "0".
 */
package com.telkomsel.duniagamespurchaselib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.AseandcbEndpoints;

public class DuniaGamesPurchase {
    private final DuniaGamesPurchaseListener listener;

    public DuniaGamesPurchase(Context context, DuniaGamesPurchaseListener listener) {
        this.listener = listener;
    }

    public void doPurchase(String userID, String password, String programID, String referenceCode, String price) {
        final String code;
        final String desc;
        if (isBlank(userID) || isBlank(password) || isBlank(programID)) {
            code = "0";
            desc = "Invalid account";
        } else if (AseandcbEndpoints.isPaid()) {
            code = "1";
            desc = "Purchase " + referenceCode + " of " + price + " successful";
        } else {
            code = "0";
            desc = "Purchase " + referenceCode + " of " + price + " failed";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onPurchase(code, desc);
            }
        });
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
