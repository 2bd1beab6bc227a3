package com.bradavan.dtcloud.net.request;

public class BindDeviceRequest extends BaseRequest {

    public BindDeviceRequest(String uid, String token, String deviceType, String mac, String name, String bindType) {
        // pending [cloud]
    }
}
