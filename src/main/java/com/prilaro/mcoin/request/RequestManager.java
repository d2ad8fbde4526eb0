/*
 * Keeps a single Volley queue for the process: getInstance builds the manager on its first call
 * and returns the same one afterwards, and addToRequestQueue hands each request to that queue.
 */
package com.prilaro.mcoin.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue every ApiRequest goes through, built on the application context.
 */
public class RequestManager {

    private static RequestManager sInstance;

    private final RequestQueue mRequestQueue;

    private RequestManager(Context context) {
        // The application context is used so the queue does not keep alive whichever Activity
        // asked first.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RequestManager(context);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
