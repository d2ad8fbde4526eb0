/*
 * A reply that is not a known error code is kept whole as the transaction id. An error reply
 * leaves the id null, and getErrorCode then describes it.
 */
package com.prilaro.mcoin.request.response;

public class OpenTransactionMechanicResponseWrapper extends ResponseWrapper {

    private String mTransactionId;

    public String getTransactionId() {
        return mTransactionId;
    }

    public OpenTransactionMechanicResponseWrapper(String response) {
        super(response);
        if (!hasErrorCode()){
            mTransactionId = response;
        }
    }

}
