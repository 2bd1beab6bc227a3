package com.bradavan.liante.device;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.liante.App;
import com.bradavan.liante.bean.DeviceBean;
import com.bradavan.liante.utils.Init;

/**
 * Sends the control screen's commands to the current heater, through DeviceManager.sendMessage.
 * Command ids (MessageBuilder) are the ids the heater answers with: 3801 query (no data; answered
 * with the 15-byte status, see AnalysisMsg), 3802 set temperature (1 byte, degrees), 3803 timer
 * (1 byte, hours), 3804 mode ("02" sleep, "01" normal), 3805 lock ("01"/"00"), 3806 power
 * ("01"/"00"), 3809 backlight ("01"/"00"). Results reach the listener on the main thread; a heater
 * that is not online fails with "设备离线".
 */
public class SendMsg {

    private OnSendMsgRequest onSendMsgRequest;

    public interface OnSendMsgRequest {
        void onSuccess();

        void onFail(String msg);
    }

    public void setOnSendMsgRequest(OnSendMsgRequest onSendMsgRequest) {
        this.onSendMsgRequest = onSendMsgRequest;
    }

    public void query() {
        send("3801", "");
    }

    public void setDegree(int degree) {
        // Negative values are sent as 0. The number goes out as two lower-case hex digits, e.g. 26
        // degrees gives "1a".
        send("3802", String.format("%02x", Math.max(0, degree)));
    }

    public void setTime(int hours) {
        // Clamped the same way as setDegree; 5 hours gives "05".
        send("3803", String.format("%02x", Math.max(0, hours)));
    }

    public void setMode(boolean sleep) {
        send("3804", sleep ? "02" : "01");
    }

    public void setBackLight(boolean on) {
        send("3809", on ? "01" : "00");
    }

    public void setSwitch(boolean on) {
        send("3806", on ? "01" : "00");
    }

    public void setLock(boolean lock) {
        send("3805", lock ? "01" : "00");
    }

    private void send(String commandType, String data) {
        // With no current device, the call fails like an offline heater and DeviceManager is never
        // called.
        DeviceBean.DataBean device = App.getCurrentDevice();
        if (device == null) {
            fail("设备离线");
            return;
        }
        DeviceManager.sendMessage(device.mac, commandType, data, new DTIOperateCallback<Object>() {
            @Override
            public void onSuccess(Object o, int i) {
                // Posted so the listener always runs on the main thread, whatever thread
                // DeviceManager calls back on.
                Init.post(() -> {
                    // The listener is read when the post runs, so a listener set or cleared in the
                    // meantime decides who hears the result.
                    if (onSendMsgRequest != null) onSendMsgRequest.onSuccess();
                });
            }

            @Override
            public void onFail(Object detail, int errorType, String msg) {
                // errorType -1 is reported as offline; any other failure shows the detail object's
                // text.
                fail(errorType == -1 ? "设备离线" : String.valueOf(detail));
            }
        });
    }

    /**
     * Also used before any send, so even an immediate failure arrives later, on the main thread.
     */
    private void fail(String msg) {
        Init.post(() -> {
            if (onSendMsgRequest != null) onSendMsgRequest.onFail(msg);
        });
    }
}
