package com.bradavan.dtcloud.device.search;

/**
 * Searches the LAN for devices and reports each one found.
 */
public class DeviceSearcher {

    public DeviceSearcher(String command) {
        // pending [lan]
    }

    public void setSearchCallback(SearchCallback callback) {
        // pending [lan]
    }

    public void start() {
        // pending [lan]
    }

    public void stop() {
        // pending [lan]
    }
}
