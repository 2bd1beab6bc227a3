package world;

import com.bradavan.dtcloud.config.Defaults;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in of the gas heater (取暖器), mac ACCF23A1B2C3, type "1", device id 0x1f5. It keeps the
 * heater's state and speaks the device side of the SDK's LAN protocol on Defaults.lanAddress and
 * Defaults.devicePort: UDP discovery (0x08) and search (0x64) probes answered with 0x09 device
 * info; TCP command packets (type 15) applied and answered with its frames; firmware query (11)
 * and upgrade (13) with progress and result frames; status (every 3 s and on a gas change) and
 * firmware progress reported as UDP to Defaults.appPort.
 * Frames are version 0x65 DeviceFrames (id 0x1f5, so the packet description and message id bytes
 * are swapped). onCommand/statusFrame/firmware are the transport-free parts other sides can reuse.
 * MQTT side (connectBroker, Defaults.mqttUrl): MqttPackets (dataType, version 0x65, content) on
 * dtcloud/MAC/state (retained notices 3 {"k1":MAC,"k5":"1"|"0"}, "0" on stop and as last will),
 * dtcloud/MAC/cmd (command payloads as on TCP) and dtcloud/MAC/data (its frames, hex, dataType 2).
 * Provisioning: a heater not joined to the home Wi-Fi (joined false; console "pair") takes only
 * the matching packets of its Wi-Fi module (moduleType, DeviceManager.WIFI_*; formats in the SDK's
 * device.link modules) and AP info requests ("AP+INFO?"); a matching packet makes it keep ssid,
 * password and cmdUser and join. It answers both with its 0x09 device info, then behaves as before.
 * Console: "alarm" / "safe" switch the gas reading (Java: setGasAlarm).
 */
public class Heater {
    public static final String MAC = "ACCF23A1B2C3";
    public static final String TYPE = "1";

    public boolean power, sleep, backlight, lock, gasAlarm;
    public int currentTemp = 18, setTemp = 26, setTimer, timeLeft, air;
    public String version = "1.0", latestVersion = "1.1";
    public String type = TYPE, ssid, password, cmdUser;
    public volatile boolean joined = true;
    public int moduleType = 2;
    /** When set, the next upgrade downloads and then fails (6) instead of succeeding (5). */
    public volatile boolean upgradeFails;

    private DatagramSocket udp;
    private ServerSocket tcp;
    private int sequence;
    private volatile MqttClient mqtt;

    public synchronized void start() throws IOException {
        InetAddress lan = InetAddress.getByName(Defaults.lanAddress);
        udp = new DatagramSocket(Defaults.devicePort, lan);
        tcp = new ServerSocket(Defaults.devicePort, 50, lan);
        daemon(this::udpLoop, udp);
        daemon(this::tcpLoop, tcp);
        daemon(this::reportLoop, "report");
        System.out.println("Heater " + MAC + " on " + Defaults.lanAddress + ":" + Defaults.devicePort);
    }

