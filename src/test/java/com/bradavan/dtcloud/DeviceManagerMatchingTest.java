/*
 * Exercises DeviceManager's Wi-Fi matching and AP search against a HeaterToMatch tied to the
 * CloudTest cloud. Before each test a heater is created and an account is registered and logged
 * in. After each test the heater is stopped and the test waits until the SDK reports no device
 * connecting, so the next test starts idle. match starts either binding or LAN-only matching with
 * a password derived from the SSID and asserts that connecting begins at once. A Got counts as
 * done once it holds a device or a message.
 */
package com.bradavan.dtcloud;

import com.bradavan.dtcloud.b.DeviceNoticeManager;
import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.device.link.WifiModule;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.liante.CloudTest;
import com.bradavan.liante.HeaterToMatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import world.Heater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SDK: Wi-Fi matching with each module type, stop, timeout, a refused heater type, AP search. */
public class DeviceManagerMatchingTest extends CloudTest {
    private HeaterToMatch heater;

    @Before
    public void start() throws Exception {
        heater = new HeaterToMatch(cloud, DeviceManager.WIFI_QK);
        register("13900000001");
        login("13900000001");
    }

    @After
    public void stop() {
        heater.stop();
        await(() -> !DeviceNoticeManager.isConnectingDevice());
    }

    private static boolean done(Got<Object> got) {
        // A device means success and a message means failure; either one ends the wait.
        return got.device != null || got.msg != null;
    }

    private Got<Object> match(boolean bind, int module, int type, String ssid) {
        Got<Object> got = new Got<Object>() {
        };
        if (bind) {
            // The password is "pw" plus the SSID, so each round sends values the heater can be
            // checked against.
            DeviceManager.startDeviceMatchingNetwork(RuntimeEnvironment.getApplication(), module, type, "客厅", ssid, "pw" + ssid, got);
        } else {
            DeviceManager.startDeviceMatchingLan(RuntimeEnvironment.getApplication(), module, type, "客厅", ssid, "pw" + ssid, got);
        }
        assertTrue(DeviceNoticeManager.isConnectingDevice());
        return got;
    }

    @Test
    public void matchingWithEachModuleType() {
        // Four modules, each with binding and without, make eight rounds. joined is reset each
        // round so the check proves this round joined, and SSIDs such as "家1true" differ per
        // round.
        for (int module = 1; module <= 4; module++) {
            for (boolean bind : new boolean[]{true, false}) {
                heater.moduleType = module;
                heater.joined = false;
                String ssid = "家" + module + bind;
                Got<Object> got = match(bind, module, 1, ssid);
                await(() -> done(got));
                assertEquals(Heater.MAC, got.device.getMac());
                assertEquals(Heater.TYPE, got.device.getType());
                // Bound rounds get a real dataId; LAN-only rounds get "0".
                assertEquals(bind, !got.device.getDataId().equals("0"));
                assertEquals(ssid, heater.ssid);
                assertEquals("pw" + ssid, heater.password);
                assertEquals(Defaults.cmdUser, heater.cmdUser);
                assertTrue(heater.joined);
                // Waits for idle because the next match asserts that connecting has just begun.
                await(() -> !DeviceNoticeManager.isConnectingDevice());
            }
        }
        UserDevicesResult list = this.<UserDevicesResult>call(g -> DeviceManager.getBindDevices(g)).value;
        // After four binding rounds, the heater is the first bound device.
        assertEquals(Heater.MAC, list.getData().get(0).getMac());
    }

    @Test
    public void heaterOfAnotherTypeRefusedUntilTimeout() {
        // With the timeout at 1.5 s and the heater reporting type "2" while type 1 is asked for,
        // the heater still joins, but matching ends with 30100 and nothing is bound, so the
        // listing answers 400011.
        WifiModule.timeout = 1500;
        heater.type = "2";
        Got<Object> got = match(true, DeviceManager.WIFI_QK, 1, "家");
        await(() -> done(got));
        assertEquals(30100, got.code);
        assertTrue(heater.joined);
        assertFalse(DeviceNoticeManager.isConnectingDevice());
        assertEquals(400011, this.<UserDevicesResult>call(g -> DeviceManager.getBindDevices(g)).value.getErrcode());
    }

    @Test
    public void stopMatchingEndsItWithoutAnswer() throws Exception {
        WifiModule.timeout = 600;
        Got<Object> got = match(true, DeviceManager.WIFI_HF, 1, "家");
        DeviceManager.stopDeviceMatchingNetwork();
        await(() -> !DeviceNoticeManager.isConnectingDevice());
        // Sleeps past the 600 ms timeout before asserting that the stopped matching never
        // answered.
        Thread.sleep(900);
        frames();
        assertFalse(done(got));
    }

    @Test
    public void apSearchFindsTheHeaterAndStops() throws Exception {
        Got<Object> got = new Got<Object>() {
        };
        DeviceManager.startApSearch(got);
        await(() -> done(got));
        assertEquals(Heater.MAC, got.device.getMac());
        // A heater found by AP search is unbound, so its dataId is "0".
        assertEquals("0", got.device.getDataId());

        WifiModule.timeout = 600;
        heater.joined = true;
        Got<Object> none = new Got<Object>() {
        };
        DeviceManager.startApSearch(none);
        DeviceManager.stopApSearch();
        // The second search is stopped at once, and after waiting past the 600 ms timeout nothing
        // has reached none.
        Thread.sleep(900);
        frames();
        assertFalse(done(none));
    }
}
