package com.bradavan.dtcloud.net.request;

public class UnbindDeviceRequest extends BaseRequest {

    public UnbindDeviceRequest(String uid, String token, String dataId) {
        super("device/unbind", uid, token);
        param("id", dataId);
    }
}
