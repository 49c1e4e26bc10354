/*
 * Wraps Volley so ApiService can send JSON, JSON-array and form POST requests through one shared
 * queue. Every request passes through send, which turns caching off and sets the timeout and retry
 * count. The form POSTs that take a Result.ResultCallback parse the text reply into an ordered
 * string map before passing it on. They route both network failures and unreadable replies to that
 * callback's onError. Requests sent without a callback only log their failures.
 */
package daog.cc.cebutres;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import daog.cc.cebutres.Models.Result;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends ApiService's requests with Volley. Endpoint names are relative to Constants.API_URL,
 * POST parameters go as a form, and a failed request reaches the callback's onError where one is
 * given.
 */
public class HttpRequestHelper {
    private static final String TAG = "HttpRequestHelper";
    /**
     * 20 seconds for each attempt.
     */
    private static final int TIMEOUT_MS = 20000;
    /**
     * Every callback gets this same message for a network or HTTP failure, whatever the cause.
     */
    private static final String CONNECTION_ERROR = "Cannot connect to server.";

    /**
     * Built once from the application context and shared by every instance, so it holds no
     * reference to an activity.
     */
    private static RequestQueue requestQueue;

    /**
     * synchronized so two threads cannot both find the queue null and build two.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public void getResponse(Context context, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener) {
        // No callback is passed, so a failure is only logged and the listener is never called.
        send(context, new JsonObjectRequest(method, Constants.API_URL + url, jsonRequest, listener, errorListener(url, null)), TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES);
    }

    public void getArrayResponse(Context context, int method, String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener) {
        send(context, new JsonArrayRequest(method, Constants.API_URL + url, jsonRequest, listener, errorListener(url, null)), TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES);
    }

    public void getStringResponseForPost(Context context, String url, Map<String, String> params, Response.Listener<String> listener) {
        // As above, a failure here is only logged.
        send(context, new FormRequest(Constants.API_URL + url, params, listener, errorListener(url, null)), TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES);
    }

    public void getResponseForPostRequests(Context context, String url, Map<String, String> params, Response.Listener<Map<String, String>> listener, Result.ResultCallback<?> callback) {
        // With the default retry count, Volley may send the POST again after a timeout; the
        // NoRetry variant below sends it once.
        postForMap(context, Constants.API_URL + url, params, listener, callback, TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES);
    }

    public void getResponseForPostRequestsNoRetry(Context context, String url, Map<String, String> params, Response.Listener<Map<String, String>> listener, Result.ResultCallback<?> callback) {
        // Zero retries means one attempt, then onError if that attempt times out.
        postForMap(context, Constants.API_URL + url, params, listener, callback, TIMEOUT_MS, 0);
    }

    // fullUrl already holds the base URL. A timeout of 0 waits for the reply as long as it takes.
    public void getResponseForPostRequestsNotFixedURLNoTimeOutNoRetry(Context context, String fullUrl, Map<String, String> params, Response.Listener<Map<String, String>> listener, Result.ResultCallback<?> callback) {
        postForMap(context, fullUrl, params, listener, callback, 0, 0);
    }

    private void postForMap(Context context, final String url, Map<String, String> params, final Response.Listener<Map<String, String>> listener, final Result.ResultCallback<?> callback, int timeoutMs, int retries) {
        send(context, new FormRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Map<String, String> map;
                try {
                    map = toOrderedMap(response);
                } catch (RuntimeException e) {
                    Log.e(TAG, url + " unreadable reply: " + response);
                    if (callback != null) {
                        callback.onError("Something went wrong!");
                    }
                    return;
                }
                // Called outside the try, so an exception thrown by the listener is not mistaken
                // for an unreadable reply.
                listener.onResponse(map);
            }
        }, errorListener(url, callback)), timeoutMs, retries);
    }

    /**
     * The members of the reply's JSON object in the reply's order. Text and numbers come as their
     * text, null as null, nested objects and arrays as their JSON.
     */
    private static Map<String, String> toOrderedMap(String response) {
        // Throws JsonSyntaxException for malformed text and IllegalStateException when the top
        // level is not an object; postForMap catches both.
        JsonObject obj = JsonParser.parseString(response).getAsJsonObject();
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            JsonElement value = entry.getValue();
            // Example: {"status":"ok","balance":12.5,"data":{"a":1},"note":null} gives status
            // "ok", balance "12.5", data {"a":1} as text, and note null.
            map.put(entry.getKey(), value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }

    private static Response.ErrorListener errorListener(final String url, final Result.ResultCallback<?> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The endpoint name in the log shows which call failed.
                Log.e(TAG, url + " failed: " + error);
                if (callback != null) {
                    callback.onError(CONNECTION_ERROR);
                }
            }
        };
    }

    private static void send(Context context, Request<?> request, int timeoutMs, int retries) {
        // Balances, bets and results change all the time, so nothing is served from a cache.
        request.setShouldCache(false);
        // DefaultRetryPolicy counts retries after the first attempt, so 0 means exactly one try;
        // the backoff multiplier lengthens the timeout for each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue(context).add(request);
    }

    /** A POST of form parameters whose reply is read as text, UTF-8 unless the reply names a charset. */
    private static class FormRequest extends StringRequest {
        /**
         * A private copy, so later changes to the caller's map do not alter the request.
         */
        private final Map<String, String> params = new HashMap<>();

        FormRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, listener, errorListener);
            // A form cannot carry a null value, so such a parameter is left out.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.params.put(entry.getKey(), entry.getValue());
                }
            }
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley reads this map to build the form body.
            return params;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Falls back to UTF-8 when the reply's Content-Type names no charset.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            return Response.success(new String(response.data, Charset.forName(charset)),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
