/*
 * Holds the query parameter names the request builders use and the endpoint URLs they target. Each
 * endpoint's full URL is composed once, when the enum is initialised. get() then swaps the
 * built-in server address for an overridable one each time it is called, so the override can
 * change between requests.
 */
package com.prilaro.mcoin.request;

public class ServerApi {

    /**
     * These names are sent exactly as written as query keys, so renaming a value changes what the
     * server receives.
     */
    public static final String PARAMETER_PARTNER_ROLE_ID = "PartnerRoleId";
    public static final String PARAMETER_PASSWORD = "Password";
    public static final String PARAMETER_PRODUCT_ID = "ProductId";
    public static final String PARAMETER_PURCHASE_VALUE = "PurchaseValue";
    public static final String PARAMETER_CLIENT_ID = "ClientId";
    public static final String PARAMETER_OPERATOR_ID = "OpId";
    public static final String PARAMETER_COUNTRY_ID = "CountryId";
    public static final String PARAMETER_DIRECTION = "Direction";
    public static final String PARAMETER_CLIENT_PASSWORD = "ClientPass";
    public static final String PARAMETER_TRANSACTION_ID = "TxId";
    public static final String PARAMETER_VERSION_ID = "VersionId";
    public static final String PARAMETER_DESTINATION_PHONE_NUMBER = "Destination";

    /**
     * BASE_PATH must stay first: each later constant reads BASE_PATH.mPath in its constructor, and
     * that only works because BASE_PATH is constructed before them.
     */
    public enum EndPoint {
        BASE_PATH("http://mb.billing.example/neo-mb-facade"),
        GET_PRICE_POINTS(BASE_PATH, "/inAppGetPricePointsServlet"),
        CHECK_TRANSACTION(BASE_PATH, "/inAppTransactionMechanicServlet"),
        OPEN_TRANSACTION(BASE_PATH, "/inAppOpenTransactionServlet"),
        CHECK_STATUS(BASE_PATH, "/inAppGetStatusServlet"),
        VALIDATE_PASSWORD(BASE_PATH, "/inAppCheckPasswordServlet");

        private final String mPath;

        /**
         * Stores the full URL, for example BASE_PATH's address followed by
         * "/inAppGetStatusServlet" for CHECK_STATUS.
         */
        private EndPoint(EndPoint endPoint, String path) {
            mPath = endPoint.mPath + path;
        }

        private EndPoint(String path) {
            mPath = path;
        }

        /**
         * The server's address is the setting mcoin.server.url, read here as each URL is built; its
         * default is BASE_PATH's address.
         */
        public final String get() {
            // Removing BASE_PATH's length leaves just the suffix, such as
            // "/inAppGetStatusServlet". BASE_PATH itself keeps an empty suffix and returns the
            // bare server address. This depends on every mPath beginning with BASE_PATH's address.
            return System.getProperty("mcoin.server.url", BASE_PATH.mPath) + mPath.substring(BASE_PATH.mPath.length());
        }
    }
}
