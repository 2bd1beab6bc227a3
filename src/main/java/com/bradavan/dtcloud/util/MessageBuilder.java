package com.bradavan.dtcloud.util;

/**
 * Builds the hex text of a device command from its command type and data.
 */
public class MessageBuilder {

    public static String build(String commandType, String data) {
        // pending [lan]
        return "";
    }
}
