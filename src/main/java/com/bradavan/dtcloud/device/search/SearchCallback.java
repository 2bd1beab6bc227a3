/*
 * Called on the searcher's thread for each device-info answer, repeats included.
 */
package com.bradavan.dtcloud.device.search;

import com.bradavan.dtcloud.device.protocol.DeviceInfo;

public interface SearchCallback {

    void onDeviceFound(DeviceInfo deviceInfo);
}
