package com.bradavan.dtcloud.device.link;

import com.bradavan.dtcloud.device.protocol.DeviceInfo;

/**
 * Both methods run on the search thread, not the main thread. onTimeout comes only when nothing
 * was accepted and finish was not called.
 */
public interface LinkCallback {

    void onTimeout();

    /** true accepts the device and ends the search; false keeps waiting for another. */
    boolean onConnect(DeviceInfo deviceInfo);
}
