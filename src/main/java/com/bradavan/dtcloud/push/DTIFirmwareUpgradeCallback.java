package com.bradavan.dtcloud.push;

public interface DTIFirmwareUpgradeCallback {

    void onFirmwareData(DTFirmwareUpgradeResult result);
}
