package com.bradavan.dtcloud.device.link.lx;

import com.bradavan.dtcloud.device.link.WifiModule;

public class LxWifiModule extends WifiModule {
    // pending [wifi]

    private static final LxWifiModule instance = new LxWifiModule();

    public static LxWifiModule getInstance() {
        return instance;
    }
}
