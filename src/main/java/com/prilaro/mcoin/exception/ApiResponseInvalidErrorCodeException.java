/*
 * Checked exception that only carries a message about an invalid API error code.
 */
package com.prilaro.mcoin.exception;

public class ApiResponseInvalidErrorCodeException extends Exception {

    public ApiResponseInvalidErrorCodeException(String message) {
        super(message);
    }

}
