package com.bradavan.dtcloud;

import com.bradavan.dtcloud.b.DeviceStateManager;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.DeviceTimersResult;
import com.bradavan.dtcloud.result.DeviceUsersResult;
import com.bradavan.dtcloud.result.SaveTimerResult;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.liante.CloudTest;
import com.bradavan.liante.db.User;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SDK's cloud calls through DeviceManager, with the codes they treat specially. */
public class DeviceManagerCloudTest extends CloudTest {

    private static final String MAC = "AC0000000001", IMEI = "860000000000001";

    private boolean online(String mac) {
        return DeviceManager.getDevicesState(mac) != null && DeviceManager.getDevicesState(mac).isOnline();
    }

    @Test
    public void bindListRenameUnbindAndRemoteState() {
        register("13800000040");
        User user = login("13800000040");
        assertEquals(0, devices().size());
        assertEquals(400007, call(g -> DeviceManager.bindDeviceBySearch(MAC, 5, "客厅", g)).code);
        String deviceId = cloud.registerDevice(MAC, "5");
        cloud.registerDevice(IMEI, "7");
        cloud.setOnline(MAC, true);
        DTConnectedDevice bound = call(g -> DeviceManager.bindDeviceBySearch(MAC, 5, "客厅", g)).device;
        assertEquals(deviceId, bound.getDeviceId());
        assertEquals(bound.getDataId(), call(g -> DeviceManager.bindDeviceBySearch(MAC, 5, "客厅", g)).device.getDataId());
        String gprs = call(g -> DeviceManager.bindGprsDevBySearch(IMEI, 7, "车库", g)).device.getDataId();
        assertEquals(gprs, call(g -> DeviceManager.bindGprsDevBySearch(IMEI, 7, "车库", g)).device.getDataId());

        List<UserDevicesResult.DataBean> list = devices();
        assertEquals(2, list.size());
        assertEquals("客厅", list.get(0).getName());
        assertTrue(online(MAC));
        assertFalse(online(IMEI));
        assertEquals(0, this.<BaseResult>call(g -> DeviceManager.renameDevice(bound.getDataId(), "卧室", g)).code);
        assertEquals("卧室", devices().get(0).getName());

        cloud.setOnline(MAC, false);
        cloud.setOnline(IMEI, true);
        DeviceStateManager.getInstance().requestRemoteDeviceStates();
        await(() -> online(IMEI) && !online(MAC));

        assertEquals(0, this.<BaseResult>call(g -> DeviceManager.unbindDevice(MAC, bound.getDataId(), g)).value.getErrcode());
        assertEquals(400011, this.<BaseResult>call(g -> DeviceManager.unbindDevice(MAC, bound.getDataId(), g)).value.getErrcode());
        assertEquals(1, devices().size());
        UserManager.setUser(user.uid, "expired");
        assertEquals(400006, this.<UserDevicesResult>call(DeviceManager::getBindDevices).code);
    }

    @Test
    public void timersAndSharing() {
        register("13800000041");
        User other = login("13800000041");
        register("13800000042");
        User admin = login("13800000042");
        String deviceId = cloud.registerDevice(MAC, "5");
        String dataId = call(g -> DeviceManager.bindDeviceBySearch(MAC, 5, "客厅", g)).device.getDataId();

        String timer = this.<SaveTimerResult>call(g -> DeviceManager.saveTimer("0", "5", MAC, "07:00", "1", "22:00", "0", "1111100", g))
                .value.getData().getId();
        assertEquals(0, this.<SaveTimerResult>call(g -> DeviceManager.saveTimer(timer, "5", MAC, "07:30", "1", "22:00", "0", "1111111", g)).code);
        assertEquals(0, this.<BaseResult>call(g -> DeviceManager.setTimerSwitch(timer, "0", g)).code);
        DeviceTimersResult.DataBean t = this.<DeviceTimersResult>call(g -> DeviceManager.getDeviceTimers(MAC, g)).value.getData().get(0);
        assertEquals("07:30 1111111 0", t.getOn_time() + " " + t.getWeeks() + " " + t.getSwitchX());
        assertEquals(0, this.<BaseResult>call(g -> DeviceManager.deleteTimer(timer, g)).code);
        assertEquals(400011, this.<BaseResult>call(g -> DeviceManager.deleteTimer(timer, g)).code);
        assertEquals(0, this.<DeviceTimersResult>call(g -> DeviceManager.getDeviceTimers(MAC, g)).value.getData().size());

        assertEquals(400003, this.<BaseResult>call(g -> DeviceManager.shareDevice(dataId, "13800000049", g)).code);
        assertEquals(0, this.<BaseResult>call(g -> DeviceManager.shareDevice(dataId, "13800000041", g)).code);
        assertEquals(400010, this.<BaseResult>call(g -> DeviceManager.shareDevice(dataId, "13800000041", g)).code);
        DeviceUsersResult users = this.<DeviceUsersResult>call(g -> DeviceManager.getDeviceUsers(deviceId, g)).value;
        assertEquals(admin.uid, users.getAdmin_uid());
        assertEquals(other.uid, users.getData().get(1).getUid());
        assertEquals(0, this.<BaseResult>call(g -> DeviceManager.deleteDeviceUsers(deviceId, other.uid, g)).code);
        assertEquals(400011, this.<BaseResult>call(g -> DeviceManager.deleteDeviceUsers(deviceId, other.uid, g)).code);
        assertEquals(1, this.<DeviceUsersResult>call(g -> DeviceManager.getDeviceUsers(deviceId, g)).value.getData().size());
    }
}
