/*
 * A Volley string request with fixed settings: GET by default, no response caching, a 10-second
 * timeout and one retry. It also records which API call created it.
 */
package com.prilaro.mcoin.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class ServerRequest extends StringRequest {

  /**
   * 10 * 1000 = 10000 ms for the first attempt.
   */
  private static final int DEFAULT_TIMEOUT_IN_MILLISECONDS = 10 * 1000;
  /**
   * One retry allows two attempts. With the default backoff multiplier of 1, the retry's timeout
   * grows from 10000 to 20000 ms.
   */
  private static final int DEFAULT_NUMBER_OF_RETRIES = 1;
  private static final boolean SHOULD_CACHE = false;

  private ServerRequestCode mRequestCode;

  public ServerRequest(String url, ServerRequestCode requestCode, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    // The two constructors take url and requestCode in opposite orders; this one forwards them in
    // the order the other expects.
    this(Method.GET, requestCode, url, listener, errorListener);
  }

  public ServerRequest(int method, ServerRequestCode requestCode, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(method, url, listener, errorListener);

    mRequestCode = requestCode;

    setShouldCache(SHOULD_CACHE);

    setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_IN_MILLISECONDS, DEFAULT_NUMBER_OF_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  }

  public ServerRequestCode getRequestCode() {
    return mRequestCode;
  }

}
