package com.bradavan.dtcloud.net.request;

public class BindDeviceRequest extends BaseRequest {

    public BindDeviceRequest(String uid, String token, String deviceType, String mac, String name, String bindType) {
        super("device/bind", uid, token);
        param("type", deviceType).param("mac", mac).param("name", name).param("bind_type", bindType);
    }
}
