/*
 * Each start makes one socket with a 500 ms receive timeout, so the loop wakes at least twice a
 * second to see whether a probe is due. The daemon thread ends when stop closes that socket. The
 * callback field is read on each answer, so setting it after start affects later answers.
 */
package com.bradavan.dtcloud.device.search;

import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.packet.UdpPacket;
import com.bradavan.dtcloud.util.LogTrack;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Searches the LAN for devices and reports each one found: every 2 seconds it sends a UdpPacket
 * probe (command = the decimal command given, e.g. 100 = 0x64) to Defaults.lanAddress and the
 * device port, and hands every 0x09 device-info answer to the callback, until stop.
 */
public class DeviceSearcher {

    private final int command;
    private SearchCallback callback;
    private DatagramSocket socket;

    public DeviceSearcher(String command) {
        // Parsed as decimal: "8" gives 8 and "100" gives 100. A non-numeric string throws
        // NumberFormatException here.
        this.command = Integer.parseInt(command);
    }

    public void setSearchCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * A second start while running is ignored. If the socket cannot be made, nothing runs and no
     * error is reported.
     */
    public synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(500);
        } catch (IOException e) {
            socket = null;
            return;
        }
        final DatagramSocket s = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The three bytes are command, dataType 0 and version 0: a UdpPacket header with
                // empty content.
                byte[] probe = {(byte) command, 0, 0};
                byte[] buffer = new byte[1024];
                long nextProbe = 0;
                while (!s.isClosed()) {
                    try {
                        // nextProbe starts at 0, so the first pass sends at once. After that,
                        // sends are at least 2000 ms apart: one sent at t, the next on the first
                        // wake after t+2000.
                        if (System.currentTimeMillis() >= nextProbe) {
                            nextProbe = System.currentTimeMillis() + 2000;
                            s.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(Defaults.lanAddress), Defaults.devicePort));
                        }
                        DatagramPacket received = new DatagramPacket(buffer, buffer.length);
                        s.receive(received);
                        UdpPacket packet = new UdpPacket(Arrays.copyOf(buffer, received.getLength()), new LogTrack("search"));
                        packet.parse();
                        DeviceInfo info = packet.command == 0x09 ? packet.parseDeviceInfo(packet.content) : null;
                        if (info != null && callback != null) {
                            callback.onDeviceFound(info);
                        }
                    } catch (SocketTimeoutException e) {
                        // time for the next probe
                    } catch (Exception e) {
                        // Other errors, such as a datagram under 3 bytes making parse throw, are
                        // skipped while the socket is open. Once stop has closed it, the thread
                        // returns.
                        if (s.isClosed()) {
                            return;
                        }
                    }
                }
            }
        }, "DeviceSearcher");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
