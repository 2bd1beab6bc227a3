package com.bradavan.liante.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.liante.R;
import com.bradavan.liante.RemoteTest;
import com.bradavan.liante.fragment.DeviceFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import world.Heater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The heater away from the LAN: the control screen and the device list through the broker. */
public class DeviceMainActivityRemoteTest extends RemoteTest {
    private DeviceFragment deviceFragment;
    private ActivityController<DeviceMainActivity> control;
    private DeviceMainActivity screen;
    private RecyclerView list;

    @After
    public void close() {
        // Null when a test fails before the control screen opened.
        if (control == null) return;
        screen.finish();
        control.pause().stop().destroy();
    }

    /** Logs in, binds the heater, opens the device list and the heater's control screen from it. */
    private void openFromList() {
        register("13800000002");
        login("13800000002");
        // The bind answer is not checked here; the wait in pump below shows the result.
        call(g -> DeviceManager.bindDeviceBySearch(Heater.MAC, 1, "客厅", g));
        MainActivity main = main();
        deviceFragment = fragment(main, DeviceFragment.class);
        list = (RecyclerView) deviceFragment.getView().findViewById(R.id.dtRecyclerView);
        // Waits for the SDK state, exactly one row and that row showing online, before tapping it.
        pump(() -> online() && list.getChildCount() == 1 && rowState().equals("在线"));
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        // Built from the intent the row tap started.
        control = Robolectric.buildActivity(DeviceMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        screen = control.get();
        // 26℃ is the heater's starting set temperature, so this confirms its first state reached
        // the screen.
        pump(() -> text(R.id.tv_set_degrees).equals("26℃"));
    }

    private static boolean online() {
        DTDeviceState s = DeviceManager.getDevicesState(Heater.MAC);
        return s != null && s.isOnline();
    }

    private String rowState() {
        return ((CheckBox) list.getChildAt(0).findViewById(R.id.check_is_online)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Acts after the screen's 200 ms click guard, then waits for the heater and the screen to agree. */
    private void act(Runnable action, BooleanSupplier done) throws InterruptedException {
        // Moves both real time and looper time past the 200 ms guard, whichever clock the guard
        // reads.
        Thread.sleep(210);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(210));
        action.run();
        pump(done);
    }

    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not end a touch, so the listener is called as a finished drag
        // would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void controlScreenWorksThroughTheBroker() throws Exception {
        openFromList();
        // 18 is the heater's starting room temperature reading.
        assertEquals("18", text(R.id.tv_degrees));
        act(screen.ckSwitch::performClick, () -> heater.power && screen.ckSwitch.isChecked());
        act(screen.tvDegreesAdd::performClick, () -> heater.setTemp == 27 && text(R.id.tv_set_degrees).equals("27℃"));
        // Progress 4 means 4 hours left on the heater and on the screen.
        act(() -> drag(screen.sbTime, 4), () -> heater.timeLeft == 4 && text(R.id.tv_time_left).equals("剩余时间: 4h"));
        act(screen.ckSleep::performClick, () -> heater.sleep && screen.ckSleep.isChecked());
        act(screen.ckBackLightMode::performClick, () -> heater.backlight && screen.ckBackLightMode.isChecked());
        // The lock takes a long click, not a plain one.
        act(screen.tvLock::performLongClick, () -> heater.lock && screen.tvLock.isActivated());
    }

    @Test
    public void stoppedHeaterGoesOfflineInTheListAndClosesTheScreen() throws Exception {
        openFromList();
        heater.stop();
        // The SDK must see the heater offline before the list is refreshed.
        pump(() -> !online());
        // The row's state changes only when the list is fetched again.
        deviceFragment.onRefresh();
        pump(() -> rowState().equals("离线"));
        // Once the heater is offline, a tap closes the control screen.
        act(screen.tvDegreesAdd::performClick, screen::isFinishing);
        // The set temperature stays at 26, so the tap never reached the heater.
        assertEquals(26, heater.setTemp);
    }
}
