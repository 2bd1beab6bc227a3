package com.bradavan.liante;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.device.link.WifiModule;

import java.net.DatagramSocket;
import java.net.ServerSocket;

import world.CloudServer;
import world.Heater;

/** A heater stand-in on free ports, not yet joined to the Wi-Fi and known to the cloud; stop() ends matching too. */
public class HeaterToMatch extends Heater {

    public HeaterToMatch(CloudServer cloud, int module) throws Exception {
        // Both sockets are bound only to learn free ports, then closed again so the heater can
        // bind them.
        try (ServerSocket tcp = new ServerSocket(0); DatagramSocket app = new DatagramSocket(0)) {
            Defaults.devicePort = tcp.getLocalPort();
            Defaults.appPort = app.getLocalPort();
        }
        moduleType = module;
        joined = false;
        start();
        cloud.registerDevice(MAC, TYPE);
    }

    @Override
    public synchronized void stop() {
        // The SDK's matching and AP search are stopped before the heater. WifiModule.timeout is
        // set back to 60000 for later tests.
        DeviceManager.stopDeviceMatchingNetwork();
        DeviceManager.stopApSearch();
        WifiModule.timeout = 60000;
        super.stop();
    }
}
