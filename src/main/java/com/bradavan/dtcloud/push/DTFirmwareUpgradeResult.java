package com.bradavan.dtcloud.push;

/**
 * A firmware reply (7801/7802). result: 1 new version, 2 none, 3 started, 4 downloading, 5 done,
 * 6 failed, -2 no right.
 */
public class DTFirmwareUpgradeResult {

    private int result;

    public static DTFirmwareUpgradeResult instance(String mac, String msgType, byte[] content) {
        // pending [lan]
        return new DTFirmwareUpgradeResult();
    }

    public int getResult() {
        return result;
    }
}
