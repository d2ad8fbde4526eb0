/*
 * Base for the reply parsers. It keeps the raw reply and decides whether the reply is a server
 * error code. Each subclass calls hasErrorCode in its constructor and parses fields only when it
 * returns false.
 */
package com.prilaro.mcoin.request.response;

import com.prilaro.mcoin.exception.ApiResponseInvalidErrorCodeException;

public abstract class ResponseWrapper {

    private String mResponse;

    public String getResponse() {
        return mResponse;
    }

    public ResponseWrapper(String response) {
        mResponse = response;
    }

    /**
     * Call only when hasErrorCode is true, since parseInt is not guarded here.
     */
    public ApiResponseErrorCode getErrorCode() {
        int error = Integer.parseInt(mResponse);
        try {
            return ApiResponseErrorCode.fromInt(error);
        } catch (ApiResponseInvalidErrorCodeException e) {
        }
        return null;
    }

    /**
     * "-3" gives true, while "-5", "200,ABC" or any non-number gives false.
     */
    public boolean hasErrorCode() {
        try {
            int error = Integer.parseInt(mResponse);
            ApiResponseErrorCode.fromInt(error);
            return true;
        } catch ( NumberFormatException | ApiResponseInvalidErrorCodeException e) {
            return false;
        }
    }

}
