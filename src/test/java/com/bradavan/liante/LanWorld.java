package com.bradavan.liante;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.liante.bean.DeviceBean;
import com.bradavan.liante.utils.ObjectSaveUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import world.Heater;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The heater stand-in on free ports, the phone on Wi-Fi, a logged-in uid and the heater as current device. */
public class LanWorld {
    public final Heater heater = new Heater();

    public LanWorld start() throws Exception {
        // The sockets are opened only to pick free ports and closed before use. Cloud and broker
        // both point at the same port, and nothing started here listens on it.
        try (ServerSocket tcp = new ServerSocket(0); ServerSocket other = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
            Defaults.devicePort = tcp.getLocalPort();
            Defaults.appPort = udp.getLocalPort();
            Defaults.cloudUrl = "http://127.0.0.1:" + other.getLocalPort() + "/";
            Defaults.mqttUrl = "tcp://127.0.0.1:" + other.getLocalPort();
        }
        // Started after the ports are set, so the heater binds the ones chosen above.
        heater.start();
        // The uid and token are set directly, with no login through any cloud.
        UserManager.setUser("1001", "t1");
        DeviceBean.DataBean device = new DeviceBean.DataBean();
        device.mac = Heater.MAC;
        device.type = Heater.TYPE;
        ArrayList<DeviceBean.DataBean> list = new ArrayList<>();
        list.add(device);
        ObjectSaveUtils.saveObject(RuntimeEnvironment.getApplication(), "currentDevice", list);
        // Index 0 is the heater, the only entry of the list saved just above.
        App.setCurrentDevice(0);
        // Wi-Fi must be on before the wait, and start returns only once the SDK reports the heater
        // online.
        wifi(true);
        await(() -> DeviceManager.getDevicesState(Heater.MAC) != null && DeviceManager.getDevicesState(Heater.MAC).isOnline());
        return this;
    }

    public void stop() {
        heater.stop();
        // The heater is stopped before Wi-Fi goes off, and the user is cleared last.
        wifi(false);
        UserManager.setUser(null, null);
    }

    /** Wi-Fi (dis)connected, as the system broadcasts it. */
    public static void wifi(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // When off there is no active network at all, not a disconnected one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? info : null);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Runs the receivers of the broadcast before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 8 s. */
    public static void await(BooleanSupplier condition) {
        // Unlike CloudTest.await, this runs what is already due without moving the looper clock.
        // It gives 8 s of wall time and pauses 20 ms between checks.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
