package com.prilaro.mcoin.model.gson;

import java.util.List;

/**
 * Root of the raw operator_mapping JSON: {"countries": [...]}.
 */
public class CountriesWrapper {
    public List<Country> countries;
}
