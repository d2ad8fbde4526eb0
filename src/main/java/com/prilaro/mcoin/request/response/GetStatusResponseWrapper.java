/*
 * Parses a comma-separated status reply. The caller supplies the billing type, which decides how
 * many fields are read. An MO reply gives phase, keyword and large account. An MT reply gives only
 * the phase. A phase code not known to the matching enum leaves the phase null instead of failing
 * construction.
 */
package com.prilaro.mcoin.request.response;

import com.prilaro.mcoin.exception.MOBillingPhaseInvalidCodeException;
import com.prilaro.mcoin.exception.MTBillingPhaseInvalidCodeException;

public class GetStatusResponseWrapper extends ResponseWrapper {

    public enum BillingType{
        MO,
        MT
    };

    /**
     * Code "203" exists in both phase enums, so the same reply maps to NOTIFYING_PARTNER in
     * either, depending on the billing type passed in.
     */
    public enum MOBillingPhase {
        WAITING_MESSAGE("200"),
        NOTIFYING_PARTNER("203");

        private final String mPhaseCode;

        private MOBillingPhase(String phaseCode) {
            mPhaseCode = phaseCode;
        }

        public final String getPhaseCode() {
            return mPhaseCode;
        }

        /**
         * Compares by string equality, so " 200" with a space does not match "200"; an unknown
         * code throws.
         */
        public static MOBillingPhase fromString(String phaseCode) throws MOBillingPhaseInvalidCodeException {
            for(MOBillingPhase billingPhase : MOBillingPhase.values()){
                if (phaseCode.equals(billingPhase.getPhaseCode()) ){
                    return billingPhase;
                }
            }

            throw new MOBillingPhaseInvalidCodeException("Invalid phase code");
        }
    };

    public enum MTBillingPhase{
        PASSWORD_SENT("201"),
        MESSAGE_SENT("202"),
        NOTIFYING_PARTNER("203"),
        WAITING_CONFIRMATION("204");

        private final String mPhaseCode;

        private MTBillingPhase(String phaseCode) {
            mPhaseCode = phaseCode;
        }

        public final String getPhaseCode() {
            return mPhaseCode;
        }

        public static MTBillingPhase fromString(String phaseCode) throws MTBillingPhaseInvalidCodeException {
            for(MTBillingPhase billingPhase : MTBillingPhase.values()){
                if (phaseCode.equals(billingPhase.getPhaseCode()) ){
                    return billingPhase;
                }
            }

            throw new MTBillingPhaseInvalidCodeException("Invalid phase code");
        }
    };

    /* If mBillingType is MO */
    private MOBillingPhase mMOBillingPhase;
    private String mKeyword;

    /* If mBillingType is MT */
    private MTBillingPhase mMTBillingPhase;
    private String mDigit1;
    private String mDigit2;

    private String mLargeAcccount;
    private BillingType mBillingType;

    public BillingType getBillingType() {
        return mBillingType;
    }
    
    public MOBillingPhase getMOBillingPhase() {
        return mMOBillingPhase;
    }

    public MTBillingPhase getMTBillingPhase() {
        return mMTBillingPhase;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public String getLargeAccount() {
        return mLargeAcccount;
    }

    /**
     * The billing type is stored before the error check, so getBillingType is set even for an
     * error reply.
     */
    public GetStatusResponseWrapper(String response, BillingType billingType) {
        super(response);
        mBillingType = billingType;
        if (!hasErrorCode()){
            switch (billingType){
            // The swallowed exception leaves mMOBillingPhase null, but keyword and large account
            // are still read. For "200,ABC,1234" the result is WAITING_MESSAGE, "ABC" and "1234".
            case MO: try {
                    mMOBillingPhase = MOBillingPhase.fromString(response.split(",")[0]);
                } catch (MOBillingPhaseInvalidCodeException e) {
                }
                mKeyword = response.split(",")[1];
                mLargeAcccount = response.split(",")[2];
                break;

            // Only the first field is read here, so "202" yields MESSAGE_SENT and nothing else.
            case MT: try {
                    mMTBillingPhase = MTBillingPhase.fromString(response.split(",")[0]);
                } catch (MTBillingPhaseInvalidCodeException e) {
                }
                break;
            }
        }
    }
}
