/*
 * If the reply is not a known error code, the whole reply is kept as the check value; otherwise
 * getCheck returns null.
 */
package com.prilaro.mcoin.request.response;

public class CheckClientPasswordResponseWrapper extends ResponseWrapper {

    private String mCheck;

    public String getCheck() {
        return mCheck;
    }

    public CheckClientPasswordResponseWrapper(String response) {
        super(response);
        if (!hasErrorCode()){
            mCheck = response;
        }
    }

}
