/*
 * Stand-in (not the real thing): Google Play in-app billing, which is a billing service and is not
 * served. It answers not paid: every purchase ends in failure unless a test's own call to
 * setPaid(true) makes the player pay. A bought item stays owned, and cannot be bought again, until
 * it is consumed. Answers come on the main thread after the call, as the service's would.
 */
package com.velledex.guesswhat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    private static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Owned items not consumed yet, by SKU. */
    private final Map<String, Purchase> owned = new HashMap<>();
    private boolean paid;
    private boolean disposed;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test control: whether the player pays for the purchases that follow (default: no). */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(OK, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        final IabResult result;
        final Purchase purchase;
        if (owned.containsKey(sku)) {
            result = new IabResult(ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            purchase = null;
        } else if (!paid) {
            result = new IabResult(USER_CANCELED, "Purchase not paid: " + sku);
            purchase = null;
        } else {
            result = new IabResult(OK, "Success");
            purchase = new Purchase(sku);
            owned.put(sku, purchase);
        }
        answer(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(owned);
        answer(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean consumed = purchase != null && owned.remove(purchase.getSku()) != null;
        answer(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, consumed ? new IabResult(OK, "Successful consume")
                        : new IabResult(ITEM_NOT_OWNED, "Item not owned"));
            }
        });
    }

    /** The stand-in starts no activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** After this, no answer is delivered. */
    public void dispose() {
        disposed = true;
    }

    private void answer(final Runnable callback) {
        main.post(new Runnable() {
            public void run() {
                if (!disposed) {
                    callback.run();
                }
            }
        });
    }
}
