/*
 * Stand-in (not the real thing): the items the player owns and has not consumed, as the IabHelper
 * stand-in reports them.
 */
package com.velledex.guesswhat.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<>(purchases);
    }

    /** The owned purchase of that item, or null. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
