package com.bradavan.dtcloud.device.protocol.packet;

public class TcpPacket {

    public int dataType;
    public int version;
    public byte[] content;

    public TcpPacket(byte[] data) {
        // pending [lan]
    }

    public void parse() {
        // pending [lan]
    }
}
