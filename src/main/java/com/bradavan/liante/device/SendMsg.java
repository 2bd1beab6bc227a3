package com.bradavan.liante.device;

/**
 * Sends the control screen's commands to the current heater.
 */
public class SendMsg {

    public interface OnSendMsgRequest {
        void onSuccess();

        void onFail(String msg);
    }

    public void setOnSendMsgRequest(OnSendMsgRequest onSendMsgRequest) {
        // pending [lan]
    }

    public void query() {
        // pending [lan]
    }

    public void setDegree(int degree) {
        // pending [lan]
    }

    public void setTime(int hours) {
        // pending [lan]
    }

    public void setMode(boolean sleep) {
        // pending [lan]
    }

    public void setBackLight(boolean on) {
        // pending [lan]
    }

    public void setSwitch(boolean on) {
        // pending [lan]
    }

    public void setLock(boolean lock) {
        // pending [lan]
    }
}
