package com.bradavan.liante.activity;

import android.content.Intent;

import com.bradavan.liante.App;
import com.bradavan.liante.CloudTest;
import com.bradavan.liante.HeaterToMatch;
import com.bradavan.liante.R;
import com.bradavan.liante.utils.Sp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import world.Heater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a heater by Wi-Fi matching from Main's "+"; an empty Wi-Fi name is refused. */
public class AddDeviceActivityTest extends CloudTest {

    @Test
    public void addsHeaterByMatchingAndListsIt() throws Exception {
        // The heater gets free ports and is registered with the cloud before anything else. The
        // finally block stops it even if the test fails.
        HeaterToMatch heater = new HeaterToMatch(cloud, AddDeviceActivity.MODULE_TYPE);
        ActivityController<MainActivity> main = null;
        try {
            register("13900000002");
            // MyFragment's profile lands under "nickname" + uid, which shows the profile request
            // has finished.
            String nickname = "nickname" + login("13900000002").uid;
            ShadowChoreographer.setPaused(true);
            main = Robolectric.buildActivity(MainActivity.class).setup();
            // Waited for before Main is left, so the profile answer does not arrive during the
            // next screen.
            await(() -> Sp.getSpInstance().getString(nickname) != null);
            click(main.get().findViewById(R.id.iv_right));
            // The "+" must start AddDeviceActivity; that same intent builds the next screen.
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
            // Main is paused and stopped, as it is when another screen covers it.
            main.pause().stop();
            ActivityController<AddDeviceActivity> add = Robolectric.buildActivity(AddDeviceActivity.class, next).setup();
            AddDeviceActivity a = add.get();
            a.etSsid.setText("家里");
            a.etPassword.setText("12345678");
            click(a.btnStart);
            // The loading dialog shows at once, before matching ends.
            assertTrue(a.loadingDialog.isShowing());
            await(a::isFinishing);
            assertEquals("添加成功", toast());
            // The heater received the password typed above.
            assertEquals("12345678", heater.password);
            add.pause().stop().destroy();

            // Back on Main: the list is fetched again (and MyFragment's profile, awaited before Main closes).
            Sp.getSpInstance().putString(nickname, null);
            // Restart and resume, as when returning to Main.
            main.restart().resume();
            await(() -> App.getDeviceList() != null && !App.getDeviceList().isEmpty() && Sp.getSpInstance().getString(nickname) != null);
            assertEquals(Heater.MAC, App.getDeviceList().get(0).mac);
        } finally {
            heater.stop();
            if (main != null) main.pause().stop().destroy();
        }
    }

    @Test
    public void emptyWifiNameRefused() {
        ActivityController<AddDeviceActivity> c = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        AddDeviceActivity a = c.get();
        // A single space is refused like an empty name.
        a.etSsid.setText(" ");
        click(a.btnStart);
        assertEquals("请输入Wi-Fi名称", toast());
        // Refused input never shows the loading dialog.
        assertFalse(a.loadingDialog.isShowing());
        c.pause().stop().destroy();
    }
}
