/*
 * Process-wide entry point that turns incoming MQTT, TCP and UDP byte arrays into packet objects
 * and hands them to a fixed filter chain, KTypeFilter first and DeviceDataFilter second. It also
 * holds the firmware upgrade callbacks that DeviceDataFilter's results fan out to. It forwards
 * device info to DeviceStateManager to mark a device online. The data and report methods catch
 * every Throwable and print it, so a bad packet or failing filter does not reach the caller.
 */
package com.bradavan.dtcloud.device.protocol;

import com.bradavan.dtcloud.b.DeviceStateManager;
import com.bradavan.dtcloud.util.LogTrack;
import com.bradavan.dtcloud.device.protocol.packet.MqttPacket;
import com.bradavan.dtcloud.device.protocol.packet.TcpPacket;
import com.bradavan.dtcloud.device.protocol.packet.UdpPacket;
import com.bradavan.dtcloud.device.protocol.filter.DeviceDataFilter;
import com.bradavan.dtcloud.device.protocol.filter.KTypeFilter;
import com.bradavan.dtcloud.device.protocol.filter.PacketFilter;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceMessageDispatcher {

    /**
     * This is set lazily in getInstance; volatile, so no thread sees it before it is built.
     */
    private static volatile DeviceMessageDispatcher instance;
    /**
     * Filled only in the constructor, and the order sets which filter sees a packet first. Because
     * the catch surrounds the whole loop, a throw from the first filter skips the second.
     */
    private ArrayList<PacketFilter> filters = new ArrayList<PacketFilter>();
    /**
     * Copy-on-write list, so dispatchFirmwareResult iterates a snapshot and callbacks can be added
     * or removed while a result is being delivered.
     */
    private CopyOnWriteArrayList<DTIFirmwareUpgradeCallback> callbacks = new CopyOnWriteArrayList<DTIFirmwareUpgradeCallback>();

    private DeviceMessageDispatcher() {
        filters.add(new KTypeFilter());
        filters.add(new DeviceDataFilter());
    }

    public static DeviceMessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (DeviceMessageDispatcher.class) {
                if (instance == null)
                    instance = new DeviceMessageDispatcher();
            }
        }
        return instance;
    }

    public void reportDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            try {
                DeviceStateManager.getInstance().markDeviceOnline(deviceInfo.getMac(), deviceInfo.getModuleIp());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void dispatchFirmwareResult(DTFirmwareUpgradeResult upgradeResult) {
        Iterator<DTIFirmwareUpgradeCallback> ite = callbacks.iterator();
        // Each callback's failure is caught on its own, so the rest still receive the result.
        while (ite.hasNext()) {
            DTIFirmwareUpgradeCallback callback = ite.next();
            try {
                callback.onFirmwareData(upgradeResult);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void addFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback callback) {
        // The contains check keeps one registration per callback as judged by equals.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void onUdpData(byte[] data, LogTrack logTrackingObject) {
        try {
            UdpPacket udpReceivePacket = new UdpPacket(data, logTrackingObject);
            udpReceivePacket.parse();
            for (PacketFilter dataFilter : filters) {
                dataFilter.onUdpPacket(logTrackingObject, udpReceivePacket);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as reportDeviceInfo; a null argument is ignored.
     */
    public void syncDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            try {
                DeviceStateManager.getInstance().markDeviceOnline(deviceInfo.getMac(), deviceInfo.getModuleIp());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void removeFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback callback) {
        callbacks.remove(callback);
    }

    public void onTcpData(byte[] data, LogTrack logTrackingObject) {
        try {
            TcpPacket tcpReceivePacket = new TcpPacket(data);
            tcpReceivePacket.parse();
            for (PacketFilter dataFilter : filters) {
                dataFilter.onTcpPacket(logTrackingObject, tcpReceivePacket);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onMqttData(byte[] data, LogTrack logTrackingObject) {
        try {
            MqttPacket mqttReceivePacket = new MqttPacket(data);
            mqttReceivePacket.parse();
            // Type 0x03 messages skip the filters: the whole raw array, not the parsed content, is
            // read as text and applied to device state directly.
            if (mqttReceivePacket.dataType == 0x03) {
                ReceivedMessage receiveData = ReceivedMessage.parse(new String(data));
                DeviceStateManager.getInstance().updateStateFromMessage(receiveData);
            } else {
                for (PacketFilter dataFilter : filters) {
                    dataFilter.onMqttPacket(logTrackingObject, mqttReceivePacket);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onDeviceInfoData(byte[] data, LogTrack logTrackingObject) {
        try {
            UdpPacket receivePacket = new UdpPacket(data, logTrackingObject);
            receivePacket.parse();
            // Unlike onUdpData, this path runs no filters and only uses the device info carried in
            // the packet content.
            DeviceInfo deviceInfo = receivePacket.parseDeviceInfo(receivePacket.content);
            if (deviceInfo != null) {
                DeviceStateManager.getInstance().markDeviceOnline(deviceInfo.getMac(), deviceInfo.getModuleIp());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
