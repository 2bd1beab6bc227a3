package com.bradavan.dtcloud.net.request;

public class GetBindDevicesRequest extends BaseRequest {

    public GetBindDevicesRequest(String uid, String token, String page) {
        super("device/list", uid, token);
        param("page", page);
    }
}
