package com.bradavan.dtcloud.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.device.protocol.DeviceMessageDispatcher;
import com.bradavan.dtcloud.util.LogTrack;
import com.bradavan.dtcloud.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the MQTT broker for devices away from the LAN. extra_key_type: 101 subscribe,
 * 102 unsubscribe, 103 clear, 104 publish.
 * Topics per heater MAC: dtcloud/MAC/cmd (published here), dtcloud/MAC/data (its frames) and
 * dtcloud/MAC/state (its online/offline notices, retained); both of the last two are subscribed
 * and handed to DeviceMessageDispatcher.onMqttData.
 */
public class DTService extends Service {

    public static final String EXTRA_KEY_TYPE = "extra_key_type";
    public static final String EXTRA_KEY_MAC = "extra_key_mac";
    public static final String EXTRA_KEY_PUBLISH_DATA = "extra_key_publish_data";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Set<String> macs = ConcurrentHashMap.newKeySet();
    private MqttClient client;

    private static String topic(String mac, String kind) {
        return "dtcloud/" + mac + "/" + kind;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    handle(intent);
                }
            });
        }
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        String mac = intent.getStringExtra(EXTRA_KEY_MAC);
        int type = intent.getIntExtra(EXTRA_KEY_TYPE, 0);
        try {
            if (type == 101) {
                macs.add(mac);
                if (!connect()) subscribe(mac);
            } else if (type == 102 || type == 103) {
                for (String m : type == 102 ? Collections.singleton(mac) : macs) {
                    macs.remove(m);
                    if (client != null && client.isConnected())
                        client.unsubscribe(new String[]{topic(m, "data"), topic(m, "state")});
                }
            } else if (type == 104) {
                connect();
                client.publish(topic(mac, "cmd"), intent.getByteArrayExtra(EXTRA_KEY_PUBLISH_DATA), 1, false);
            }
        } catch (Exception e) {
            Logger.log("DTService", "type " + type + " " + mac + ": " + e);
        }
    }

    private void subscribe(String mac) throws Exception {
        client.subscribe(new String[]{topic(mac, "data"), topic(mac, "state")}, new int[]{1, 1});
    }

    /**
     * Connects when not connected, subscribing every kept MAC, and then says true. Paho reconnects
     * by itself afterwards and the subscriptions are renewed.
     */
    private boolean connect() throws Exception {
        if (client == null) {
            client = new MqttClient(Defaults.mqttUrl, "dtapp-" + UUID.randomUUID(), new MemoryPersistence());
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    if (reconnect) {
                        worker.execute(new Runnable() {
                            @Override
                            public void run() {
                                for (String m : macs) {
                                    try {
                                        subscribe(m);
                                    } catch (Exception e) {
                                        Logger.log("DTService", "resubscribe " + m + ": " + e);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Logger.log("DTService", "connection lost: " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    DeviceMessageDispatcher.getInstance().onMqttData(message.getPayload(), new LogTrack("DTService"));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
        }
        if (!client.isConnected()) {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            options.setConnectionTimeout(10);
            client.connect(options);
            for (String m : macs) subscribe(m);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (client == null) return;
                try {
                    client.disconnect(1000);
                } catch (Exception e) {
                    Logger.log("DTService", "disconnect: " + e);
                }
                try {
                    client.close();
                } catch (Exception e) {
                    Logger.log("DTService", "close: " + e);
                }
            }
        });
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
