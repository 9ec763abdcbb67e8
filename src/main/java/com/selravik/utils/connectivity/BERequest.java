/*
 * Volley JSON request that sends a string body with an Accept: application/json header and gives
 * the listener the raw response body as a String. Responses go through Volley's header-based cache
 * parsing whatever the HTTP method; the two branches differ only in their log level.
 */
package com.selravik.utils.connectivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.util.HashMap;
import java.util.Map;

public class BERequest extends JsonRequest {

    int minutesUntilExpire;

    public BERequest(int method, String url, String requestBody, Response.Listener listener, Response.ErrorListener errorListener, int minutesUntilExpire) {
        super(method, url, requestBody, listener, errorListener);
        this.minutesUntilExpire = minutesUntilExpire;
    }

    @Override
    public int compareTo(Object another) {
        // Bridges the raw Comparable to Request ordering, so comparing with anything that is not a
        // Request throws ClassCastException.
        return super.compareTo((Request) another);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Replaces the inherited headers with a map holding only Accept.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    protected Response<?> parseNetworkResponse(NetworkResponse response) {
        // A null response yields null instead of a Response object.
        if (response == null) {
            return null;
        } else {

            // The bytes are decoded with the platform default charset.
            String netResponse = new String(response.data);

            if (getMethod() != Method.GET) {
                Logger.e("--- BE Request ! DON'T CACHE !");
                return Response.success(netResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {


                Logger.w("--- BE Request ! Use Cache");
                return Response.success(netResponse, HttpHeaderParser.parseCacheHeaders(response));
            }
        }
    }
}
