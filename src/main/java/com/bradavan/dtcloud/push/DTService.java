package com.bradavan.dtcloud.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Talks to the MQTT broker for devices away from the LAN. extra_key_type: 101 subscribe,
 * 102 unsubscribe, 103 clear, 104 publish.
 */
public class DTService extends Service {

    public static final String EXTRA_KEY_TYPE = "extra_key_type";
    public static final String EXTRA_KEY_MAC = "extra_key_mac";
    public static final String EXTRA_KEY_PUBLISH_DATA = "extra_key_publish_data";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // pending [mqtt]
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
