package com.bradavan.dtcloud;

import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.liante.RemoteTest;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import world.Heater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SDK over the broker: subscriptions after bind, list and unbind, remote notices, sendMessage remote. */
public class DeviceManagerRemoteTest extends RemoteTest {

    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final DTIDeviceStateCallback states = new DTIDeviceStateCallback() {
        public void onDeviceOnlineNotice(DTDeviceState s) {
            seen.add("on " + s.getMac());
        }

        public void onDeviceOfflineNotice(DTDeviceState s) {
            seen.add("off " + s.getMac());
        }
    };
    private final DTIDeviceMessageCallback messages = (mac, msgType, data) -> seen.add(msgType + " " + Arrays.toString(data));

    private MqttClient probe;

    @After
    public void unregister() throws Exception {
        if (probe != null) {
            probe.disconnect();
            probe.close();
        }
        DeviceManager.unregisterDeviceStateCallback(states);
        DeviceManager.unregisterDeviceMessageCallback(messages);
    }

    private static boolean online(String mac) {
        DTDeviceState s = DeviceManager.getDevicesState(mac);
        return s != null && s.isOnline();
    }

    private void bind() {
        register("13800000001");
        login("13800000001");
        DeviceManager.registerDeviceStateCallback(states);
        assertEquals(Heater.MAC, call(g -> DeviceManager.bindDeviceBySearch(Heater.MAC, 1, "客厅", g)).device.getMac());
    }

    /** A client of the broker's own, subscribed to the heater's notices. */
    private List<String> probe() throws Exception {
        probe = new MqttClient(Defaults.mqttUrl, "probe", new MemoryPersistence());
        probe.connect();
        List<String> got = new CopyOnWriteArrayList<>();
        probe.subscribe("dtcloud/" + Heater.MAC + "/state", 1, (t, m) -> got.add(new String(m.getPayload()).substring(2)));
        return got;
    }

    private static byte[] notice(String mac, String k5) {
        return ("\u0003e{\"k1\":\"" + mac + "\",\"k5\":\"" + k5 + "\"}").getBytes();
    }

    private String listStatus() {
        return this.<UserDevicesResult>call(g -> DeviceManager.getBindDevices(g)).value.getData().get(0).getStatus();
    }

    @Test
    public void bindSubscribesNoticesTurnStatesAndUnbindUnsubscribes() throws Exception {
        bind();
        pump(() -> online(Heater.MAC));
        heater.stop();
        pump(() -> !online(Heater.MAC) && seen.size() == 2);
        assertEquals(Arrays.asList("on " + Heater.MAC, "off " + Heater.MAC), seen);

        String dataId = this.<UserDevicesResult>call(g -> DeviceManager.getBindDevices(g)).value.getData().get(0).getId();
        this.<BaseResult>call(g -> DeviceManager.unbindDevice(Heater.MAC, dataId, g));
        pump(() -> true);
        List<String> got = probe();
        heater.connectBroker();
        pump(() -> got.size() == 2);
        Thread.sleep(300);
        assertFalse(online(Heater.MAC));
    }

    @Test
    public void listSubscribesAndSendMessageGoesThroughTheBroker() {
        bind();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        assertEquals("1", listStatus());
        assertTrue(online(Heater.MAC));
        DeviceManager.registerDeviceMessageCallback(messages);
        DeviceManager.sendMessage(Heater.MAC, "3802", "1e", new DTIOperateCallback<Object>() {
            public void onSuccess(Object detail, int handleId) {
                seen.add("success");
            }

            public void onFail(Object detail, int errorType, String msg) {
                seen.add("fail " + detail);
            }
        });
        pump(() -> heater.setTemp == 30 && seen.contains("3802 [30]"));
        assertEquals(Arrays.asList("on " + Heater.MAC, "3802 [30]"), seen);
        heater.stop();
        // the cloud follows the broker on its own connection: its list may turn a moment later
        pump(() -> seen.contains("off " + Heater.MAC) && "0".equals(listStatus()));
    }

    @Test
    public void noticesOtherThanOneOrZeroAreIgnored() throws Exception {
        bind();
        pump(() -> online(Heater.MAC));
        List<String> got = probe();
        probe.publish("dtcloud/" + Heater.MAC + "/state", notice(Heater.MAC, "2"), 1, false);
        probe.publish("dtcloud/" + Heater.MAC + "/state", notice("AABBCCDDEEFF", "1"), 1, false);
        pump(() -> seen.contains("on AABBCCDDEEFF") && got.size() == 3);
        assertTrue(online(Heater.MAC));
        assertEquals("1", listStatus());
        probe.publish("dtcloud/" + Heater.MAC + "/state", notice(Heater.MAC, "0"), 1, false);
        // the cloud follows the broker on its own connection: its list may turn a moment later
        pump(() -> seen.contains("off " + Heater.MAC) && "0".equals(listStatus()));
    }
}
