package com.bradavan.dtcloud.device.command;

/**
 * Sends an encoded Packet to a device on the LAN and hands back its reply.
 */
public class PacketSender {

    private static final PacketSender instance = new PacketSender();

    public static PacketSender getInstance() {
        return instance;
    }

    public void send(String mac, String address, byte[] data, SendCallback callback) {
        // pending [lan]
    }

    public interface SendCallback {
        void onReceive(String mac, String data);

        void onError(int errorType);
    }
}
