package com.bradavan.dtcloud.device.command;

/**
 * Outer packet of a LAN command: protocol type and payload.
 */
public class Packet {

    public short type;
    public byte[] payload;

    public byte[] encode() {
        // pending [lan]
        return new byte[0];
    }
}
