package com.bradavan.dtcloud.device.link.qk;

import com.bradavan.dtcloud.device.link.WifiModule;

/**
 * QK module: "QK", then ssid, password and cmdUser, each as one length byte and its UTF-8 bytes.
 */
public class QkWifiModule extends WifiModule {
    private static final QkWifiModule instance = new QkWifiModule();

    public static QkWifiModule getInstance() {
        return instance;
    }

    @Override
    protected byte[] linkPacket(String ssid, String password, String cmdUser) {
        return join("QK", field(ssid), field(password), field(cmdUser));
    }

    private static byte[] field(String text) {
        byte[] b = join(text);
        // Example: "ab" gives 0x02,'a','b'. The length counts UTF-8 bytes, not characters, so "é"
        // counts 2. Past 255 only the low byte is kept.
        return join(b.length, b);
    }
}
