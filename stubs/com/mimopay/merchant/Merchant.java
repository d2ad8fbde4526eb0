/*
 * Stand-in (not the real SDK): the per-merchant Mimopay key jar is not served. get() hands back
 * the key handle it is given as it is, undecoded.
 */
package com.mimopay.merchant;

public class Merchant {
    public static String get(boolean primary, String key) {
        return key;
    }
}
