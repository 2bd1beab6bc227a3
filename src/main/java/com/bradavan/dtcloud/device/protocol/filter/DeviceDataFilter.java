/*
 * Turns packets of data type 2 into DeviceFrame objects and routes them by message type: firmware
 * upgrade replies go to the dispatcher's callbacks, everything else to DeviceNoticeManager. Each
 * transport first recovers the frame bytes from the packet content, which is hex text for version
 * 0x65 and raw bytes for 0x66 and 0x67. The transports differ on device state. MQTT frames are
 * dropped unless the device is known and online, UDP frames mark the device online before
 * handling, and TCP frames are handled with no state check.
 */
package com.bradavan.dtcloud.device.protocol.filter;

import com.bradavan.dtcloud.b.DeviceNoticeManager;
import com.bradavan.dtcloud.b.DeviceState;
import com.bradavan.dtcloud.b.DeviceStateManager;
import com.bradavan.dtcloud.util.HexUtils;
import com.bradavan.dtcloud.util.LogTrack;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.device.protocol.DeviceFrame;
import com.bradavan.dtcloud.device.protocol.DeviceMessageDispatcher;
import com.bradavan.dtcloud.device.protocol.packet.MqttPacket;
import com.bradavan.dtcloud.device.protocol.packet.TcpPacket;
import com.bradavan.dtcloud.device.protocol.packet.UdpPacket;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;

import java.util.Arrays;

public class DeviceDataFilter extends PacketFilter {

    /**
     * Synchronized on this filter, so frames from all transports are handled one at a time. It
     * reads msgType with equals, so it needs a frame whose parse set msgType.
     */
    private synchronized void handleDeviceFrame(LogTrack logObject,
                                                DeviceFrame deviceInfoAndUartData) {
        String dataHext = HexUtils.bytesToHex(deviceInfoAndUartData.rawData);
        Logger.log("DTDevice", "receive data: " + dataHext);
        // Types 7801 and 7802 become a DTFirmwareUpgradeResult and go to every registered upgrade
        // callback instead of the notice manager.
        if (deviceInfoAndUartData.msgType.equals("7801")
                || deviceInfoAndUartData.msgType.equals("7802")) {
            DTFirmwareUpgradeResult upgradeResult = DTFirmwareUpgradeResult
                    .instance(deviceInfoAndUartData.mac,
                            deviceInfoAndUartData.msgType,
                            deviceInfoAndUartData.content);
            DeviceMessageDispatcher
                    .getInstance()
                    .dispatchFirmwareResult(upgradeResult);
        } else {
            DeviceNoticeManager.dispatchMessage(deviceInfoAndUartData.mac, deviceInfoAndUartData.msgType, deviceInfoAndUartData.content);
        }
    }

    @Override
    public void onMqttPacket(LogTrack logObject, MqttPacket receivePacket) {
        if (receivePacket.dataType == 2) {
            byte[] contentData = null;
            int deviceInfoVersion = 0;
            // Version 0x65 content arrives as hex text and is decoded back to bytes before
            // framing. A version outside the three leaves contentData null and version 0, and that
            // frame's parse sets no fields.
            if (receivePacket.version == 0x65) {
                deviceInfoVersion = 0x65;
                String hexData = new String(receivePacket.content);
                contentData = HexUtils.hexToBytes(hexData);
            } else if (receivePacket.version == 0x66) {
                deviceInfoVersion = 0x66;
                contentData = receivePacket.content;
            } else if (receivePacket.version == 0x67) {
                deviceInfoVersion = 0x67;
                contentData = receivePacket.content;
                int head_length = 2;
                // For 0x67 the byte at index 2, read unsigned, must be 1 or 2; otherwise the
                // packet is dropped before any parsing.
                int modelType = Arrays.copyOfRange(contentData, head_length, 3)[0] & 0xff;
                if (modelType != 1 && modelType != 2) {
                    return;
                }
            }
            DeviceFrame deviceInfoAndUartData = new DeviceFrame(contentData,
                    deviceInfoVersion);
            deviceInfoAndUartData.parse();

            DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(
                    deviceInfoAndUartData.mac);
            // A frame for a device with no state or an offline state is dropped, so MQTT data only
            // flows after another path has marked the device online.
            if (deviceState != null && deviceState.isOnline()) {
                handleDeviceFrame(logObject, deviceInfoAndUartData);
            }
        }
    }

    @Override
    public void onTcpPacket(LogTrack logObject, TcpPacket receivePacket) {
        if (receivePacket.dataType == 0x02) {
            byte[] contentData = null;
            int deviceInfoVersion = 0;
            if (receivePacket.version == 0x65) {
                deviceInfoVersion = 0x65;
                String hexData = new String(receivePacket.content);
                contentData = HexUtils.hexToBytes(hexData);
            } else if (receivePacket.version == 0x66) {
                deviceInfoVersion = 0x66;
                contentData = receivePacket.content;
            } else {
                return;
            }
            DeviceFrame deviceInfoAndUartData = new DeviceFrame(contentData,
                    deviceInfoVersion);
            deviceInfoAndUartData.parse();
            handleDeviceFrame(logObject, deviceInfoAndUartData);
        }
    }

    @Override
    public void onUdpPacket(LogTrack logObject, UdpPacket receivePacket) {
        if (receivePacket.dataType == 0x02) {
            byte[] contentData = null;
            int deviceInfoVersion = 0;
            if (receivePacket.version == 0x65) {
                deviceInfoVersion = 0x65;
                String hexData = new String(receivePacket.content);
                contentData = HexUtils.hexToBytes(hexData);
            } else if (receivePacket.version == 0x66) {
                deviceInfoVersion = 0x66;
                contentData = receivePacket.content;
            } else {
                return;
            }
            DeviceFrame deviceInfoAndUartData = new DeviceFrame(contentData,
                    deviceInfoVersion);
            deviceInfoAndUartData.parse();
            // Receiving a UDP data frame is enough to mark the device online, passing null for the
            // IP.
            DeviceStateManager.getInstance().markDeviceOnline(deviceInfoAndUartData.mac, null);
            handleDeviceFrame(logObject, deviceInfoAndUartData);
        }
    }

}
