package com.bradavan.dtcloud.device.protocol;

import org.json.JSONObject;

/**
 * A state notice's text as key/value pairs (k1 mac, k5 "1"/"0"): a JSON object, any header before
 * its '{' skipped.
 */
public class ReceivedMessage {

    private JSONObject values;

    public static ReceivedMessage parse(String text) {
        ReceivedMessage message = new ReceivedMessage();
        // Text that is not JSON gives an empty object, so every getValue returns null instead of
        // throwing.
        message.values = KTypeData.json(text);
        return message;
    }

    /** null when the key is absent. */
    public String getValue(String key) {
        return values.optString(key, null);
    }
}
