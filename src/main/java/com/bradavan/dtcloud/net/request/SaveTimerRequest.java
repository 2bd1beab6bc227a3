package com.bradavan.dtcloud.net.request;

public class SaveTimerRequest extends BaseRequest {

    public SaveTimerRequest(String uid, String token, String dataId, String deviceType, String mac,
                            String onTime, String onSwitch, String offTime, String offSwitch, String weeks) {
        super("timer/save", uid, token);
        param("id", dataId).param("type", deviceType).param("mac", mac)
                .param("on_time", onTime).param("on_switch", onSwitch).param("off_time", offTime).param("off_switch", offSwitch).param("weeks", weeks);
    }
}
