/*
 * Runs DeviceManager's LAN calls under Robolectric against a LanWorld started before each test and
 * stopped after it, with its heater answering on loopback. Every callback appends a string to got,
 * so assertions compare plain strings. got is copy-on-write because SDK threads add to it while
 * the test thread reads it. The tests cover type filtering in search, sending messages and raw UDP
 * frames, online and offline notices, and firmware upgrade.
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.b.DeviceStateManager;
import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.util.HexUtils;
import com.bradavan.liante.LanWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import world.Heater;

import static com.bradavan.liante.LanWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SDK's LAN calls through DeviceManager, against the heater stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerLanTest {
    /**
     * OTHER has no device answering on the LAN; it comes online only when a test marks it.
     */
    private static final String MAC = Heater.MAC, OTHER = "0000000000AA";
    private final LanWorld lan = new LanWorld();
    private final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * Each message is recorded as mac, type and hex data, for example the heater's mac followed by
     * "3802 1c".
     */
    private final DTIDeviceMessageCallback messages = (mac, type, data) -> got.add(mac + " " + type + " " + HexUtils.bytesToHex(data));
    private final DTIDeviceStateCallback states = new DTIDeviceStateCallback() {
        public void onDeviceOnlineNotice(DTDeviceState s) { got.add("on " + s.getMac()); }
        public void onDeviceOfflineNotice(DTDeviceState s) { got.add("off " + s.getMac()); }
    };
    private final DTIFirmwareUpgradeCallback firmware = r -> got.add("firmware " + r.getResult());
    private final DTIOperateCallback<Object> operation = new DTIOperateCallback<Object>() {
        // Records a firmware success as "ok" with its result and a failure as "fail", code and
        // object.
        public void onSuccess(Object o, int i) { got.add("ok " + ((DTFirmwareUpgradeResult) o).getResult()); }
        public void onFail(Object o, int code, String s) { got.add("fail " + code + " " + o); }
    };

    @Before
    public void setUp() throws Exception {
        lan.start();
    }

    @After
    public void tearDown() {
        // DeviceManager is used through static calls, so the search and callbacks are undone here
        // to keep them out of the next test.
        DeviceManager.stopSearchDevice();
        DeviceManager.unregisterDeviceMessageCallback(messages);
        DeviceManager.unregisterDeviceStateCallback(states);
        DeviceManager.unregisterFirmwareUpgradeCallback(firmware);
        lan.stop();
    }

    private DTIDeviceConnectCallback found(List<DTConnectedDevice> list) {
        return new DTIDeviceConnectCallback() {
            public void onSuccess(DTConnectedDevice d) { list.add(d); }
            public void onFail(int code, String msg) { }
        };
    }

    @Test
    public void searchReportsOnlyTheAskedType() throws Exception {
        List<DTConnectedDevice> list = new CopyOnWriteArrayList<>();
        DeviceManager.startSearchDevice(2, found(list));
        // Waits a full second so a wrongly accepted answer would have time to arrive; the empty
        // list shows the type-1 heater filtered out.
        Thread.sleep(1000);
        assertTrue(list.isEmpty());
        DeviceManager.startSearchDevice(1, found(list));
        await(() -> !list.isEmpty());
        // The heater reports type "1" from the loopback address.
        assertEquals(Arrays.asList(MAC, "1", "127.0.0.1"), Arrays.asList(list.get(0).getMac(), list.get(0).getType(), list.get(0).getModuleIp()));
    }

    private void udp(int version, byte[] content) throws Exception {
        // A datagram has two fixed bytes, the version as the third byte, then the content; 38
        // content bytes make a 41-byte packet.
        byte[] data = new byte[3 + content.length];
        data[0] = 2;
        data[1] = 2;
        data[2] = (byte) version;
        System.arraycopy(content, 0, data, 3, content.length);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(Defaults.lanAddress), Defaults.appPort));
        }
    }

    /** A version 0x66 frame: 2 bytes, mac, id, then body with the message id at 5 and content from 7. */
    private byte[] frame66(int msgId, int value) {
        // Ten header bytes plus a nine-byte body. For 0x3806 the id is stored big-endian: 0x38 at
        // 15 and 0x06 at 16, and the value lands at 17.
        byte[] f = new byte[10 + 9];
        System.arraycopy(HexUtils.hexToBytes(MAC), 0, f, 2, 6);
        f[15] = (byte) (msgId >> 8);
        f[16] = (byte) msgId;
        f[17] = (byte) value;
        return f;
    }

    @Test
    public void sendMessageNearAndTheFrameRules() throws Exception {
        DeviceManager.registerDeviceMessageCallback(messages);
        DeviceManager.sendMessage(MAC, "3802", "1c", operation);
        await(() -> got.contains(MAC + " 3802 1c"));
        // The "1c" content reaches the heater as temperature 28, and the message callback echoes
        // the same type and data.
        assertEquals(28, lan.heater.setTemp);
        DeviceManager.sendMessage(OTHER, "3801", "", operation);
        // Asserted without waiting, so the failure for a device that is not online arrives before
        // sendMessage returns.
        assertTrue(got.contains("fail -1 设备不在线"));

        // 0x65 frames swap the message id bytes only for device id 0x1f5 (the heater's own frames above).
        byte[] f = lan.heater.statusFrame();
        // Byte 9 is changed and the id bytes at 23 and 24 are swapped by hand; the await still
        // expects the message read as 3801.
        f[9] = 2;
        byte b = f[23];
        f[23] = f[24];
        f[24] = b;
        // Marks five content bytes with 0x77 so the recorded data can be recognized by its ending.
        Arrays.fill(f, 37, 42, (byte) 0x77);
        // A 0x65 frame goes out as its hex text, while 0x66 frames go out as raw bytes.
        udp(0x65, HexUtils.bytesToHex(f).getBytes());
        await(() -> got.stream().anyMatch(s -> s.startsWith(MAC + " 3801 ") && s.endsWith("7777777777")));
        // 0x66 is taken over UDP as bytes; 0x67 is not.
        udp(0x67, frame66(0x3809, 1));
        udp(0x66, frame66(0x3806, 1));
        await(() -> got.contains(MAC + " 3806 01"));
        // Relies on the 0x67 frame, sent first, having been handled by the time 3806 is seen.
        assertFalse(got.toString().contains("3809"));
    }

    @Test
    public void stateCallbacksFollowLanPresenceExpiryAndWifi() {
        DeviceManager.registerDeviceStateCallback(states);
        DeviceStateManager manager = DeviceStateManager.getInstance();
        // OTHER is marked online by hand at loopback, since nothing on the LAN announces it.
        manager.markDeviceOnline(OTHER, "127.0.0.1");
        await(() -> got.contains("on " + OTHER));
        assertTrue(DeviceManager.getDevicesState(MAC).isOnline());

        // Unseen for more than 30 s goes offline at the next check; 20 s does not.
        lan.heater.stop();
        manager.getDeviceState(MAC).setLastNearTime(System.currentTimeMillis() - 30_500);
        manager.getDeviceState(OTHER).setLastNearTime(System.currentTimeMillis() - 20_000);
        await(() -> got.contains("off " + MAC));
        assertFalse(DeviceManager.getDevicesState(MAC).isOnline());
        assertTrue(DeviceManager.getDevicesState(OTHER).isOnline());

        // Switching Wi-Fi off takes OTHER offline too, even though its time is recent.
        LanWorld.wifi(false);
        await(() -> got.contains("off " + OTHER));
    }

    @Test
    public void firmwareUpgradeAndItsCallbacks() {
        DeviceManager.registerFirmwareUpgradeCallback(firmware);
        lan.heater.upgradeFails = true;
        DeviceManager.firmwareUpgrade(MAC, 2, (DTIOperateCallback) operation);
        await(() -> got.contains("ok 1"));
        DeviceManager.firmwareUpgrade(MAC, 1, (DTIOperateCallback) operation);
        await(() -> got.contains("firmware 6"));
        // The exact order shows both "ok" results of the type-2 run arriving before the "firmware"
        // results of the type-1 run, which follows it.
        assertEquals(Arrays.asList("ok 1", "ok 3", "firmware 4", "firmware 6"), got);
        assertEquals("1.0", lan.heater.version);
        DeviceManager.firmwareUpgrade(OTHER, 2, (DTIOperateCallback) operation);
        // For a device not present on the LAN, the failure with code -2 comes at once.
        assertTrue(got.contains("fail -2 设备近场不在线"));
    }
}
