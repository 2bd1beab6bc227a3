package com.bradavan.dtcloud.net.request;

public class ShareDeviceRequest extends BaseRequest {

    public ShareDeviceRequest(String uid, String token, String shareDataId, String shareMobile) {
        super("device/share", uid, token);
        param("id", shareDataId).param("mobile", shareMobile);
    }
}
