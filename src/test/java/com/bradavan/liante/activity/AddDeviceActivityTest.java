package com.bradavan.liante.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: adding a heater by Wi-Fi matching; an empty Wi-Fi name is refused. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    @Test
    public void emptyWifiNameRefused() {
        ActivityController<AddDeviceActivity> c = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        AddDeviceActivity a = c.get();
        a.etSsid.setText(" ");
        a.btnStart.performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals("请输入Wi-Fi名称", ShadowToast.getTextOfLatestToast());
        assertFalse(a.loadingDialog.isShowing());
        c.pause().stop().destroy();
    }
}
