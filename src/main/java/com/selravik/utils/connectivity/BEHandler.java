/*
 * Builds Volley POST requests for the tips backend, each sending a JSON body to a PHP endpoint
 * under BASE_URL with caching off and a 15-second single-attempt retry policy. The methods only
 * return a configured BERequest, so callers must add it to a request queue themselves, and their
 * listeners receive the outcome. The shared instance has no state of its own; both methods pass
 * the same fixed expiry value.
 */
package com.selravik.utils.connectivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BEHandler {

    private static BEHandler instance;
    /**
     * The backend's base address, read once from the tipsbackend.url system property.
     */
    public static final String BASE_URL = System.getProperty("tipsbackend.url", "https://www.tipsbackend.example/api/bettingtips/");
    /**
     * Passed to every BERequest as its minutesUntilExpire.
     */
    private final int EXPIRATION_TIME = 60;

    private BEHandler() {

    }

    /**
     * The instance carries no fields, so it makes no difference which copy a caller gets.
     */
    public static BEHandler getInstance() {
        if (instance == null) {
            instance = new BEHandler();
        }
        return instance;
    }


    public BERequest getTipsRequest(String tableName, String startDate, String endDate, Response.Listener listener, Response.ErrorListener errorListener) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("tableName", tableName);
            requestBody.put("startDate", startDate);
            requestBody.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BERequest beRequest = new BERequest(Request.Method.POST, BASE_URL + "getTips.php", requestBody.toString(), listener, errorListener, EXPIRATION_TIME);
        beRequest.setShouldCache(false);
        // 15000 ms timeout; a max retries of -1 means the first attempt is the only one, and the
        // default backoff of 1.0 leaves the timeout unchanged.
        beRequest.setRetryPolicy(new DefaultRetryPolicy(15000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return beRequest;
    }

    public BERequest getAllDatabases(Response.Listener listener, Response.ErrorListener errorListener) {
        JSONObject requestBody = new JSONObject();

        // The body is an empty JSON object, so the endpoint gets no parameters.
        BERequest beRequest = new BERequest(Request.Method.POST, BASE_URL + "getAllDatabases.php", requestBody.toString(), listener, errorListener, EXPIRATION_TIME);
        beRequest.setShouldCache(false);
        beRequest.setRetryPolicy(new DefaultRetryPolicy(15000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return beRequest;
    }

}
