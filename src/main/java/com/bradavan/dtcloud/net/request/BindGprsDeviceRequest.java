package com.bradavan.dtcloud.net.request;

public class BindGprsDeviceRequest extends BaseRequest {

    public BindGprsDeviceRequest(String uid, String token, String deviceType, String imei, String name) {
        // pending [cloud]
    }
}
