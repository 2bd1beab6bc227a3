/*
 * Exercises MainActivity's tabs, its device list, its carousel and its message list with
 * hand-built touch sequences. open() registers and logs in as needed, pauses the Choreographer and
 * builds Main, storing the controller for closeMain(), which destroys Main and then waits for the
 * carousel thread. Because frames are paused, every gesture helper ends with frames(), so layout
 * and scroll changes are drawn before the next assert. Lists get settle() before any swipe, and
 * menuTap() reaches a row's menu through real touch positions.
 */
package com.bradavan.liante.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.liante.App;
import com.bradavan.liante.CloudTest;
import com.bradavan.liante.DeviceSleep;
import com.bradavan.liante.R;
import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.bean.MsgBean;
import com.bradavan.liante.fragment.DeviceFragment;
import com.bradavan.liante.fragment.MessageFragment;
import com.bradavan.liante.retrofit.Request;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main's three tabs, their toolbars, no swiping between them; the device list's swipe menu, row
 * taps and the rotating carousel; swipe delete of a message; help and about us.
 * The carousel thread's sleeps follow the test clock (DeviceSleep).
 */
@Config(shadows = DeviceSleep.class)
public class MainScreenTest extends CloudTest {

    /**
     * closeMain() returns early while this is null.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity open(String phone) {
        // Registers only once per phone, so open() also works for a phone that a test has already
        // registered and given devices.
        if (cloud.user(phone) == null) register(phone);
        login(phone);
        // With frames paused, layout happens only at the points where frames() is called.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        frames();
        return controller.get();
    }

    @After
    public void closeMain() throws InterruptedException {
        if (controller == null) return;
        // Main is destroyed first, then endCarousel() lets the carousel thread finish its last
        // sleep so it does not carry into the next test.
        controller.pause().stop().destroy();
        endCarousel();
    }

    /** The paused carousel thread ends when its sleep is over. */
    private static void endCarousel() throws InterruptedException {
        // Six seconds on the looper covers one 5 s carousel step, since DeviceSleep ties the
        // thread's sleep to this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The thread is matched by a class-name suffix, and join waits at most 2 s without
            // failing if the thread is still alive.
            if (thread.getClass().getName().endsWith("PageChangeThread")) thread.join(2000);
        }
    }

    /** Rows load twice at start (create and resume): lets the second answer land before swiping. */
    private static void settle() {
        // Waits 300 ms of real time through await, whose condition turns true only once that time
        // has passed.
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    private static <T extends View> T find(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and metaState is 0, and the event is dispatched
        // straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void drag(View view, float fromX, float toX, float y) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        // Five evenly spaced moves: on a list 1000 px wide, going from 990 to 10, they land at
        // 794, 598, 402, 206 and 10.
        for (int i = 1; i <= 5; i++) touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
        // The scroll started by the gesture is drawn only here, because frames are paused.
        frames();
    }

    /** Swipes the row left and taps its menu item through touches, as a finger would. */
    private static void menuTap(RecyclerView list, int row, int item) {
        ViewGroup r = (ViewGroup) list.getChildAt(row);
        // The row's vertical centre in list coordinates, used for both the swipe and the tap.
        float y = r.getTop() + r.getHeight() / 2f;
        // Starts 10 px inside the right edge and ends 10 px from the left, a swipe across the
        // whole list.
        drag(list, list.getWidth() - 10, 10, y);
        // Child 1 of a row is its menu container, and item indexes that container's children.
        View menu = ((ViewGroup) r.getChildAt(1)).getChildAt(item);
        // The row must be fully open, scrolled by exactly the width of its menu.
        assertEquals(r.getChildAt(1).getWidth(), r.getScrollX());
        // The menu lies past the row's visible width, and subtracting scrollX maps the item's
        // centre back into list coordinates. For example, a row at left 0 and width 1000, with an
        // item at left 150 and width 150 and a scrollX of 300, gives 0 + 1000 + 150 + 75 - 300 =
        // 925.
        float x = r.getLeft() + r.getWidth() + menu.getLeft() + menu.getWidth() / 2f - r.getScrollX();
        tap(list, x, y);
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        frames();
    }

    @Test
    public void tabsSwitchWithTheirToolbars() {
        MainActivity main = open("13800000040");
        ViewPager pager = find(main, R.id.viewPager);
        TextView title = find(main, R.id.tv_title);
        // Main opens on the device tab, which is page 1; the message tab is page 0 and the my tab
        // is page 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("设备", title.getText().toString());
        assertEquals(View.VISIBLE, find(main, R.id.iv_right).getVisibility());
        click(find(main, R.id.rb_message));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("消息", title.getText().toString());
        assertEquals(View.GONE, find(main, R.id.iv_right).getVisibility());
        click(find(main, R.id.rb_my));
        assertEquals(2, pager.getCurrentItem());
        // The my tab hides the whole toolbar, not only the right icon.
        assertEquals(View.GONE, find(main, R.id.toolbar).getVisibility());
        // no swiping: a drag to the right leaves the "my" tab in place
        assertTrue(pager.getWidth() > 0);
        drag(pager, 50, pager.getWidth() - 10, pager.getHeight() / 2f);
        assertEquals(2, pager.getCurrentItem());
        click(find(main, R.id.rb_device));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, find(main, R.id.toolbar).getVisibility());
    }

    @Test
    public void helpAndAboutUsFromMyTab() throws Exception {
        MainActivity main = open("13800000041");
        click(find(main, R.id.rb_my));
        click(find(main, R.id.ll_problem));
        // Built from the intent Main recorded, so the activity gets whatever extras Main put in
        // it.
        Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("帮助", ((TextView) find(help, R.id.tv_title)).getText().toString());
        assertTrue(((TextView) find(help, R.id.tv_content)).getText().toString().startsWith("添加取暖器"));
        click(find(help, R.id.iv_left));
        assertTrue(help.isFinishing());
        click(find(main, R.id.ll_about_us));
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("关于我们", ((TextView) find(about, R.id.tv_title)).getText().toString());
        assertTrue(((TextView) find(about, R.id.tv_content)).getText().toString().contains("Wi-Fi燃气取暖器"));
        click(find(about, R.id.iv_left));
        assertTrue(about.isFinishing());
    }

    @Test
    public void deviceListSwipeMenuRowTapAndCarousel() {
        register("13800000042");
        login("13800000042");
        // Two devices are registered, and only the first is put online; the row taps below depend
        // on that.
        cloud.registerDevice("AC0000000042", "5");
        cloud.registerDevice("AC0000000043", "5");
        cloud.setOnline("AC0000000042", true);
        // Both devices are bound before Main opens, so the first list load already has two rows.
        call(g -> DeviceManager.bindDeviceBySearch("AC0000000042", 5, "客厅", g));
        call(g -> DeviceManager.bindDeviceBySearch("AC0000000043", 5, "书房", g));
        MainActivity main = open("13800000042");
        RecyclerView list = find(main, R.id.dtRecyclerView);
        // Waits until the menu container has a width, because menuTap's position math needs the
        // menus laid out.
        await(() -> list.getChildCount() == 2 && ((ViewGroup) list.getChildAt(0)).getChildAt(1).getWidth() > 0);
        settle();

        // menu item 1 renames: the dialog shows the current name and hands the row back
        menuTap(list, 0, 1);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        assertEquals("修改设备名称", ((TextView) rename.findViewById(R.id.tv_title)).getText().toString());
        EditText name = rename.findViewById(R.id.et_name);
        assertEquals("客厅", name.getHint().toString());
        // Opening the dialog closes the row again, with scrollX back to 0.
        assertEquals(0, ((ViewGroup) list.getChildAt(0)).getScrollX());
        name.setText("卧室");
        click(rename.findViewById(R.id.tv_confirm));
        // The new name must appear both in the app's device list and in the row's text.
        await(() -> "卧室".equals(App.getDeviceList().get(0).name) && "卧室".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString()));

        // a row tap opens an online heater and refuses an offline one
        tap(list, 20, list.getChildAt(0).getTop() + 5);
        assertEquals(DeviceMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Row 1 holds the offline device.
        tap(list, 20, list.getChildAt(1).getTop() + 5);
        assertEquals("设备离线", toast());
        // getNextStartedActivity removes the intent it returns, so null here shows that the
        // offline tap started nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // menu item 0 deletes after the question
        menuTap(list, 1, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        click(((android.app.AlertDialog) ask).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        await(() -> list.getAdapter().getItemCount() == 1);
        // The devices are read back from the cloud, so the delete is checked on the server and not
        // only in the adapter.
        UserDevicesResult left = this.<UserDevicesResult>call(DeviceManager::getBindDevices).value;
        assertEquals("AC0000000042", left.getData().get(0).getMac());
        assertEquals(1, left.getData().size());

        // the carousel shows the cloud's pictures and turns every 5 s, back and forth
        ViewPager carousel = (ViewPager) fragment(main, DeviceFragment.class).getView().findViewById(R.id.viewPager);
        // Waits for the cloud's three pictures and for the first image to load before counting
        // turns.
        await(() -> carousel.getAdapter().getCount() == 3 && ((ImageView) carousel.getChildAt(0)).getDrawable() != null);
        List<Integer> seen = new ArrayList<>(Collections.singletonList(0));
        // Records each new current item in order and skips repeats of the last one seen.
        await(() -> {
            if (!seen.get(seen.size() - 1).equals(carousel.getCurrentItem())) seen.add(carousel.getCurrentItem());
            return seen.size() == 4;
        });
        // Goes 0, 1, 2 and then back to 1: at the last page the carousel reverses direction
        // instead of wrapping to 0.
        assertEquals("[0, 1, 2, 1]", seen.toString());
    }

    @Test
    public void carouselTurnsAgainAfterTheDeviceTabIsShownAgain() throws Exception {
        MainActivity main = open("13800000043");
        ViewPager carousel = (ViewPager) fragment(main, DeviceFragment.class).getView().findViewById(R.id.viewPager);
        await(() -> carousel.getAdapter().getCount() == 3);
        // a heater's screen in front for longer than a step, then back
        controller.pause().stop();
        endCarousel();
        // After restart and resume, the carousel must step again, from 0 to 1.
        controller.restart().resume();
        await(() -> carousel.getCurrentItem() == 1);
        // and after a press held longer than a step
        touch(carousel, MotionEvent.ACTION_DOWN, 10, 10);
        endCarousel();
        touch(carousel, MotionEvent.ACTION_UP, 10, 10);
        await(() -> carousel.getCurrentItem() == 2);
    }

    @Test
    public void messageSwipeDelete() {
        register("13800000044");
        login("13800000044");
        cloud.registerDevice("AC0000000044", "5");
        call(g -> DeviceManager.bindDeviceBySearch("AC0000000044", 5, "客厅", g));
        // Sharing takes the bound record's id, not the MAC.
        String dataId = this.<UserDevicesResult>call(DeviceManager::getBindDevices).value.getData().get(0).getId();
        register("13800000045");
        // Sharing with the second user creates the message that user sees on the message tab.
        this.<BaseBean>call(g -> Request.deviceShare(dataId, "13800000045", g));
        MainActivity main = open("13800000045");
        click(find(main, R.id.rb_message));
        RecyclerView list = (RecyclerView) fragment(main, MessageFragment.class).getView().findViewById(R.id.dtRecyclerView);
        await(() -> list.getChildCount() == 1 && ((ViewGroup) list.getChildAt(0)).getChildAt(1).getWidth() > 0);
        settle();
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_msg)).getText().toString().contains("客厅"));
        // a touch elsewhere closes an open row
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The swipe opens the row, and the tap near the bottom of the list, outside the row, must
        // close it.
        drag(list, list.getWidth() - 10, 10, row.getTop() + row.getHeight() / 2f);
        assertTrue(row.getScrollX() > 0);
        tap(list, 10, list.getHeight() - 5);
        assertEquals(0, row.getScrollX());

        menuTap(list, 0, 0);
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        await(() -> list.getAdapter().getItemCount() == 0);
        // After the delete, the cloud's message list comes back empty.
        assertTrue(this.<MsgBean>call(g -> Request.getMsgList("2740", "1", g)).value.data.isEmpty());
    }
}
