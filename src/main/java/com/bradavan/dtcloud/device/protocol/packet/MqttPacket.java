package com.bradavan.dtcloud.device.protocol.packet;

import java.util.Arrays;

/**
 * An MQTT message: dataType (1 byte: 1 K-type text, 2 device frame, 3 state notice), version
 * (1 byte: 0x65 frame as hex text, 0x66/0x67 frame bytes), content. A state notice's content is
 * the text {"k1":mac,"k5":"1"|"0"}.
 */
public class MqttPacket {

    public int dataType;
    public int version;
    public byte[] content;
    private final byte[] data;

    public MqttPacket(byte[] data) {
        this.data = data;
    }

    /**
     * Needs at least 2 bytes, or this throws. & 0xff reads the bytes unsigned, so 0x65 reads as
     * 101.
     */
    public void parse() {
        dataType = data[0] & 0xff;
        version = data[1] & 0xff;
        content = Arrays.copyOfRange(data, 2, data.length);
    }
}
