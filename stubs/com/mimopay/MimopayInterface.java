/*
 * Stand-in (not the real SDK): the Mimopay SDK is not served; this is the callback its callers
 * implement, with the one member they use.
 */
package com.mimopay;

import java.util.ArrayList;

public interface MimopayInterface {
    void onReturn(String result, ArrayList<String> extras);
}
