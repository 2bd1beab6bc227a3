package com.bradavan.dtcloud.device.protocol.packet;

public class MqttPacket {

    public int dataType;
    public int version;
    public byte[] content;

    public MqttPacket(byte[] data) {
        // pending [lan]
    }

    public void parse() {
        // pending [lan]
    }
}
