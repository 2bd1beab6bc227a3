package com.bradavan.dtcloud.net.request;

public class RenameDeviceRequest extends BaseRequest {

    public RenameDeviceRequest(String uid, String token, String deviceId, String name) {
        super("device/rename", uid, token);
        param("id", deviceId).param("name", name);
    }
}
