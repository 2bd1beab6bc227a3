package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.b.DeviceState;

/**
 * What callers see of a DeviceState, taken when it is made.
 */
public class DTDeviceState {

    private String mac;
    private boolean online;

    public static DTDeviceState instance(DeviceState deviceState) {
        DTDeviceState state = new DTDeviceState();
        state.mac = deviceState.getMac();
        state.online = deviceState.isOnline();
        return state;
    }

    public String getMac() {
        return mac;
    }

    public boolean isOnline() {
        return online;
    }
}
