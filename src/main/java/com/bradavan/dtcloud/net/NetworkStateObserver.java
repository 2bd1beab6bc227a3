/*
 * Gets each broadcast intent the NetworkMonitor receives, unchanged.
 */
package com.bradavan.dtcloud.net;

import android.content.Context;
import android.content.Intent;

public interface NetworkStateObserver {

    void onNetworkStateReceive(Context context, Intent intent);
}
