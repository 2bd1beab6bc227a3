package com.bradavan.dtcloud.device.link.lx;

import com.bradavan.dtcloud.device.link.WifiModule;

/**
 * LX module: "LX:" then ssid, password and cmdUser in UTF-8, each ended by a 0 byte.
 */
public class LxWifiModule extends WifiModule {
    private static final LxWifiModule instance = new LxWifiModule();

    public static LxWifiModule getInstance() {
        return instance;
    }

    @Override
    protected byte[] linkPacket(String ssid, String password, String cmdUser) {
        // Each 0 is an Integer and is written as one zero byte. Example: ssid "ab" starts the
        // packet as 'L','X',':','a','b',0x00.
        return join("LX:", ssid, 0, password, 0, cmdUser, 0);
    }
}
