package com.bradavan.dtcloud.device.protocol.packet;

import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.KTypeData;
import com.bradavan.dtcloud.util.LogTrack;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * A LAN datagram: command (1 byte), dataType (1 byte), version (1 byte), content.
 * Commands: 0x08 discovery probe and 0x64 (100) search probe, both sent to the device port and
 * answered to their sender with 0x09 device info (dataType 1, content K-type text
 * {"k1":mac,"k2":device type,"k3":module IP}); 0x02 data: a device frame (dataType 2) sent to the
 * app port, version 0x65 with the frame as hex text, 0x66 with the frame's bytes.
 */
public class UdpPacket {

    public int command;
    public int dataType;
    public int version;
    public byte[] content;
    private final byte[] data;

    public UdpPacket(byte[] data, LogTrack logTrack) {
        this.data = data;
    }

    /**
     * Throws on fewer than 3 bytes. Example: the probe {0x08, 0, 0} parses to command 8 with empty
     * content.
     */
    public void parse() {
        command = data[0] & 0xff;
        dataType = data[1] & 0xff;
        version = data[2] & 0xff;
        content = Arrays.copyOfRange(data, 3, data.length);
    }

    /** null when content holds no device info. */
    public DeviceInfo parseDeviceInfo(byte[] content) {
        // Decoded in the platform charset, and only k1 decides. An answer that has k1 but no k2 or
        // k3 yields nulls there.
        JSONObject json = KTypeData.json(new String(content));
        if (!json.has("k1")) {
            return null;
        }
        DeviceInfo info = new DeviceInfo();
        info.setMac(json.optString("k1"));
        info.setDeviceType(json.optString("k2", null));
        info.setModuleIp(json.optString("k3", null));
        return info;
    }
}
