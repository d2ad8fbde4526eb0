package com.velnovik.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Sms extends GlobeApi{

    /**
     * Placeholders are host, API version and shortcode, in that order.
     */
    public static final String CURL_URL = "https://%s/smsmessaging/%s/outbound/%s/";

    protected String address;
    protected String version;

    public Sms() {
    }

    /**
     *
     * @param address address shortcode to listen
     */
    public Sms(String address){
        this.address = address;
    }

    /**
     *
     * @param _address address shortcode to listen
     * @param _version version of Sms api
     */
    public Sms(String _address, String _version){
        this.address = _address;
        this.version = _version;
    }

    /**
     * Get a batch of inbound SMS that matches the shortcode registered upon initialization. Callback information in PostRequestHandler object.
     * @param _postRequestHandler callback in asynchronously executed task
     */
    public void getMessages(PostRequestHandler _postRequestHandler){
        // Scheme and host come from the velnovik.api.url setting and the version is a fixed literal;
        // only the shortcode from construction varies, and a null address formats as "null".
        String url =
                String.format("%s/smsmessaging/%s/inbound/registrations/%s/messages", System.getProperty("velnovik.api.url", "https://devapi.velnovik.com.ph"), "v1", this.address);

        this.__curlGet(url, _postRequestHandler);
    }

    /**
     * Send a message from the shortcode to the mobile, much like a reply.
     * Callback information in PostRequestHandler object.
     * @param _accessToken access_token retrieved from the initial authorization with shortcode address
     * @param _address recipient address for this message. In international format.
     * @param _message message text
     */
    public void sendMessage(String _accessToken, String _address, String _message, PostRequestHandler _postRequestHandler){
        // set initial post parameters
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("access_token", _accessToken));
        nameValuePairs.add(new BasicNameValuePair("address", _address));
        nameValuePairs.add(new BasicNameValuePair("message", _message));
        // The sender is the shortcode given at construction, while "address" is the recipient.
        nameValuePairs.add(new BasicNameValuePair("senderAddress", this.address));

        // Posts to the same shortcode used as senderAddress, so both must match the token's
        // registration.
        String url =
                String.format("%s/smsmessaging/%s/outbound/%s/requests", System.getProperty("velnovik.api.url", "https://devapi.velnovik.com.ph"), "v1", this.address);

        this.__curlPost(url, nameValuePairs,_postRequestHandler);
    }

}
