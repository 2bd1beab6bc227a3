package com.bradavan.dtcloud.util;

/**
 * Builds the hex text of a device command from its command type and data.
 * Layout: command type (2 bytes, e.g. "3802"), data length (1 byte), data, checksum (1 byte: sum of
 * all bytes before it, low 8 bits). Example: build("3802", "1e") gives "3802011e59".
 */
public class MessageBuilder {

    public static String build(String commandType, String data) {
        String body = commandType + String.format("%02x", data.length() / 2) + data;
        int sum = 0;
        for (byte b : HexUtils.hexToBytes(body)) {
            sum += b & 0xff;
        }
        return body + String.format("%02x", sum & 0xff);
    }
}
