package com.bradavan.dtcloud.net.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.bradavan.dtcloud.config.Defaults;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared base of the cloud requests: DeviceManager sets both listeners, then calls execute.
 * Each request is a form POST of its fields (uid and token first) to Defaults.cloudUrl + path on
 * one RequestQueue; the JSON answer reaches the listener on the main thread.
 */
public abstract class BaseRequest {

    /**
     * One queue for all requests, created on the first execute.
     */
    private static RequestQueue queue;

    private final String path;
    private final Map<String, String> params = new HashMap<>();
    protected Response.Listener<JSONObject> listener;
    protected Response.ErrorListener errorListener;

    /**
     * A null uid or token is left out of the form instead of being sent as "null".
     */
    protected BaseRequest(String path, String uid, String token) {
        this.path = path;
        param("uid", uid).param("token", token);
    }

    /**
     * Null values are skipped, and a repeated key keeps its last value.
     */
    protected BaseRequest param(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public void setListener(Response.Listener<JSONObject> listener) {
        this.listener = listener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void execute() {
        // cloudUrl is read at execute time and ends in '/', so path must not start with one.
        // errorListener is captured here, so setting it after execute has no effect; listener is
        // read only at delivery.
        Request<JSONObject> request = new Request<JSONObject>(Request.Method.POST, Defaults.cloudUrl + path, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these into the POST body.
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decoded as UTF-8 whatever charset the response declares. A body that is not
                    // JSON reaches errorListener as a ParseError.
                    return Response.success(new JSONObject(new String(response.data, "UTF-8")), null);
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                // A null listener means the answer is dropped.
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        // Not retried: a bind or share must not reach the server twice.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        queue().add(request);
    }

    /**
     * Synchronized, so two first calls cannot create two queues.
     */
    private static synchronized RequestQueue queue() {
        if (queue == null) {
            // NoCache stores no responses, so every request goes to the server.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }
}
