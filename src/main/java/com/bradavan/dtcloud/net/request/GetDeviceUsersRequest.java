package com.bradavan.dtcloud.net.request;

public class GetDeviceUsersRequest extends BaseRequest {

    public GetDeviceUsersRequest(String uid, String token, String deviceId) {
        super("device/users", uid, token);
        param("device_id", deviceId);
    }
}
