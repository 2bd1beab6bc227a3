package com.bradavan.dtcloud.device.link.hf;

import com.bradavan.dtcloud.device.link.WifiModule;

public class HfWifiModule extends WifiModule {
    // pending [wifi]

    private static final HfWifiModule instance = new HfWifiModule();

    public static HfWifiModule getInstance() {
        return instance;
    }
}
