package com.bradavan.dtcloud.net.request;

public class SaveTimerRequest extends BaseRequest {

    public SaveTimerRequest(String uid, String token, String dataId, String deviceType, String mac,
                            String onTime, String onSwitch, String offTime, String offSwitch, String weeks) {
        // pending [cloud]
    }
}
