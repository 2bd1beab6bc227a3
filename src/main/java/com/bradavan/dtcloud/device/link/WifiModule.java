package com.bradavan.dtcloud.device.link;

import android.content.Context;

import com.bradavan.dtcloud.b.DeviceNoticeManager;
import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.packet.UdpPacket;
import com.bradavan.dtcloud.util.LogTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * A Wi-Fi module type's network matching and AP search.
 * Matching repeats the module's own packet (ssid, password, cmdUser) to Defaults.lanAddress on the
 * device port; AP search repeats AP_INFO to Defaults.apAddress. Both wait for the heater's device
 * info answer (the LAN's UdpPacket form) until onConnect accepts one or timeout ms pass.
 */
public abstract class WifiModule {

    /**
     * Sent as its bytes to Defaults.apAddress on every round of AP search.
     */
    public static final String AP_INFO = "AP+INFO?";
    /** How long matching and AP search wait for a heater, ms. */
    public static long timeout = 60000;

    /**
     * configure must run before startMatching: join fails on a null text.
     */
    private String ssid, password, cmdUser;
    private LinkCallback callback;
    private Link matching, apSearch;

    /** The module's provisioning packet. */
    protected abstract byte[] linkPacket(String ssid, String password, String cmdUser);

    /** Joins parts into one packet: a String as UTF-8, an Integer as one byte, a byte[] as it is. */
    protected static byte[] join(Object... parts) {
        // An Integer keeps only its low byte, so 300 is written as 0x2C. Example: join("QK", 3)
        // gives 'Q','K',0x03. A part of any other type fails the cast.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            byte[] b = p instanceof String ? ((String) p).getBytes(StandardCharsets.UTF_8)
                    : p instanceof Integer ? new byte[]{((Integer) p).byteValue()} : (byte[]) p;
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    public void configure(Context context, String ssid, String password, String cmdUser) {
        this.ssid = ssid;
        this.password = password;
        this.cmdUser = cmdUser;
    }

    public void setLinkCallback(LinkCallback callback) {
        this.callback = callback;
    }

    public synchronized void startMatching() {
        // Set before the Link starts, so discovery pauses while matching runs. The Link's finally
        // clears it.
        DeviceNoticeManager.setConnectingDevice(true);
        // A second start replaces the field. Only the Link still stored there clears the
        // connecting flag when it ends.
        matching = new Link(linkPacket(ssid, password, cmdUser), Defaults.lanAddress, true);
    }

    public synchronized void stopMatching() {
        // Only stops the run. matching and the connecting flag are reset by the Link's own
        // finally.
        if (matching != null) matching.finish();
    }

    public synchronized void startApSearch() {
        // AP search leaves discovery running, so its Link never touches the connecting flag.
        apSearch = new Link(AP_INFO.getBytes(), Defaults.apAddress, false);
    }

    public synchronized void stopApSearch() {
        if (apSearch != null) apSearch.finish();
    }

    /** One run of matching or AP search on its own thread and socket. */
    private class Link extends Thread {
        private final byte[] packet;
        private final String address;
        private final boolean pausesDiscovery;
        /**
         * Captured at creation, so a later setLinkCallback affects only later runs.
         */
        private final LinkCallback cb = callback;
        private final DatagramSocket socket;
        private volatile boolean running = true;

        Link(byte[] packet, String address, boolean pausesDiscovery) {
            this.packet = packet;
            this.address = address;
            this.pausesDiscovery = pausesDiscovery;
            try {
                socket = new DatagramSocket();
                // The 500 ms receive timeout makes the loop resend about twice a second until an
                // answer or the end.
                socket.setSoTimeout(500);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Started only after every field is set, so run always sees a ready socket.
            start();
        }

        void finish() {
            running = false;
            // running is cleared before the close. The exception this causes in a blocked receive
            // is then neither printed nor followed by onTimeout.
            socket.close();
        }

        @Override
        public void run() {
            // timeout is read once here, so changing it affects only later runs.
            long end = System.currentTimeMillis() + timeout;
            byte[] buf = new byte[1024];
            try {
                InetAddress to = InetAddress.getByName(address);
                while (running && System.currentTimeMillis() < end) {
                    socket.send(new DatagramPacket(packet, packet.length, to, Defaults.devicePort));
                    try {
                        DatagramPacket in = new DatagramPacket(buf, buf.length);
                        socket.receive(in);
                        byte[] data = new byte[in.getLength()];
                        System.arraycopy(buf, 0, data, 0, data.length);
                        UdpPacket udp = new UdpPacket(data, new LogTrack("WifiModule"));
                        udp.parse();
                        DeviceInfo info = udp.parseDeviceInfo(udp.content);
                        // When the answer has no k3, the sender's address stands as the module IP.
                        if (info != null && info.getModuleIp() == null) {
                            info.setModuleIp(in.getAddress().getHostAddress());
                        }
                        // running is checked again so a finish during receive reports nothing. A
                        // false from onConnect keeps resending and waiting.
                        if (info != null && running && cb.onConnect(info)) {
                            running = false;
                        }
                    } catch (SocketTimeoutException | RuntimeException e) {
                        // nothing yet, or not a device info: send again
                    }
                }
                // Still running means nothing was accepted and finish was not called: the time ran
                // out.
                if (running) {
                    running = false;
                    cb.onTimeout();
                }
            } catch (Exception e) {
                // Once finish has run, exceptions come from the closed socket, so only unexpected
                // ones are printed.
                if (running) e.printStackTrace();
            } finally {
                socket.close();
                synchronized (WifiModule.this) {
                    // If a newer startMatching replaced this Link, the newer one owns the flag and
                    // clears it itself.
                    if (pausesDiscovery && matching == this) {
                        matching = null;
                        DeviceNoticeManager.setConnectingDevice(false);
                    }
                }
            }
        }
    }
}
