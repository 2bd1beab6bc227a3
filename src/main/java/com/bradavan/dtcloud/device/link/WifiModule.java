package com.bradavan.dtcloud.device.link;

import android.content.Context;

/**
 * A Wi-Fi module type's network matching and AP search.
 */
public abstract class WifiModule {

    public void configure(Context context, String ssid, String password, String cmdUser) {
        // pending [wifi]
    }

    public void setLinkCallback(LinkCallback callback) {
        // pending [wifi]
    }

    public void startMatching() {
        // pending [wifi]
    }

    public void stopMatching() {
        // pending [wifi]
    }

    public void startApSearch() {
        // pending [wifi]
    }

    public void stopApSearch() {
        // pending [wifi]
    }
}
