/*
 * Each send opens its own TCP connection on the AsyncExecutor and writes the encoded packet. It
 * then reads length-prefixed reply packets until the device closes the connection, so one send can
 * call onReceive several times or not at all.
 */
package com.bradavan.dtcloud.device.command;

import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.device.protocol.DeviceMessageDispatcher;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.LogTrack;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends an encoded Packet to a device on the LAN and hands back its reply: each reply packet's
 * payload goes to onReceive as text, and for type 15 also to DeviceMessageDispatcher.onTcpData.
 * onError(1) when the device cannot be reached or the connection breaks.
 */
public class PacketSender {

    private static final PacketSender instance = new PacketSender();

    public static PacketSender getInstance() {
        return instance;
    }

    public void send(final String mac, final String address, final byte[] data, final SendCallback callback) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the socket on every path, including the normal return
                // at end of stream.
                try (Socket socket = new Socket()) {
                    // Connecting waits at most 3 s and each read at most 5 s. A read timeout ends
                    // in onError(1) even after some replies were already delivered.
                    socket.connect(new InetSocketAddress(address, Defaults.devicePort), 3000);
                    socket.setSoTimeout(5000);
                    socket.getOutputStream().write(data);
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        int type;
                        try {
                            // An end of stream exactly at a packet boundary is the normal finish.
                            // One inside the length or the payload reaches the outer catch and is
                            // reported as an error.
                            type = in.readShort();
                        } catch (EOFException end) {
                            return;
                        }
                        byte[] payload = new byte[in.readUnsignedShort()];
                        in.readFully(payload);
                        if (type == 15) {
                            DeviceMessageDispatcher.getInstance().onTcpData(payload, new LogTrack("tcp " + mac));
                        }
                        callback.onReceive(mac, new String(payload));
                    }
                } catch (Exception e) {
                    callback.onError(1);
                }
            }
        });
    }

    public interface SendCallback {
        void onReceive(String mac, String data);

        void onError(int errorType);
    }
}
