package com.bradavan.dtcloud.device.protocol.packet;

import java.util.Arrays;

/**
 * What a device sends back on a command's TCP connection (inside a reply Packet):
 * dataType (1 byte: 1 K-type text, 2 device frame), version (1 byte, 0x65 hex text / 0x66 bytes),
 * content.
 */
public class TcpPacket {

    public int dataType;
    public int version;
    public byte[] content;
    private final byte[] data;

    public TcpPacket(byte[] data) {
        this.data = data;
    }

    /**
     * Needs at least 2 bytes, or this throws. & 0xff reads the bytes unsigned, so 0x66 reads as
     * 102.
     */
    public void parse() {
        dataType = data[0] & 0xff;
        version = data[1] & 0xff;
        content = Arrays.copyOfRange(data, 2, data.length);
    }
}
