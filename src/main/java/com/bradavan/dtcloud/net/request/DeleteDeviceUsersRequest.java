package com.bradavan.dtcloud.net.request;

public class DeleteDeviceUsersRequest extends BaseRequest {

    public DeleteDeviceUsersRequest(String uid, String token, String deviceId, String delUid) {
        // pending [cloud]
    }
}
