package com.bradavan.dtcloud.device.protocol;

/**
 * K-type text a device sends; k1 is its mac.
 */
public class KTypeData {

    private String mac;

    public static KTypeData parse(String text) {
        // pending [lan]
        return new KTypeData();
    }

    public String getMac() {
        return mac;
    }
}
