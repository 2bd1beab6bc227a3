package com.bradavan.dtcloud.device.command;

import java.nio.ByteBuffer;

/**
 * Outer packet of a LAN command, sent over TCP to the device port: protocol type (2 bytes, big
 * endian), payload length (2 bytes, big endian), payload. The device answers on the same
 * connection with zero or more packets of the same type, then closes it.
 * Types: 15 command ('T','T', user block, MessageBuilder bytes; replies hold a TcpPacket with the
 * device's frame), 11 firmware query and 13 firmware upgrade (payload the uid; reply the result
 * code as text, see DTFirmwareUpgradeResult), 6 list and 7 delete accounts (CommandBuilder text).
 */
public class Packet {

    public short type;
    public byte[] payload;

    /**
     * The payload must be set and at most 65535 bytes, the most the 2-byte length holds. Example:
     * type 11 with a 5-byte payload encodes as 00 0B 00 05 followed by the 5 bytes.
     */
    public byte[] encode() {
        return ByteBuffer.allocate(4 + payload.length).putShort(type).putShort((short) payload.length)
                .put(payload).array();
    }
}
