package com.velnovik.api;

import java.util.List;

import org.apache.http.NameValuePair;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Base of the API clients: runs each HTTP request off the calling thread and hands its status and
 * body, or its failure, to a PostRequestHandler.
 */
public class GlobeApi {

    private final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Asynchronous GET.
     * @param _url address to fetch
     * @param _postRequestHandler callback in asynchronously executed task
     */
    protected void __curlGet(String _url, PostRequestHandler _postRequestHandler){
        this.client.get(_url, responseHandler(_postRequestHandler));
    }

    /**
     * Asynchronous POST of form fields (application/x-www-form-urlencoded).
     * @param _url address to post to
     * @param _params form fields
     * @param _postRequestHandler callback in asynchronously executed task
     */
    protected void __curlPost(String _url, List<NameValuePair> _params, PostRequestHandler _postRequestHandler){
        RequestParams form = new RequestParams();
        for (NameValuePair param : _params) {
            form.put(param.getName(), param.getValue());
        }
        this.client.post(_url, form, responseHandler(_postRequestHandler));
    }

    private static TextHttpResponseHandler responseHandler(final PostRequestHandler _postRequestHandler){
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                _postRequestHandler.onSuccess(statusCode, body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                _postRequestHandler.onFailure(statusCode, body, error);
            }
        };
    }
}
