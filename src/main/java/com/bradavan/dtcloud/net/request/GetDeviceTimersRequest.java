package com.bradavan.dtcloud.net.request;

public class GetDeviceTimersRequest extends BaseRequest {

    public GetDeviceTimersRequest(String uid, String token, String mac) {
        super("timer/list", uid, token);
        param("mac", mac);
    }
}
