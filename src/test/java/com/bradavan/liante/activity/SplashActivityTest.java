/*
 * Checks which screen the splash opens once it finishes, using a bare Robolectric runner without
 * the test cloud. With no stored user it opens Login. A User row saved to the database with type
 * 1, followed by rerunning App's onCreate, leads to Main. The same user saved with type 2 leads
 * back to Login.
 */
package com.bradavan.liante.activity;

import android.app.Activity;

import com.bradavan.liante.App;
import com.bradavan.liante.db.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash opens Login with no stored user, Main with a stored logged-in one. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String openedBySplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by two seconds, enough for the splash to finish and start the
        // next screen.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void noStoredUserOpensLogin() {
        assertEquals(LoginActivity.class.getName(), openedBySplash());
    }

    @Test
    public void storedUserOpensMainAndLoggedOutOneLogin() {
        User user = new User();
        user.uid = "1001";
        user.token = "t1";
        user.type = 1;
        user.save();
        // App's onCreate is run again after each save, before the splash is opened.
        App.getInstance().onCreate();
        assertEquals(MainActivity.class.getName(), openedBySplash());

        // With type changed to 2, the same stored user no longer opens Main.
        user.type = 2;
        user.save();
        App.getInstance().onCreate();
        assertEquals(LoginActivity.class.getName(), openedBySplash());
    }
}
