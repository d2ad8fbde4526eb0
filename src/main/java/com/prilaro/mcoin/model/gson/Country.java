package com.prilaro.mcoin.model.gson;

import java.util.List;

/**
 * One country of the operator mapping. languageCode is "<language>-<COUNTRY>", e.g. "ms-MY".
 */
public class Country {
    public String mcc;
    public String countryId;
    public String currencySymbol;
    public String languageCode;
    public List<Operator> operators;
}
