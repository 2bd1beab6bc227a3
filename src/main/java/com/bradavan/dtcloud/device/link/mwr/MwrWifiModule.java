package com.bradavan.dtcloud.device.link.mwr;

import com.bradavan.dtcloud.device.link.WifiModule;

public class MwrWifiModule extends WifiModule {
    // pending [wifi]

    private static final MwrWifiModule instance = new MwrWifiModule();

    public static MwrWifiModule getInstance() {
        return instance;
    }
}
