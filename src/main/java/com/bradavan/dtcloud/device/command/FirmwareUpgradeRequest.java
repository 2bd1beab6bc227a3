package com.bradavan.dtcloud.device.command;

import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIOperateCallback;

/**
 * Firmware query or upgrade of a near-online device.
 */
public class FirmwareUpgradeRequest {

    public FirmwareUpgradeRequest(String mac, String ip, String uid, int functionId) {
        // pending [lan]
    }

    public void upgrade(DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        // pending [lan]
    }

    public void queryUpgrade(DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        // pending [lan]
    }
}
