/*
 * Handles packets that carry text rather than binary frames: MQTT and TCP packets of data type 1,
 * and UDP packets with command 0x09. Type-1 content is read as text and parsed into KTypeData only
 * to learn the MAC. The untouched content bytes are then sent to DeviceNoticeManager under the
 * k_type message type. UDP command 0x09 carries device info that marks the device online.
 */
package com.bradavan.dtcloud.device.protocol.filter;

import com.bradavan.dtcloud.b.DeviceNoticeManager;
import com.bradavan.dtcloud.b.DeviceStateManager;
import com.bradavan.dtcloud.util.LogTrack;
import com.bradavan.dtcloud.util.StringUtils2;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.KTypeData;
import com.bradavan.dtcloud.device.protocol.packet.MqttPacket;
import com.bradavan.dtcloud.device.protocol.packet.TcpPacket;
import com.bradavan.dtcloud.device.protocol.packet.UdpPacket;

public class KTypeFilter extends PacketFilter {
    private String tag = KTypeFilter.class.getSimpleName();

    @Override
    public void onMqttPacket(LogTrack logObject, MqttPacket receivePacket) {
        if (receivePacket.dataType == 1) {
            KTypeData deviceKData = null;
            // A parse failure is printed and the packet dropped; a parsed result with an empty MAC
            // is dropped too.
            try {
                deviceKData = KTypeData.parse(new String(receivePacket.content));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (deviceKData != null) {
                if (!StringUtils2.isEmpty(deviceKData.getMac())) {
                    DeviceNoticeManager.dispatchMessage(deviceKData.getMac(), "k_type", receivePacket.content);
                }
            }
        }
    }

    @Override
    public void onTcpPacket(LogTrack logObject, TcpPacket receivePacket) {

        if (receivePacket.dataType == 0x01) {
            KTypeData deviceKData = null;
            try {
                deviceKData = KTypeData.parse(new String(receivePacket.content));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (deviceKData != null) {
                if (!StringUtils2.isEmpty(deviceKData.getMac())) {
                    DeviceNoticeManager.dispatchMessage(deviceKData.getMac(), "k_type", receivePacket.content);
                }
            }
        }
    }

    @Override
    public void onUdpPacket(LogTrack logObject, UdpPacket receivePacket) {
        // This checks command rather than dataType, unlike DeviceDataFilter, so one UDP packet can
        // be acted on by both filters.
        if (receivePacket.command == 0x09) {
            DeviceInfo deviceBasicInfo = null;
            try {
                deviceBasicInfo = receivePacket.parseDeviceInfo(receivePacket.content);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (deviceBasicInfo != null) {
                // The device is marked online twice, first with the reported module IP and then
                // with null for the IP.
                DeviceStateManager.getInstance().markDeviceOnline(deviceBasicInfo.getMac(), deviceBasicInfo.getModuleIp());
                DeviceStateManager.getInstance().markDeviceOnline(deviceBasicInfo.getMac(), null);
            }
        }
    }
}
