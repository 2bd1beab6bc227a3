package com.bradavan.dtcloud.device.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * K-type text a device sends: a JSON object of k1..kn; k1 is its mac.
 */
public class KTypeData {

    private String mac;

    public static KTypeData parse(String text) {
        KTypeData data = new KTypeData();
        // A missing k1, or text with no JSON in it, gives a null mac.
        data.mac = json(text).optString("k1", null);
        return data;
    }

    /** The JSON object in text (anything before its '{' skipped), empty when there is none. */
    public static JSONObject json(String text) {
        try {
            // Example: "HDR{\"k1\":\"x\"}" is parsed from the brace. With no '{' the index is -1,
            // so the whole text is tried and the empty object comes back.
            return new JSONObject(text.substring(Math.max(0, text.indexOf('{'))));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getMac() {
        return mac;
    }
}
