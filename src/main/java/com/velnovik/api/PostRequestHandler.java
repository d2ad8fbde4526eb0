package com.velnovik.api;

/**
 * Callback of an asynchronous GlobeApi request, called on the thread that made the request
 * (the main thread of an app).
 */
public interface PostRequestHandler {

    /**
     * The server answered with a 2xx status.
     * @param statusCode HTTP status
     * @param body response body
     */
    void onSuccess(int statusCode, String body);

    /**
     * The server refused the request, or it could not be made.
     * @param statusCode HTTP status, 0 when no answer came
     * @param body response body, null when no answer came
     * @param error cause of the failure
     */
    void onFailure(int statusCode, String body, Throwable error);
}
