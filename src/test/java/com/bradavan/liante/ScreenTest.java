package com.bradavan.liante;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bradavan.liante.db.User;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screens' tests: opens real activities and, after each test, closes them, stops
 * DeviceFragment's carousel thread, logs the user out and runs what the main looper still holds
 * (ButterKnife re-arms its clicks there).
 */
public abstract class ScreenTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the screen a tap started. */
    @SuppressWarnings("unchecked")
    protected Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void login() {
        User user = new User();
        user.uid = "1001";
        user.token = "t1";
        user.type = 1;
        App.getInstance().setCurrentUser(user);
    }

    @After
    public void closeScreens() throws InterruptedException {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("PageChangeThread")) thread.join(2000);
        }
        idle(1000);
        App.getInstance().setCurrentUser(null);
    }
}
