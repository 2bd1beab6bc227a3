package com.bradavan.dtcloud.net.request;

public class ShareDeviceRequest extends BaseRequest {

    public ShareDeviceRequest(String uid, String token, String shareDataId, String shareMobile) {
        // pending [cloud]
    }
}
