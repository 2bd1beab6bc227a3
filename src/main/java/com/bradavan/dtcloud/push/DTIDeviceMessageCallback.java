package com.bradavan.dtcloud.push;

public interface DTIDeviceMessageCallback {

    void onMessageReceive(String mac, String msgType, byte[] msgBody);
}
