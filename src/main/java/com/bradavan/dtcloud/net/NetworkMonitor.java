/*
 * One shared receiver passes broadcasts to a copy-on-write observer list. Observers can therefore
 * be added from any thread while onReceive is iterating.
 */
package com.bradavan.dtcloud.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands Wi-Fi and connectivity broadcasts on to its observers. It registers itself on the
 * application context it is first (or next) asked for.
 */
public class NetworkMonitor extends BroadcastReceiver {

    private static NetworkMonitor instance;
    private final CopyOnWriteArrayList<NetworkStateObserver> observers = new CopyOnWriteArrayList<NetworkStateObserver>();
    private Context registeredOn;

    /**
     * Registers again only when the application context differs from the last one, so passing the
     * same context again adds no second registration.
     */
    public static synchronized NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        Context app = context.getApplicationContext();
        if (instance.registeredOn != app) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            app.registerReceiver(instance, filter);
            instance.registeredOn = app;
        }
        return instance;
    }

    public void addObserver(NetworkStateObserver observer) {
        // addIfAbsent keeps an observer from being added twice, so it gets each broadcast once.
        observers.addIfAbsent(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Observers are called in the order they were added, on the thread that delivers the
        // broadcast.
        for (NetworkStateObserver observer : observers) {
            observer.onNetworkStateReceive(context, intent);
        }
    }
}
