package com.bradavan.dtcloud.device.command;

import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIOperateCallback;

/**
 * Firmware query (packet type 11, answered 1 new version / 2 none, as message 7801) or upgrade
 * (type 13, answered 3 started / 2 none / -2 no right, as 7802) of a near-online device. The
 * progress (4) and the end (5 done, 6 failed) come later as 7802 frames to the firmware callbacks.
 */
public class FirmwareUpgradeRequest {

    private final String mac;
    private final String ip;
    private final String uid;

    public FirmwareUpgradeRequest(String mac, String ip, String uid, int functionId) {
        this.mac = mac;
        this.ip = ip;
        this.uid = uid;
    }

    public void upgrade(DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        send(13, "7802", callback);
    }

    public void queryUpgrade(DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        send(11, "7801", callback);
    }

    /**
     * The payload is the uid as text. A null uid is sent as "null", since String.valueOf is used.
     */
    private void send(int type, final String msgType, final DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        Packet packet = new Packet();
        packet.type = (short) type;
        packet.payload = String.valueOf(uid).getBytes();
        PacketSender.getInstance().send(mac, ip, packet.encode(), new PacketSender.SendCallback() {
            @Override
            public void onReceive(String mac, String data) {
                // The reply is the code as decimal text: "3" becomes byte 3 and "-2" becomes 0xFE.
                // onSuccess runs once per reply packet, so progress replies on the same connection
                // reach it too. Text that is not a number throws inside the sender and ends as
                // onError(1).
                byte[] content = {(byte) Integer.parseInt(data.trim())};
                callback.onSuccess(DTFirmwareUpgradeResult.instance(mac, msgType, content), 0);
            }

            @Override
            public void onError(int errorType) {
                // errorType comes from PacketSender, which only ever passes 1.
                callback.onFail("执行错误", errorType, null);
            }
        });
    }
}
