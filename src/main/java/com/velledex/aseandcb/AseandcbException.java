/*
 * Unchecked exception type for this package, carrying an optional message.
 */
package com.velledex.aseandcb;

class AseandcbException extends RuntimeException {

    public AseandcbException() {
    }

    public AseandcbException(String errorMessage) {
        super(errorMessage);
    }

}
