/*
 * Decodes one raw device frame into public fields, picking a byte layout from the version passed
 * to the constructor. A caller constructs the frame, calls parse, then reads fields such as mac,
 * deviceId, msgType and content; before parse only rawData and version are set. Each layout reads
 * a header holding the MAC and device id. Unless the 0x65 user type is 2, it then reads a body
 * whose type code and content sit at fixed offsets and whose last byte is the checksum.
 */
package com.bradavan.dtcloud.device.protocol;

import com.bradavan.dtcloud.util.HexUtils;

import java.util.Arrays;

/**
 * 解析设备发送过来的数据
 */
public class DeviceFrame {

    public int packetGroup;
    public int packetSubtype;
    public int length;
    public byte[] content;
    public byte[] payload;
    public byte[] body;
    public String mac;
    public int userType;
    public String userName;
    public int deviceId;
    /**
     * The 0x65 default is always overwritten by the only constructor, so parse follows the
     * constructor argument.
     */
    public int version = 0x65;
    public byte[] rawData;
    public int sequence;
    public byte checksum;
    public int packetNumber;
    public String msgType;
    public String contentHex;

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public DeviceFrame(byte[] data, int version) {
        rawData = data;
        this.version = version;
    }

    /**
     * Any other version returns without setting a field, leaving mac, msgType and content null.
     */
    public void parse() {
        if (this.version == 0x65) {
            parseVersion101();
        } else if (this.version == 0x66) {
            parseVersion102();
        } else if (this.version == 0x67) {
            parseVersion103();
        }
    }

    public void parseVersion101() {
        // Byte 0 gives the header length; payload is that many leading bytes, byte 0 included, and
        // everything after it is the body.
        length = rawData[0];
        payload = Arrays.copyOf(rawData, length);

        sequence = payload[1];

        byte[] macBytes = Arrays.copyOfRange(payload, 2, 8);
        mac = HexUtils.bytesToHex(macBytes);
        mac = mac.toUpperCase();

        // payload[9] fills slot 0 and payload[8] slot 1, while slots 2 and 3 stay zero; every
        // layout builds the id this way from its two id bytes.
        byte[] deviceIdBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
        deviceIdBytes[1] = payload[8];
        deviceIdBytes[0] = payload[9];
        deviceId = HexUtils.bytesToInt(deviceIdBytes);

        userType = payload[10];

        byte[] userNameBytes = Arrays.copyOfRange(payload, 11, length);
        userName = new String(userNameBytes);

        // 用户类型为2时不解析后续数据
        if (userType == 2) {
            // Returning here leaves body, msgType, content, the packet fields and checksum at
            // their defaults.
            return;
        }

        body = Arrays.copyOfRange(rawData, length, rawData.length);
        byte[] packDes = Arrays.copyOfRange(body, 2, 4);
        byte[] msgType = Arrays.copyOfRange(body, 12, 14);
        // Content runs from body offset 16 up to but not including the last byte, the checksum, so
        // a 17-byte body gives empty content and a 16-byte body makes this copy throw.
        content = Arrays.copyOfRange(body, 16, body.length - 1);

        // byte order is reversed for device id 501
        if (deviceId == 0x1f5) {
            byte tem = packDes[0];
            packDes[0] = packDes[1];
            packDes[1] = tem;
            tem = msgType[0];
            msgType[0] = msgType[1];
            msgType[1] = tem;
        }

        checksum = body[body.length - 1];
        // parse packet description
        String packDesHex = HexUtils.bytesToHex(packDes);
        try {
            // The two description bytes give four hex digits, split into group, subtype and a
            // two-digit packet number: bytes 0x12 0x34 give 1, 2 and 52. A failure is printed and
            // leaves these fields unchanged.
            packetGroup = Integer.valueOf(packDesHex.substring(0, 1), 16);
            packetSubtype = Integer.valueOf(packDesHex.substring(1, 2), 16);
            packetNumber = Integer.valueOf(packDesHex.substring(2, 4), 16);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.msgType = HexUtils.bytesToHex(msgType);
        contentHex = HexUtils.bytesToHex(content);
    }

    public void parseVersion102() {
        // Fixed 8-byte header at rawData offsets 2 to 9, six MAC bytes then two id bytes; length
        // is set here, not read.
        length = 8;
        payload = Arrays.copyOfRange(rawData, 2, 10);

        byte[] macBytes = Arrays.copyOfRange(payload, 0, 6);
        mac = HexUtils.bytesToHex(macBytes);
        mac = mac.toUpperCase();

        byte[] deviceIdBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
        deviceIdBytes[1] = payload[6];
        deviceIdBytes[0] = payload[7];
        deviceId = HexUtils.bytesToInt(deviceIdBytes);

        body = Arrays.copyOfRange(rawData, 10, rawData.length);
        // One description byte, a two-byte type and the content start at body offsets 4, 5 and 7;
        // there is no group, subtype or byte swap here.
        byte[] packDes = Arrays.copyOfRange(body, 4, 5);
        byte[] msgType = Arrays.copyOfRange(body, 5, 7);
        content = Arrays.copyOfRange(body, 7, body.length - 1);

        checksum = body[body.length - 1];
        // parse packet description
        String packDesHex = HexUtils.bytesToHex(packDes);
        try {
            packetNumber = Integer.valueOf(packDesHex.substring(0, 2), 16);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.msgType = HexUtils.bytesToHex(msgType);
        contentHex = HexUtils.bytesToHex(content);
    }

    public void parseVersion103() {
        length = 8;
        int head_length = 2;
        int subTotal = 1;
        int device_id_length = 2;
        int macAddr_length = 6;
        int modelType = Arrays.copyOfRange(rawData, head_length, subTotal + head_length)[0] & 0xff;

        // The header is 13 bytes: two skipped, a type byte at index 2, then a 10-byte payload. The
        // payload holds two id bytes followed by eight bytes whose string, minus its last
        // character, becomes mac.
        payload = Arrays.copyOfRange(rawData, head_length + subTotal, head_length + subTotal
                + device_id_length + macAddr_length + 2);

        byte[] deviceIdBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
        deviceIdBytes[1] = payload[0];
        deviceIdBytes[0] = payload[1];
        deviceId = HexUtils.bytesToInt(deviceIdBytes);

        byte[] macBytes = Arrays.copyOfRange(payload, device_id_length, device_id_length + macAddr_length + 2);
        mac = HexUtils.bytesToHex(macBytes);
        mac = mac.toUpperCase();
        mac = mac.substring(0, mac.length() - 1);

        int all_head_length = head_length + subTotal + device_id_length + macAddr_length + 2;

        body = Arrays.copyOfRange(rawData, all_head_length, rawData.length);
        byte[] packDes = Arrays.copyOfRange(body, 4, 5);
        byte[] msgType = Arrays.copyOfRange(body, 5, 7);
        content = Arrays.copyOfRange(body, 7, body.length - 1);

        checksum = body[body.length - 1];
        // parse packet description
        String packDesHex = HexUtils.bytesToHex(packDes);
        try {
            packetNumber = Integer.valueOf(packDesHex.substring(0, 2), 16);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.msgType = HexUtils.bytesToHex(msgType);
        contentHex = HexUtils.bytesToHex(content);
    }
}
