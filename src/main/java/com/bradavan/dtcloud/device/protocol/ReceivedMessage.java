package com.bradavan.dtcloud.device.protocol;

/**
 * A state notice's text as key/value pairs (k1 mac, k5 "1"/"0").
 */
public class ReceivedMessage {

    public static ReceivedMessage parse(String text) {
        // pending [lan]
        return new ReceivedMessage();
    }

    /** null when the key is absent. */
    public String getValue(String key) {
        // pending [lan]
        return null;
    }
}
