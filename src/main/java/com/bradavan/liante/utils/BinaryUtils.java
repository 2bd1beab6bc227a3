package com.bradavan.liante.utils;

public class BinaryUtils {

    /**
     * Two lower-case hex digits per byte, e.g. {0x1e, 0x01} gives "1e01"; null for null or no bytes.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xf masks keep sign extension out, so byte -1 gives "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
