package com.bradavan.dtcloud.device.link.qk;

import com.bradavan.dtcloud.device.link.WifiModule;

public class QkWifiModule extends WifiModule {
    // pending [wifi]

    private static final QkWifiModule instance = new QkWifiModule();

    public static QkWifiModule getInstance() {
        return instance;
    }
}