    /** Connects to the broker with an "offline" last will, announces itself online and takes commands. */
    public synchronized void connectBroker() throws MqttException {
        mqtt = new MqttClient(Defaults.mqttUrl, "heater-" + MAC, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setWill("dtcloud/" + MAC + "/state", notice("0"), 1, true);
        mqtt.connect(options);
        mqtt.subscribe("dtcloud/" + MAC + "/cmd", 1, (topic, message) -> {
            for (byte[] frame : onCommand(message.getPayload())) publish(frame);
        });
        mqtt.publish("dtcloud/" + MAC + "/state", notice("1"), 1, true);
        System.out.println("Heater " + MAC + " on the broker " + Defaults.mqttUrl);
    }

    private static byte[] notice(String k5) {
        return mqttPacket(3, "{\"k1\":\"" + MAC + "\",\"k5\":\"" + k5 + "\"}");
    }

    private static byte[] mqttPacket(int dataType, String text) {
        return (String.valueOf((char) dataType) + (char) 0x65 + text).getBytes(StandardCharsets.US_ASCII);
    }

    private void publish(byte[] frame) {
        MqttClient client = mqtt;
        try {
            if (client != null && client.isConnected()) client.publish("dtcloud/" + MAC + "/data", mqttPacket(2, hex(frame)), 1, false);
        } catch (MqttException ignored) {
        }
    }

    /** Switched off: announces itself offline (retained; the will says it when the link just drops) and closes. */
    public void stop() {
        MqttClient client = mqtt;
        mqtt = null;
        try {
            if (client != null) {
                client.publish("dtcloud/" + MAC + "/state", notice("0"), 1, true);
                client.disconnect(1000);
                client.close();
            }
        } catch (MqttException ignored) {
        }
        synchronized (this) {
            if (udp != null) udp.close();
            try {
                if (tcp != null) tcp.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** "alarm" or "safe" switches the gas reading, "pair" leaves the Wi-Fi to be matched; true when understood. */
    public boolean console(String line) {
        if (line.trim().equals("pair")) {
            joined = false;
            return true;
        }
        if (!line.trim().equals("alarm") && !line.trim().equals("safe")) return false;
        setGasAlarm(line.trim().equals("alarm"));
        System.out.println("Heater gas: " + (gasAlarm ? "alarm" : "safe"));
        return true;
    }

    /** Switches the gas reading and reports the new status. */
    public void setGasAlarm(boolean alarm) {
        byte[] frame;
        synchronized (this) {
            gasAlarm = alarm;
            frame = statusFrame();
        }
        report(frame);
    }

    private void daemon(Runnable loop, Object name) {
        Thread thread = new Thread(loop, "Heater " + name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Reports the full status every 3 seconds while running. */
    private void reportLoop() {
        DatagramSocket socket = udp;
        while (!socket.isClosed()) {
            pause(3000);
            report(statusFrame());
        }
    }

    private void udpLoop() {
        DatagramSocket socket = udp;
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                socket.receive(probe);
                byte[] data = Arrays.copyOf(buffer, probe.getLength());
                if (joined ? data.length >= 3 && (data[0] == 0x08 || data[0] == 0x64)
                        : new String(data, StandardCharsets.UTF_8).equals("AP+INFO?") || join(data)) {
                    String info = "{\"k1\":\"" + MAC + "\",\"k2\":\"" + type + "\",\"k3\":\"" + Defaults.lanAddress + "\"}";
                    byte[] reply = udpPacket(0x09, 1, info.getBytes(StandardCharsets.UTF_8));
                    socket.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Joins with the ssid, password and cmdUser of a matching packet of this heater's module. */
    private synchronized boolean join(byte[] d) {
        String[] f = null;
        String text = new String(d, StandardCharsets.ISO_8859_1);
        if (moduleType == 1 || moduleType == 4) {
            f = lengthFields(d, moduleType == 1 ? "QK" : "MWR", moduleType == 1 ? 0 : 0x5A);
        } else if (moduleType == 2 && text.startsWith("HF+LINK=")) {
            f = text.substring(8).split(",", -1);
            for (int i = 0; i < f.length; i++) {
                if (!f[i].matches("([0-9a-fA-F]{2})*")) return false;
                byte[] b = new byte[f[i].length() / 2];
                for (int j = 0; j < b.length; j++) b[j] = (byte) Integer.parseInt(f[i].substring(j * 2, j * 2 + 2), 16);
                f[i] = new String(b, StandardCharsets.UTF_8);
            }
        } else if (moduleType == 3 && text.startsWith("LX:") && d[d.length - 1] == 0) {
            f = new String(d, 3, d.length - 4, StandardCharsets.UTF_8).split("\0", -1);
        }
        if (f == null || f.length != 3) return false;
        ssid = f[0];
        password = f[1];
        cmdUser = f[2];
        joined = true;
        System.out.println("Heater " + MAC + " joined Wi-Fi " + ssid);
        return true;
    }

    /** Three fields after the tag, each a length byte and its bytes XOR key; null if malformed. */
    private static String[] lengthFields(byte[] d, String tag, int key) {
        if (!new String(d, StandardCharsets.ISO_8859_1).startsWith(tag)) return null;
        String[] f = new String[3];
        int at = tag.length();
        for (int i = 0; i < 3; i++) {
            int n = at < d.length ? d[at++] & 0xff : -1;
            if (n < 0 || at + n > d.length) return null;
            byte[] b = Arrays.copyOfRange(d, at, at += n);
            for (int j = 0; j < n; j++) b[j] ^= key;
            f[i] = new String(b, StandardCharsets.UTF_8);
        }
        return at == d.length ? f : null;
    }

    private void tcpLoop() {
        ServerSocket server = tcp;
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(3000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                int type = in.readShort();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                if (type == 15) {
                    for (byte[] frame : onCommand(payload)) {
                        byte[] hex = hex(frame).getBytes(StandardCharsets.US_ASCII);
                        byte[] reply = new byte[2 + hex.length];
                        reply[0] = 2;
                        reply[1] = 0x65;
                        System.arraycopy(hex, 0, reply, 2, hex.length);
                        writePacket(out, type, reply);
                    }
                } else if (type == 11 || type == 13) {
                    writePacket(out, type, String.valueOf(firmware(type == 13)).getBytes(StandardCharsets.US_ASCII));
                }
                out.flush();
            } catch (Exception ignored) {
            }
        }
    }

    private static void writePacket(DataOutputStream out, int type, byte[] payload) throws IOException {
        out.writeShort(type);
        out.writeShort(payload.length);
        out.write(payload);
    }

    /**
     * Applies one command payload ('T','T', length, uid, phase, then id (2 bytes), data length,
     * data, checksum) and returns the reply frames; none for a malformed one.
     */
    public synchronized List<byte[]> onCommand(byte[] payload) {
        List<byte[]> frames = new ArrayList<>();
        if (payload.length < 3 || payload[0] != 'T' || payload[1] != 'T') return frames;
        int at = 2 + payload[2];
        if (payload.length < at + 4 || payload.length != at + 4 + payload[at + 2]) return frames;
        int sum = 0;
        for (int i = at; i < payload.length - 1; i++) sum += payload[i] & 0xff;
        if ((byte) sum != payload[payload.length - 1]) return frames;
        int id = (payload[at] & 0xff) << 8 | payload[at + 1] & 0xff;
        int value = payload[at + 2] > 0 ? payload[at + 3] & 0xff : 0;
        switch (id) {
            case 0x3801:
                frames.add(statusFrame());
                return frames;
            case 0x3802:
                setTemp = Math.min(value, 40);
                value = setTemp;
                break;
            case 0x3803:
                setTimer = Math.min(value, 12);
                timeLeft = setTimer;
                value = setTimer;
                break;
            case 0x3804:
                sleep = value == 2;
                value = sleep ? 2 : 1;
                break;
            case 0x3805:
                lock = value == 1;
                value = lock ? 1 : 0;
                break;
            case 0x3806:
                power = value == 1;
                value = power ? 1 : 0;
                break;
            case 0x3809:
                backlight = value == 1;
                value = backlight ? 1 : 0;
                break;
            default:
                return frames;
        }
        frames.add(frame(id, (byte) value));
        return frames;
    }

    /** The full status, message 3801, in AnalysisMsg's 15-byte layout. */
    public synchronized byte[] statusFrame() {
        return frame(0x3801, (byte) (power ? 1 : 0), (byte) (sleep ? 2 : 1), (byte) (backlight ? 1 : 0),
                (byte) (lock ? 1 : 0), (byte) currentTemp, (byte) setTemp, (byte) setTimer, (byte) timeLeft,
                (byte) (gasAlarm ? 1 : 0), (byte) air, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * Query (false): 1 a newer version, 2 none. Upgrade (true): 3 started, then 7802 frames report 4
     * downloading and 5 done (the newer version installed) or 6 failed; 2 when there is none.
     */
    public synchronized int firmware(boolean upgrade) {
        boolean newer = !version.equals(latestVersion);
        if (upgrade && newer) {
            boolean fails = upgradeFails;
            daemon(() -> {
                pause(200);
                report(frame(0x7802, (byte) 4));
                pause(200);
                synchronized (this) {
                    if (!fails) version = latestVersion;
                }
                report(frame(0x7802, (byte) (fails ? 6 : 5)));
            }, "upgrade");
            return 3;
        }
        return newer ? 1 : 2;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    /** Sends a frame unasked to the app port, as a UdpPacket (0x02, dataType 2, version 0x65), and to the broker. */
    public void report(byte[] frame) {
        publish(frame);
        DatagramSocket socket = udp;
        if (socket == null || socket.isClosed() || !joined) return;
        byte[] data = udpPacket(0x02, 2, hex(frame).getBytes(StandardCharsets.US_ASCII));
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(Defaults.lanAddress), Defaults.appPort));
        } catch (IOException ignored) {
        }
    }

    private static byte[] udpPacket(int command, int dataType, byte[] content) {
        byte[] packet = new byte[3 + content.length];
        packet[0] = (byte) command;
        packet[1] = (byte) dataType;
        packet[2] = 0x65;
        System.arraycopy(content, 0, packet, 3, content.length);
        return packet;
    }

    /**
     * A version 0x65 frame: header (length 11, sequence, mac, id 0x01 0xf5, user type 1), then body:
     * 2 bytes, packet description 0x1001 and message id (both swapped for id 0x1f5), content length,
     * content, checksum (sum of the body).
     */
    private synchronized byte[] frame(int msgId, byte... content) {
        byte[] frame = new byte[11 + 16 + content.length + 1];
        frame[0] = 11;
        frame[1] = (byte) ++sequence;
        for (int i = 0; i < 6; i++) frame[2 + i] = (byte) Integer.parseInt(MAC.substring(i * 2, i * 2 + 2), 16);
        frame[8] = 0x01;
        frame[9] = (byte) 0xf5;
        frame[10] = 1;
        int body = 11;
        frame[body + 2] = 0x01;
        frame[body + 3] = 0x10;
        frame[body + 12] = (byte) msgId;
        frame[body + 13] = (byte) (msgId >> 8);
        frame[body + 15] = (byte) content.length;
        System.arraycopy(content, 0, frame, body + 16, content.length);
        int sum = 0;
        for (int i = body; i < frame.length - 1; i++) sum += frame[i] & 0xff;
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
