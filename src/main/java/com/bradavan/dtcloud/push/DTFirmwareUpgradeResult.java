package com.bradavan.dtcloud.push;

/**
 * A firmware reply (7801/7802). result: 1 new version, 2 none, 3 started, 4 downloading, 5 done,
 * 6 failed, -2 no right; the content's first byte (signed) holds it.
 */
public class DTFirmwareUpgradeResult {

    private int result;

    public static DTFirmwareUpgradeResult instance(String mac, String msgType, byte[] content) {
        DTFirmwareUpgradeResult upgradeResult = new DTFirmwareUpgradeResult();
        if (content != null && content.length > 0) {
            upgradeResult.result = content[0];
        }
        return upgradeResult;
    }

    public int getResult() {
        return result;
    }
}
