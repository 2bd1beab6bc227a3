package com.bradavan.dtcloud.net.request;

public class SetTimerSwitchRequest extends BaseRequest {

    public SetTimerSwitchRequest(String uid, String token, String dataId, String timerSwitch) {
        super("timer/switch", uid, token);
        param("id", dataId).param("switch", timerSwitch);
    }
}
