package com.bradavan.liante;

import android.content.Intent;

import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.push.DTService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import world.Broker;
import world.Heater;

import static org.robolectric.Shadows.shadowOf;

/**
 * The heater away from the phone's LAN: the broker on a free port, the cloud following it, the heater
 * on it, and DTService taking the intents DeviceManager starts it with (see pump).
 */
public abstract class RemoteTest extends CloudTest {

    protected final Heater heater = new Heater();
    private Broker broker;
    private ServiceController<DTService> service;
    private String mqttUrl;

    @Before
    public void startRemote() throws Exception {
        // Saved so stopRemote can restore the shared static URL.
        mqttUrl = Defaults.mqttUrl;
        int port;
        // The socket only picks a free port and is closed before the broker binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Defaults.mqttUrl = "tcp://127.0.0.1:" + port;
        broker = new Broker().start(port);
        cloud.registerDevice(Heater.MAC, Heater.TYPE);
        // The cloud follows the broker before the heater connects, so the heater's first notices
        // are published after it.
        cloud.follow(Defaults.mqttUrl);
        heater.connectBroker();
        // Created but never started: pump hands it the intents instead.
        service = Robolectric.buildService(DTService.class).create();
    }

    @After
    public void stopRemote() {
        // Teardown runs in reverse: service, then heater, then broker.
        service.destroy();
        heater.stop();
        broker.stop();
        Defaults.mqttUrl = mqttUrl;
    }

    /** Runs the looper and hands DTService the intents started so far, until the condition holds (10 s at most). */
    protected void pump(BooleanSupplier done) {
        await(() -> {
            // Drains every intent started since the last round, in order, with flags and startId
            // 0.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
                service.get().onStartCommand(i, 0, 0);
            return done.getAsBoolean();
        });
    }
}
