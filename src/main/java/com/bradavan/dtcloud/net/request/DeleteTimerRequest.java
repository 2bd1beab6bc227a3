package com.bradavan.dtcloud.net.request;

public class DeleteTimerRequest extends BaseRequest {

    public DeleteTimerRequest(String uid, String token, String dataId) {
        super("timer/delete", uid, token);
        param("id", dataId);
    }
}
