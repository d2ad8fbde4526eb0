/*
 * Stand-in (not the real thing): the outcome of a Google Play in-app billing call, for the IabHelper
 * stand-in. Response 0 is success; any other number is a failure with its message.
 */
package com.velledex.guesswhat.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
