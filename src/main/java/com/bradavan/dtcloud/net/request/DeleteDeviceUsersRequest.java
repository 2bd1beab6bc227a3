package com.bradavan.dtcloud.net.request;

public class DeleteDeviceUsersRequest extends BaseRequest {

    public DeleteDeviceUsersRequest(String uid, String token, String deviceId, String delUid) {
        super("device/deleteUser", uid, token);
        param("device_id", deviceId).param("del_uid", delUid);
    }
}
