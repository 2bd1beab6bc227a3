package com.bradavan.dtcloud.net.request;

public class BindGprsDeviceRequest extends BaseRequest {

    public BindGprsDeviceRequest(String uid, String token, String deviceType, String imei, String name) {
        super("device/bindGprs", uid, token);
        param("type", deviceType).param("imei", imei).param("name", name);
    }
}
