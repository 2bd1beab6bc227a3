package com.bradavan.dtcloud.net.request;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Shared base of the cloud requests: DeviceManager sets both listeners, then calls execute.
 */
public abstract class BaseRequest {

    protected Response.Listener<JSONObject> listener;
    protected Response.ErrorListener errorListener;

    public void setListener(Response.Listener<JSONObject> listener) {
        this.listener = listener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void execute() {
        // pending [cloud]
    }
}
