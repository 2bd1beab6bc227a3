package com.bradavan.dtcloud.push;

public interface DTIDeviceStateCallback {

    void onDeviceOnlineNotice(DTDeviceState state);

    void onDeviceOfflineNotice(DTDeviceState state);
}
