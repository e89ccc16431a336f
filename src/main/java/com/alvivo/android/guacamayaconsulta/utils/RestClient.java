/*
 * Sends asynchronous GET and POST requests through one shared AsyncHttpClient, prefixing each
 * relative path with a base URL read from the system property guacamaya.api.url or a default. Each
 * call sets a 30-second timeout first, and the result goes to the caller's handler.
 */
package com.alvivo.android.guacamayaconsulta.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RestClient {

  	private static final String BASE_URL = System.getProperty("guacamaya.api.url", "http://api.example/");

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
    	client.setTimeout(30 * 1000); // Timeout de 30 segundos
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
    	client.setTimeout(30 * 1000); // Timeout de 30 segundos
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // No separator is added, so a base ending in "/" plus "users/1" gives base + "users/1".
        return BASE_URL + relativeUrl;
    }
}
