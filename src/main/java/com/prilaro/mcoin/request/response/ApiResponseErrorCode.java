/*
 * Maps the numeric error replies the server can send to constants. Each constant carries a string
 * resource used to describe the error. fromInt accepts only the listed numbers, and
 * ResponseWrapper relies on that to decide whether a reply is an error.
 */
package com.prilaro.mcoin.request.response;

import android.content.Context;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.exception.ApiResponseInvalidErrorCodeException;

public enum ApiResponseErrorCode {

  /**
   * The codes run from 0 down to -14 but skip -5, so a reply of "-5" is not recognised as an error
   * code.
   */
  GENERIC(0, R.string.mcoin_error_code_generic),
  INVALID_DESTINATION(-1, R.string.mcoin_error_code_invalid_destination),
  INVALID_OPERATOR(-2, R.string.mcoin_error_code_invalid_operator),
  INVALID_PARTNER_PASSWORD(-3, R.string.mcoin_error_code_invalid_partner_password),
  INVALID_PRICE_POINT(-4, R.string.mcoin_error_code_invalid_price_point),
  INVALID_PRODUCT_ID(-6, R.string.mcoin_error_code_invalid_product_id),
  INVALID_COUNTRY_ID(-7, R.string.mcoin_error_code_invalid_country_id),
  INVALID_DIRECTION(-8, R.string.mcoin_error_code_invalid_direction),
  INVALID_CLIENT_PASSWORD(-9, R.string.mcoin_error_code_invalid_client_password),
  INVALID_TRANSACTION_ID(-10, R.string.mcoin_error_code_invalid_transaction_id),
  INVALID_PURCHASE_VALUE(-11, R.string.mcoin_error_code_invalid_purchase_value),
  BLOCKED_DESTINATION(-12, R.string.mcoin_error_code_blocked_destination),
  MISSING_PARTNER_TRANSACTION_ID(-13, R.string.mcoin_error_code_missing_partner_transaction_id),
  INVALID_TRANSACTION_CODE(-14, R.string.mcoin_error_code_invalid_transaction_code);
  
  private final int mErrorCode;
  private final int mResourceString;

  private ApiResponseErrorCode(int errorCode, int resourceString) {
    mErrorCode = errorCode;
    mResourceString = resourceString;
  }
  
  /**
   * Linear scan over values(). Any number without a matching constant throws rather than returning
   * null.
   */
  public static ApiResponseErrorCode fromInt(int errorCode) throws ApiResponseInvalidErrorCodeException {
    for (ApiResponseErrorCode errorCodeEnumValue : ApiResponseErrorCode.values()) {
      if (errorCode == errorCodeEnumValue.getErrorCode()) {
        return errorCodeEnumValue;
      }
    }

    throw new ApiResponseInvalidErrorCodeException("Invalid error code");
  }

  public final int getErrorCode() {
    return mErrorCode;
  }

  /**
   * Needs a Context to resolve the resource, so the text follows the app's current locale.
   */
  public final String getDescription(Context context) {
    return context.getString(mResourceString);
  }

}
