/*
 * Stand-in (not the real library): the Telkomsel DuniaGames purchase library is not served;
 * this is the callback its caller implements.
 */
package com.telkomsel.duniagamespurchaselib;

public interface DuniaGamesPurchaseListener {
    void onPurchase(String statusCode, String statusDesc);
}
