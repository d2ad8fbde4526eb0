/*
 * Stand-in (not the real thing): an item bought through the IabHelper stand-in.
 */
package com.velledex.guesswhat.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
