package com.bradavan.liante.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bradavan.liante.R;
import com.bradavan.liante.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7 (three tabs, their toolbars, no swiping between them) and job 18 (help, about us). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenTest {

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void tabsSwitchWithTheirToolbars() {
        MainActivity main = openMain();
        ViewPager pager = find(main, R.id.viewPager);
        TextView title = find(main, R.id.tv_title);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("设备", title.getText().toString());
        assertEquals(View.VISIBLE, find(main, R.id.iv_right).getVisibility());

        find(main, R.id.rb_message).performClick();
        idle(100);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("消息", title.getText().toString());
        assertEquals(View.GONE, find(main, R.id.iv_right).getVisibility());

        find(main, R.id.rb_my).performClick();
        idle(100);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, find(main, R.id.toolbar).getVisibility());

        // no swiping: a drag to the right leaves the "my" tab in place
        assertTrue(pager.getWidth() > 0);
        drag(pager, 50, pager.getWidth() - 10);
        idle(100);
        assertEquals(2, pager.getCurrentItem());

        find(main, R.id.rb_device).performClick();
        idle(100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, find(main, R.id.toolbar).getVisibility());
    }

    @Test
    public void helpAndAboutUsFromMyTab() throws Exception {
        MainActivity main = openMain();
        find(main, R.id.rb_my).performClick();
        idle(100);
        find(main, R.id.ll_problem).performClick();
        Activity help = next(main);
        assertTrue(help instanceof HelpActivity);
        assertEquals("帮助", ((TextView) find(help, R.id.tv_title)).getText().toString());
        assertTrue(((TextView) find(help, R.id.tv_content)).getText().toString().startsWith("添加取暖器"));
        find(help, R.id.iv_left).performClick();
        assertTrue(help.isFinishing());

        find(main, R.id.ll_about_us).performClick();
        Activity about = next(main);
        assertTrue(about instanceof AboutUsActivity);
        assertEquals("关于我们", ((TextView) find(about, R.id.tv_title)).getText().toString());
        assertTrue(((TextView) find(about, R.id.tv_content)).getText().toString().contains("Wi-Fi燃气取暖器"));
        find(about, R.id.iv_left).performClick();
        assertTrue(about.isFinishing());
    }
}
