package com.bradavan.dtcloud.net.request;

public class SetTimerSwitchRequest extends BaseRequest {

    public SetTimerSwitchRequest(String uid, String token, String dataId, String timerSwitch) {
        // pending [cloud]
    }
}
