package com.bradavan.dtcloud.device.link.mwr;

import com.bradavan.dtcloud.device.link.WifiModule;

/**
 * MWR module: "MWR", then ssid, password and cmdUser, each as one length byte and its UTF-8 bytes
 * XOR 0x5A.
 */
public class MwrWifiModule extends WifiModule {
    private static final MwrWifiModule instance = new MwrWifiModule();

    public static MwrWifiModule getInstance() {
        return instance;
    }

    @Override
    protected byte[] linkPacket(String ssid, String password, String cmdUser) {
        return join("MWR", scramble(ssid), scramble(password), scramble(cmdUser));
    }

    private static byte[] scramble(String text) {
        byte[] b = join(text);
        for (int i = 0; i < b.length; i++) {
            // Example: 'a' (0x61) becomes 0x3B.
            b[i] ^= 0x5A;
        }
        // The length byte counts UTF-8 bytes and is not scrambled. Past 255 only its low byte is
        // kept.
        return join(b.length, b);
    }
}
