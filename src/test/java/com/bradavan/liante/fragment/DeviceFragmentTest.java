/*
 * Tests the device tab against the test cloud. The first test binds one of two registered devices
 * and waits for the list to show it, with the empty-list hint gone and its online state known. It
 * then binds the second device and checks that onRefresh brings in both rows. The second test ends
 * the login's token by resetting the password through the API. It expects the main screen to show
 * a dialog whose dismissal clears the current user and starts Login.
 */
package com.bradavan.liante.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.liante.App;
import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;
import com.bradavan.liante.activity.LoginActivity;
import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.retrofit.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list from the cloud, refresh, an empty name refused; an expired token logs out. */
public class DeviceFragmentTest extends CloudTest {

    @Test
    public void deviceListAndRefresh() {
        register("13800000010");
        login("13800000010");
        cloud.registerDevice("AC0000000010", "5");
        cloud.registerDevice("AC0000000011", "5");
        // Marked online in the cloud, so the state read for this device reports online.
        cloud.setOnline("AC0000000010", true);
        call(g -> DeviceManager.bindDeviceBySearch("AC0000000010", 5, "客厅", g));
        DeviceFragment f = fragment(main(), DeviceFragment.class);
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.dtRecyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, f.getView().findViewById(R.id.tv_no_device).getVisibility());
        assertTrue(DeviceManager.getDevicesState("AC0000000010").isOnline());

        // An empty name in the rename callback is refused at once with a toast.
        f.confirm("", 0);
        assertEquals("请输入设备名称", toast());
        // Bound behind the fragment's back; onRefresh must bring it in, and the wait also needs
        // both rows laid out as children.
        call(g -> DeviceManager.bindDeviceBySearch("AC0000000011", 5, "书房", g));
        f.onRefresh();
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
    }

    @Test
    public void expiredTokenLogsOut() {
        register("13800000011");
        login("13800000011");
        // The password is reset elsewhere, which ends this login's token.
        this.<BaseBean>call(g -> Request.getCode("13800000011", "2", g));
        this.<BaseBean>call(g -> Request.resetPassword("13800000011", cloud.code("13800000011"), "newpass1", g));
        main();
        // Opening main leads to a dialog. After it is dismissed and frames run, the current user
        // is null.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        frames();
        assertNull(App.getInstance().getCurrentUser());
        // The Login start is read from the application's shadow rather than from one activity's.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
