/*
 * Looks up country and operator details for a mobile country code (mcc), and optionally a network
 * code (mnc), in a JSON raw resource. Each public lookup rereads the whole resource through
 * readRawResource, parses it with Gson into CountriesWrapper and scans the countries in order,
 * returning the first match or null. getPrice builds on getLanguageCode and getCurrencySymbol, so
 * it reads and parses the resource twice. No state is kept between calls beyond the resource id
 * constant.
 */
package com.prilaro.mcoin.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.prilaro.mcoin.R;
import com.prilaro.mcoin.model.gson.CountriesWrapper;
import com.prilaro.mcoin.model.gson.Country;
import com.prilaro.mcoin.model.gson.Operator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Utility class to get the various operators, countries, currencies, languages,
 * etc
 * 
 */
public class OperatorCountryMapperUtils {

	private static final int OPERATOR_MAPPING_RESOURCE_IDENTIFIER = R.raw.operator_mapping;

	/**
	 * Lines are appended without separators, so the returned text has no line breaks; a failed
	 * read gives null instead of partial text.
	 */
	private static String readRawResource(Context context, int resource) {
		String json = null;
		InputStream inputStream = context.getResources().openRawResource(
				resource);
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		String receiveString = "";
		StringBuilder stringBuilder = new StringBuilder();
		try {
			while ((receiveString = bufferedReader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}
			bufferedReader.close();
			json = stringBuilder.toString();

		} catch (IOException e) {
			return null;
		}
		return json;
	}

	public static String getOperatorId(Context context, String mcc, String mnc) {
		String json = readRawResource(context,
				OPERATOR_MAPPING_RESOURCE_IDENTIFIER);
		// A new Gson and a fresh parse on every call, so the resource is never cached here.
		Gson gson = new Gson();
		CountriesWrapper countriesWrapper = gson.fromJson(json,
				CountriesWrapper.class);
		// Countries and operators are scanned in file order, so the first matching pair wins and
		// later duplicates are ignored.
		for (Country country : countriesWrapper.countries) {
			for (Operator operator : country.operators) {
				// An mnc is unique only within its country, so the mcc must match too.
				if (country.mcc.equals(mcc) && operator.mnc.equals(mnc)) {
					return operator.operatorId;
				}
			}
		}
		return null;
	}

	public static String getCountryId(Context context, String mcc) {
		String json = readRawResource(context,
				OPERATOR_MAPPING_RESOURCE_IDENTIFIER);
		Gson gson = new Gson();
		CountriesWrapper countriesWrapper = gson.fromJson(json,
				CountriesWrapper.class);
		for (Country country : countriesWrapper.countries) {
			// String.equals on a null mcc is false, so a missing mcc falls through to the null
			// result.
			if (country.mcc.equals(mcc)) {
				return country.countryId;
			}
		}
		return null;
	}

	public static String getCurrencySymbol(Context context, String mcc) {
		String json = readRawResource(context,
				OPERATOR_MAPPING_RESOURCE_IDENTIFIER);
		Gson gson = new Gson();
		CountriesWrapper countriesWrapper = gson.fromJson(json,
				CountriesWrapper.class);
		for (Country country : countriesWrapper.countries) {
			if (country.mcc.equals(mcc)) {
				return country.currencySymbol;
			}
		}
		return null;
	}

	public static String getLanguageCode(Context context, String mcc) {
		String json = readRawResource(context,
				OPERATOR_MAPPING_RESOURCE_IDENTIFIER);
		Gson gson = new Gson();
		CountriesWrapper countriesWrapper = gson.fromJson(json,
				CountriesWrapper.class);
		for (Country country : countriesWrapper.countries) {
			if (country.mcc.equals(mcc)) {
				return country.languageCode;
			}
		}
		return null;
	}

	public static String getPrice(Context context, String mcc, String price) {
		String countryLanguage = getLanguageCode(context, mcc);
		String currencySymbol = getCurrencySymbol(context, mcc);
		// An mcc missing from the mapping, or none without a SIM, has no locale or symbol: the
		// amount is shown alone.
		if (countryLanguage == null) {
			// Price is in cents, for example "1999" gives "19.99", formatted with the device
			// locale.
			return String.format(Locale.getDefault(), "%.2f", Double.valueOf(price) / 100.0d);
		}
		// languageCode must hold a hyphen, as in "en-US", which gives Locale("en", "US"); the part
		// before it is the language and the part after it the country.
		NumberFormat defaultNumberFormat = NumberFormat
				.getCurrencyInstance(new Locale(countryLanguage.split("-")[0],
						countryLanguage.split("-")[1]));
		// price is given in cents; the locale's currency sign is replaced by the mapped symbol
		return defaultNumberFormat
				.format(Double.valueOf(price) / 100.0d)
				.replaceAll("[^0-9,. ]+", Matcher.quoteReplacement(
						currencySymbol));
	}
}
