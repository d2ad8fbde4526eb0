package com.prilaro.mcoin.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 
 * Utility class that deals with telephony components to search for locale based data such another important info
 */
public class TelephonyUtils {

    /**
     * 
     * Uses the network operator information to retrieve the mcc (the first 3 digits).
     * 
     * @param context current application context
     * @return mcc if present, null otherwise
     */
    public static String getMcc(Context context) {
        String mccMnc = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mccMnc = manager.getNetworkOperator();

        // getNetworkOperator holds the mcc followed by the mnc, e.g. "310260" gives mcc "310"; a
        // string shorter than three characters or a SIM that is not ready gives null.
        return mccMnc != null && mccMnc.length() >= 3 && manager.getSimState() == TelephonyManager.SIM_STATE_READY ? mccMnc.substring(0, 3) : null;
    }

    /**
     * 
     * Uses the network operator information to retrieve the mnc (the digits after the mcc).
     * 
     * @param context current application context
     * @return mnc if present, null otherwise
     */
    public static String getMnc(Context context) {
        String mccMnc = null;

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mccMnc = manager.getNetworkOperator();

        // Everything after the first three characters is returned, so the mnc can be two or three
        // digits, e.g. "310260" gives "260"; exactly three characters give "".
        return mccMnc != null && mccMnc.length() >= 3 && manager.getSimState() == TelephonyManager.SIM_STATE_READY ? mccMnc.substring(3) : null;
    }

    /**
     * 
     * Checks if telephony info is cdma.
     * 
     * @param context current application context
     * @return true if it's cdma based
     */
    public static boolean isNetworkTypeCdma(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only NETWORK_TYPE_CDMA counts; other CDMA-family types such as EVDO or 1xRTT return
        // false.
        if (manager.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA) {
            return true;
        }
        return false;
    }

    /**
     * 
     * Checks if the telephony manager is running on roaming.
     * 
     * @param context current application context
     * @return true if phone is roaming
     */
    public static boolean isNetworkRoaming(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.isNetworkRoaming();
    }
}
