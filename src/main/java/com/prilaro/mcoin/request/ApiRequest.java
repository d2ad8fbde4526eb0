/*
 * Builds GET URLs for the billing facade's endpoints from partner credentials and transaction
 * data, wraps each in a ServerRequest, and queues it on the RequestManager shared for the context.
 * Every method follows the same three steps: build the query, create the request with a
 * ServerRequestCode and TAG, then queue it and return it. The raw reply string later reaches
 * responseListener, and network failures reach errorListener. Callers keep the returned request if
 * they want to cancel it or read its request code.
 */
package com.prilaro.mcoin.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;

public class ApiRequest {

  /**
   * Every request built here carries this one tag, so a Volley queue can cancel all of them
   * together by tag.
   */
  public static final String TAG = "ApiRequest";

  /**
   * Asks which transaction mechanic applies to a product and price point. pricePointId is sent as
   * PurchaseValue and msisdn as OpId.
   */
  public static ServerRequest requestCheckTransactionMechanic(Context context, String partnerRoleId, String password, String productId, String pricePointId, String msisdn, String countryId, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
    // Uri.Builder percent-encodes each value and keeps the parameters in the order they are
    // appended, so the query reads PartnerRoleId, Password, ProductId, PurchaseValue, OpId,
    // CountryId.
    String url = Uri.parse(ServerApi.EndPoint.CHECK_TRANSACTION.get()).buildUpon()
        .appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID, partnerRoleId)
        .appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
        .appendQueryParameter(ServerApi.PARAMETER_PRODUCT_ID, productId)
        .appendQueryParameter(ServerApi.PARAMETER_PURCHASE_VALUE, pricePointId)
        .appendQueryParameter(ServerApi.PARAMETER_OPERATOR_ID, msisdn)
        .appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId)
        .build()
        .toString();
    // The request code travels with the request, so whoever reads getRequestCode can tell which
    // API call a reply belongs to.
    ServerRequest request = new ServerRequest(url, ServerRequestCode.CHECK_TRANSACTION_MECHANIC, responseListener, errorListener);
    request.setTag(TAG);

    // Queuing starts the call asynchronously. The listeners run later, so the returned request may
    // still be in flight when this method returns.
    RequestManager.getInstance(context).addToRequestQueue(request);

    return request;
  }

  /**
   * Opens a transaction for a specific phone. msisdn goes out as OpId, last6DigitsMsisdn as
   * Destination, username as ClientId and operatorSubType as Direction.
   */
  public static ServerRequest requestOpenTransaction(Context context, String partnerRoleId, String password, String productId, String pricePointId, String username, String msisdn, String last6DigitsMsisdn, String countryId, String operatorSubType, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
    String url = Uri.parse(ServerApi.EndPoint.OPEN_TRANSACTION.get()).buildUpon()
        .appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID, partnerRoleId)
        .appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
        .appendQueryParameter(ServerApi.PARAMETER_PRODUCT_ID, productId)
        .appendQueryParameter(ServerApi.PARAMETER_PURCHASE_VALUE, pricePointId)
        .appendQueryParameter(ServerApi.PARAMETER_CLIENT_ID, username)
        .appendQueryParameter(ServerApi.PARAMETER_OPERATOR_ID, msisdn)
        .appendQueryParameter(ServerApi.PARAMETER_DESTINATION_PHONE_NUMBER, last6DigitsMsisdn)
        .appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId)
        .appendQueryParameter(ServerApi.PARAMETER_DIRECTION, operatorSubType)
        .build()
        .toString();
    // Both requestOpenTransaction overloads use OPEN_TRANSACTION_MECHANIC, so the request code
    // alone does not show which overload sent the request.
    ServerRequest request = new ServerRequest(url, ServerRequestCode.OPEN_TRANSACTION_MECHANIC, responseListener, errorListener);
    request.setTag(TAG);

    RequestManager.getInstance(context).addToRequestQueue(request);

    return request;
  }

  /**
   * Opens a transaction without OpId or Destination. Otherwise it sends the same parameters, in
   * the same order, as the longer overload.
   */
  public static ServerRequest requestOpenTransaction(Context context, String partnerRoleId, String password, String productId, String pricePointId, String username, String countryId, String operatorSubType, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
    String url = Uri.parse(ServerApi.EndPoint.OPEN_TRANSACTION.get()).buildUpon()
        .appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID, partnerRoleId)
        .appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
        .appendQueryParameter(ServerApi.PARAMETER_PRODUCT_ID, productId)
        .appendQueryParameter(ServerApi.PARAMETER_PURCHASE_VALUE, pricePointId)
        .appendQueryParameter(ServerApi.PARAMETER_CLIENT_ID, username)
        .appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId)
        .appendQueryParameter(ServerApi.PARAMETER_DIRECTION, operatorSubType)
        .build()
        .toString();
    ServerRequest request = new ServerRequest(url, ServerRequestCode.OPEN_TRANSACTION_MECHANIC, responseListener, errorListener);
    request.setTag(TAG);

    RequestManager.getInstance(context).addToRequestQueue(request);

    return request;
  }

  /**
   * Checks the client's password for an open transaction. The partner password goes under Password
   * and the client's under ClientPass, so swapping the two arguments sends each password under the
   * wrong key.
   */
  public static ServerRequest requestValidateClientPassword(Context context, String partnerRoleId, String partnerPassword, String clientPassword, String transactionId, String countryId, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
    String url = Uri.parse(ServerApi.EndPoint.VALIDATE_PASSWORD.get()).buildUpon()
        .appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID, partnerRoleId)
        .appendQueryParameter(ServerApi.PARAMETER_PASSWORD, partnerPassword)
        .appendQueryParameter(ServerApi.PARAMETER_CLIENT_PASSWORD, clientPassword)
        .appendQueryParameter(ServerApi.PARAMETER_TRANSACTION_ID, transactionId)
        .appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId)
        .build()
        .toString();
    ServerRequest request = new ServerRequest(url, ServerRequestCode.CHECK_CLIENT_PASSWORD, responseListener, errorListener);
    request.setTag(TAG);

    RequestManager.getInstance(context).addToRequestQueue(request);

    return request;
  }

  /**
   * Polls a transaction's status by TxId. Direction tells the server which billing flow is being
   * asked about.
   */
  public static ServerRequest requestStatus(Context context, String partnerRoleId, String password, String operatorSubType, String transactionId, String countryId, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
    String url = Uri.parse(ServerApi.EndPoint.CHECK_STATUS.get()).buildUpon()
        .appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID, partnerRoleId)
        .appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
        .appendQueryParameter(ServerApi.PARAMETER_DIRECTION, operatorSubType)
        .appendQueryParameter(ServerApi.PARAMETER_TRANSACTION_ID, transactionId)
        .appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId)
        .build()
        .toString();
    ServerRequest request = new ServerRequest(url, ServerRequestCode.CHECK_STATUS, responseListener, errorListener);
    request.setTag(TAG);

    RequestManager.getInstance(context).addToRequestQueue(request);

    return request;
  }

  /**
   * Status poll that also names the operator (OpId) and the destination phone (Destination). It
   * shares the CHECK_STATUS code with the shorter overload.
   */
  public static ServerRequest requestStatus(Context context, String partnerRoleId, String password, String operatorSubType, String waitingForTransactionId, String operatorId, String msisdn, String countryId, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
    String url = Uri.parse(ServerApi.EndPoint.CHECK_STATUS.get()).buildUpon()
        .appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID, partnerRoleId)
        .appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
        .appendQueryParameter(ServerApi.PARAMETER_DIRECTION, operatorSubType)
        .appendQueryParameter(ServerApi.PARAMETER_TRANSACTION_ID, waitingForTransactionId)
        .appendQueryParameter(ServerApi.PARAMETER_OPERATOR_ID, operatorId)
        .appendQueryParameter(ServerApi.PARAMETER_DESTINATION_PHONE_NUMBER, msisdn)
        .appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId)
        .build()
        .toString();
    ServerRequest request = new ServerRequest(url, ServerRequestCode.CHECK_STATUS, responseListener, errorListener);
    request.setTag(TAG);

    RequestManager.getInstance(context).addToRequestQueue(request);

    return request;
  }

  /**
   * Fetches the price point table. pricePointsVersion is sent as VersionId, and the reply's first
   * line carries a version that GetPricePointsResponseWrapper reads.
   */
  public static ServerRequest requestPricePoints(Context context, String partnerRoleId, String password, String pricePointsVersion, String countryId, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
    String url = Uri.parse(ServerApi.EndPoint.GET_PRICE_POINTS.get()).buildUpon()
        .appendQueryParameter(ServerApi.PARAMETER_PARTNER_ROLE_ID, partnerRoleId)
        .appendQueryParameter(ServerApi.PARAMETER_PASSWORD, password)
        .appendQueryParameter(ServerApi.PARAMETER_VERSION_ID, pricePointsVersion)
        .appendQueryParameter(ServerApi.PARAMETER_COUNTRY_ID, countryId)
        .build()
        .toString();
    ServerRequest request = new ServerRequest(url, ServerRequestCode.GET_PRICE_POINTS, responseListener, errorListener);
    request.setTag(TAG);

    RequestManager.getInstance(context).addToRequestQueue(request);

    return request;
  }
}
