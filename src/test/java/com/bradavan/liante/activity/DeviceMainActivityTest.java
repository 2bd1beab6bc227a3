/*
 * Drives DeviceMainActivity through Robolectric against a LanWorld, which is started before each
 * test and stopped after it. The tests check that the screen's controls reach the Heater and that
 * the screen shows what the heater reports. open() stores the controller and the activity in
 * shared fields, and close() and tearDown() depend on those fields. Clicks go through act(), which
 * first waits out the screen's 200 ms guard on both the wall clock and the main looper, then
 * passes a condition to await that covers the heater fields and the views together. Other tests
 * cover reopening from the heater's cache, closing when the heater goes offline, and the lock
 * state.
 */
package com.bradavan.liante.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.bradavan.dtcloud.b.DeviceStateManager;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import world.Heater;

import static com.bradavan.liante.LanWorld.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The control screen of a heater on the LAN, against the heater stand-in. Its 5 s polling sleeps follow the test clock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSleep.class)
public class DeviceMainActivityTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own LanWorld.
     */
    private final LanWorld lan = new LanWorld();
    /**
     * Null until open() runs, and close() returns early while it is null.
     */
    private ActivityController<DeviceMainActivity> controller;
    private DeviceMainActivity screen;

    @Before
    public void setUp() throws Exception {
        lan.start();
    }

    @After
    public void tearDown() {
        // The screen is torn down before the LAN it talks to is stopped.
        close();
        lan.stop();
    }

    /** Closed as the back arrow does: the screen finishes, then is destroyed. */
    private void close() {
        if (controller == null) return;
        // finish() is called first, so isFinishing() is already true while the screen is paused,
        // stopped and destroyed, as when a user leaves.
        screen.finish();
        controller.pause().stop().destroy();
    }

    private void open() {
        // setup() runs create, start, postCreate, resume and visible, so the screen is live when
        // this returns.
        controller = Robolectric.buildActivity(DeviceMainActivity.class).setup();
        screen = controller.get();
    }

    /** Clicks after the screen's 200 ms guard, then waits for the heater and the screen to agree. */
    private void act(Runnable action, BooleanSupplier done) {
        try {
            // The real 210 ms sleep moves System.currentTimeMillis past the 200 ms guard, and the
            // looper idle below moves the Robolectric clock by the same amount, so the guard is
            // passed whichever clock it reads.
            Thread.sleep(210);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(210));
        action.run();
        await(done);
    }

    private void drag(SeekBar bar, int progress) {
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand,
        // as when a finger lifts.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private String text(int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStatusSendsEveryCommandAndCachesIt() {
        Heater h = lan.heater;
        open();
        // Waits for the first status from the heater: setpoint 26, room temperature 18 and the air
        // reading.
        await(() -> text(R.id.tv_set_degrees).equals("26℃") && text(R.id.tv_degrees).equals("18") && text(R.id.tv_air).equals("空气优"));
        // Power is still off here, and the first act below expects llTop to show once it is on.
        assertTrue(screen.ivNoClick.getVisibility() == View.VISIBLE);

        act(screen.ckSwitch::performClick, () -> h.power && screen.ckSwitch.isChecked() && screen.llTop.getVisibility() == View.VISIBLE);
        // One + click moves the setpoint from 26 to 27, and the heater, the label and the seek bar
        // must all reach 27.
        act(screen.tvDegreesAdd::performClick, () -> h.setTemp == 27 && text(R.id.tv_set_degrees).equals("27℃") && screen.sbDegree.getProgress() == 27);
        act(screen.tvDegreesLess::performClick, () -> h.setTemp == 26 && text(R.id.tv_set_degrees).equals("26℃"));
        // Dragging to 30 sends 30 directly, so setTemp jumps from 26 to 30 in one command.
        act(() -> drag(screen.sbDegree, 30), () -> h.setTemp == 30 && text(R.id.tv_set_degrees).equals("30℃"));
        act(screen.tvTimeAdd::performClick, () -> h.setTimer == 1 && text(R.id.tv_set_time).equals("1h") && text(R.id.tv_time_left).equals("剩余时间: 1h"));
        act(screen.tvTimeLess::performClick, () -> h.setTimer == 0 && text(R.id.tv_set_time).equals("0h"));
        // The time bar sets timeLeft on the heater, not setTimer.
        act(() -> drag(screen.sbTime, 5), () -> h.timeLeft == 5 && text(R.id.tv_time_left).equals("剩余时间: 5h"));
        act(screen.ckSleep::performClick, () -> h.sleep && screen.ckSleep.isChecked());
        act(screen.ckBackLightMode::performClick, () -> h.backlight && screen.ckBackLightMode.isChecked());
        // Lock is set by a long press, and once locked the + button is disabled.
        act(screen.tvLock::performLongClick, () -> h.lock && screen.tvLock.isActivated() && !screen.tvDegreesAdd.isEnabled());

        // The toolbar uses toolbarColor normally and colorAccent once a gas alarm is reported.
        int normal = screen.getResources().getColor(R.color.toolbarColor);
        int alarm = screen.getResources().getColor(R.color.colorAccent);
        assertEquals(normal, ((ColorDrawable) screen.toolbar.getBackground()).getColor());
        // The alarm is raised on the heater side, so the screen can only learn of it from a later
        // status.
        h.setGasAlarm(true);
        await(() -> text(R.id.tv_natural_gas).equals("天然气: 报警") && ((ColorDrawable) screen.toolbar.getBackground()).getColor() == alarm);

        // Closed and reopened with the heater gone: the screen starts from this heater's cache.
        close();
        // The heater is stopped before reopening, so the values checked below can only come from
        // the cache filled by the first screen.
        h.stop();
        open();
        // Runs the work the new screen posted at start without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30℃", text(R.id.tv_set_degrees));
        assertEquals("剩余时间: 5h", text(R.id.tv_time_left));
        // On reopen, the cached alarm state colours rootView's background.
        assertEquals(alarm, ((ColorDrawable) screen.rootView.getBackground()).getColor());
        assertTrue(screen.ckSleep.isChecked() && screen.tvLock.isActivated());
        // Right after opening, the unreachable heater has not closed a screen started from cache.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void closesByItselfWhenTheHeaterStops() {
        // closed and opened again at once: the first screen's polling ends, the second one's runs
        open();
        close();
        open();
        await(() -> text(R.id.tv_set_degrees).equals("26℃"));
        lan.heater.stop();
        // unseen for more than 30 s: the SDK's next check has it offline
        DeviceStateManager.getInstance().getDeviceState(Heater.MAC).setLastNearTime(System.currentTimeMillis() - 30_500);
        await(() -> {
            // Each check moves the main looper by one 5 s polling step, so the offline check gets
            // its turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return screen.isFinishing();
        });
    }

    @Test
    public void lockAndUnlockFramesSwitchTheControls() {
        open();
        await(() -> text(R.id.tv_set_degrees).equals("26℃"));
        // Locking disables all four buttons for temperature and time, and the second long press
        // unlocks the heater and enables them again.
        act(screen.tvLock::performLongClick, () -> lan.heater.lock && !screen.tvDegreesAdd.isEnabled() && !screen.tvDegreesLess.isEnabled()
                && !screen.tvTimeAdd.isEnabled() && !screen.tvTimeLess.isEnabled());
        act(screen.tvLock::performLongClick, () -> !lan.heater.lock && screen.tvDegreesAdd.isEnabled() && screen.tvDegreesLess.isEnabled()
                && screen.tvTimeAdd.isEnabled() && screen.tvTimeLess.isEnabled());
    }

    @Test
    public void reopenedScreenFollowsPowerAndLock() {
        // Both fields are set on the Heater before the screen opens, so its first status already
        // reports power and lock on.
        lan.heater.power = lan.heater.lock = true;
        open();
        await(() -> screen.llTop.getVisibility() == View.VISIBLE && screen.tvLock.isActivated());
        close();
        // The second screen is checked at once, with no await, so its power state must come from
        // the cache kept by the first screen.
        open();
        assertEquals(View.VISIBLE, screen.llTop.getVisibility());
        assertEquals(View.GONE, screen.ivNoClick.getVisibility());
        // The cached lock state must be live: one long press unlocks the heater rather than
        // locking it.
        act(screen.tvLock::performLongClick, () -> !lan.heater.lock && !screen.tvLock.isActivated());
    }
}
