/*
 * Parses the line-based price point reply. The first line is key=version, and each later line is
 * country.price.operator=largeAccount. If the reply is an error code, version and list are both
 * left null.
 */
package com.prilaro.mcoin.request.response;

import java.util.ArrayList;
import java.util.List;

public class GetPricePointsResponseWrapper extends ResponseWrapper {

    private String mVersion;
    private List<PricePoint> mPricePoints;

    public String getVersion() {
        return mVersion;
    }

    public List<PricePoint> getPricePoints() {
        return mPricePoints;
    }


    public GetPricePointsResponseWrapper(String response) {
        super(response);
        if (!hasErrorCode()){

            // Splitting on runs of CR/LF means CRLF endings and blank lines produce no empty
            // entries.
            String[] lines = response.split("[\\r\\n]+");
            // Keeps the text after the first '=', so "v=3" gives version "3".
            mVersion = lines[0].split("=")[1];

            mPricePoints = new ArrayList<>();

            for (int i=1; i<lines.length;i++){
                PricePoint pp = new PricePoint();
                // For "55.100.2=12345" the key "55.100.2" splits on dots into country 55, price
                // 100 and operator 2, and "12345" becomes the large account.
                pp.setCountryId(lines[i].split("=")[0].split("\\.")[0]);
                pp.setPriceValue(lines[i].split("=")[0].split("\\.")[1]);
                pp.setOperatorId(lines[i].split("=")[0].split("\\.")[2]);
                pp.setLargeAccount(lines[i].split("=")[1]);
                mPricePoints.add(pp);
            }
        }
    }

    /**
     * A non-static inner class, so each PricePoint can only be created through an enclosing
     * wrapper instance.
     */
    public class PricePoint {
        private String mCountryId;
        private String mPriceValue;
        private String mOperatorId;
        private String mLargeAccount;

        public String getCountryId() {
            return mCountryId;
        }

        public void setCountryId(String mCountryId) {
            this.mCountryId = mCountryId;
        }

        public String getPriceValue() {
            return mPriceValue;
        }

        public void setPriceValue(String mPriceValue) {
            this.mPriceValue = mPriceValue;
        }

        public String getOperatorId() {
            return mOperatorId;
        }

        public void setOperatorId(String mOperatorId) {
            this.mOperatorId = mOperatorId;
        }

        public String getLargeAccount() {
            return mLargeAccount;
        }

        public void setLargeAccount(String mLargeAccount) {
            this.mLargeAccount = mLargeAccount;
        }
    }
}
