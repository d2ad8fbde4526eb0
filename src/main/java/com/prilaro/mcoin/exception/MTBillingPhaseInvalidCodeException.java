/*
 * Checked exception that only carries a message for an invalid MT billing-phase code.
 */
package com.prilaro.mcoin.exception;

public class MTBillingPhaseInvalidCodeException extends Exception {

    public MTBillingPhaseInvalidCodeException(String message) {
        super(message);
    }
    
}
