package com.bradavan.liante.device;

import com.bradavan.liante.bean.DeviceStatus;

import java.util.ArrayList;

/**
 * Decodes a full 15-byte status frame, given as two-digit hex strings.
 */
public class AnalysisMsg {

    public AnalysisMsg(ArrayList<String> status) {
        // pending [lan]
    }

    public DeviceStatus getDeviceStatus() {
        // pending [lan]
        return new DeviceStatus();
    }
}
