/*
 * A reply that is not an error code is read as comma-separated fields: the first is the direction
 * and the second the operator id.
 */
package com.prilaro.mcoin.request.response;

public class TransactionMechanicResponseWrapper extends ResponseWrapper {

    private String mDirection;
    private String mOperatorId;
    private String mLastValue;  // Not used

    public String getDirection() {
        return mDirection;
    }

    public String getOperatorId() {
        return mOperatorId;
    }

    public TransactionMechanicResponseWrapper(String response) {
        super(response);
        if (!hasErrorCode()) {
            // For "1,7" the direction is "1" and the operator id "7".
            mDirection = response.split(",")[0];
            mOperatorId = response.split(",")[1];
        }
    }

}
