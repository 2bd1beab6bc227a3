package com.bradavan.dtcloud.net;

import android.content.Context;

/**
 * Hands Wi-Fi and connectivity broadcasts on to its observers.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;

    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    public void addObserver(NetworkStateObserver observer) {
        // pending [lan]
    }
}
