package com.prilaro.mcoin.request;

/**
 * The billing server requests, one per endpoint call the screens make.
 */
public enum ServerRequestCode {
    GET_PRICE_POINTS,
    CHECK_TRANSACTION_MECHANIC,
    OPEN_TRANSACTION_MECHANIC,
    CHECK_CLIENT_PASSWORD,
    CHECK_STATUS
}
