package com.bradavan.dtcloud.push;

import android.content.Intent;

import com.bradavan.dtcloud.config.Defaults;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import world.Broker;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class DTServiceTest {
    Broker broker;
    ServiceController<DTService> service;
    MqttClient heater;

    @Before
    public void setUp() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        Defaults.mqttUrl = "tcp://127.0.0.1:" + port;
        broker = new Broker().start(port);
        service = Robolectric.buildService(DTService.class).create();
        heater = new MqttClient(Defaults.mqttUrl, "h", new MemoryPersistence());
        heater.connect();
    }

    @After
    public void tearDown() throws Exception {
        heater.disconnect();
        heater.close();
        service.destroy();
        broker.stop();
    }

    @Test
    public void publishReachesHeaterCmdTopic() throws Exception {
        final BlockingQueue<byte[]> got = new ArrayBlockingQueue<>(4);
        heater.subscribe("dtcloud/AA/cmd", (t, m) -> got.add(m.getPayload()));
        Intent i = new Intent().putExtra("extra_key_type", 104).putExtra("extra_key_mac", "AA")
                .putExtra("extra_key_publish_data", new byte[]{1, 2, 3});
        service.get().onStartCommand(i, 0, 1);
        assertArrayEquals(new byte[]{1, 2, 3}, got.poll(5, TimeUnit.SECONDS));
    }
}
