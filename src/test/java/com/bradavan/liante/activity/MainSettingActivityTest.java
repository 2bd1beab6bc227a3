/*
 * Builds MainSettingActivity against a started LanWorld and runs the firmware check from the
 * update row in three states of the heater: an update offered and installed, nothing newer, and
 * Wi-Fi off. check() clicks the row and runs the main-thread work it posted, and awaitToast then
 * waits for the toast that each state ends with. tearDown destroys the screen and moves the main
 * looper 61 s, so the one-minute watchdog has run out before the LAN stops.
 */
package com.bradavan.liante.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bradavan.liante.DeviceSleep;
import com.bradavan.liante.LanWorld;
import com.bradavan.liante.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.bradavan.liante.LanWorld.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Firmware check and upgrade from the heater's settings screen; the check's one-minute watchdog sleeps on the test clock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class MainSettingActivityTest {
    private final LanWorld lan = new LanWorld();
    private ActivityController<MainSettingActivity> controller;

    @Before
    public void setUp() throws Exception {
        lan.start();
        controller = Robolectric.buildActivity(MainSettingActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        lan.stop();
    }

    private void check() {
        controller.get().findViewById(R.id.ll_update).performClick();
        // idle() runs the click's posted work without moving the clock, so the watchdog's minute
        // does not pass here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newVersionIsInstalledThenNoneAndNotNear() {
        check();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本,是否更新?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog starts the upgrade, after which the heater reports version 1.1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("升级成功");
        assertEquals("1.1", lan.heater.version);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is no longer showing once the upgrade ends.
        assertEquals(false, loading.isShowing());

        check();
        awaitToast("当前版本已是最新版本");

        // With Wi-Fi off, the same check must end with the device-not-near toast instead.
        LanWorld.wifi(false);
        check();
        awaitToast("设备近场不在线");
    }
}
