/*
 * Checked exception that only carries a message for an invalid MO billing-phase code.
 */
package com.prilaro.mcoin.exception;

public class MOBillingPhaseInvalidCodeException extends Exception {

    public MOBillingPhaseInvalidCodeException(String message) {
        super(message);
    }
    
}
