package com.bradavan.dtcloud.push;

public interface DTIDeviceConnectCallback {

    void onSuccess(DTConnectedDevice device);

    void onFail(int errorType, String msg);
}
