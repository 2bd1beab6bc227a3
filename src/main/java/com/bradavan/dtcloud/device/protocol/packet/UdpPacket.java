package com.bradavan.dtcloud.device.protocol.packet;

import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.LogTrack;

public class UdpPacket {

    public int command;
    public int dataType;
    public int version;
    public byte[] content;

    public UdpPacket(byte[] data, LogTrack logTrack) {
        // pending [lan]
    }

    public void parse() {
        // pending [lan]
    }

    /** null when content holds no device info. */
    public DeviceInfo parseDeviceInfo(byte[] content) {
        // pending [lan]
        return null;
    }
}
