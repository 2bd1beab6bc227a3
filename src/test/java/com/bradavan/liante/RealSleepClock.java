package com.bradavan.liante;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;

/**
 * Robolectric's clock, except that SystemClock.sleep off the main thread really sleeps, as on a
 * device: DeviceFragment's carousel thread then posts every 5 s instead of flooding the main looper.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the sleep advances the paused clock, so delayed looper tasks come
            // due.
            advanceBy(Duration.ofMillis(millis));
            return;
        }
        try {
            // Off the main thread it really sleeps; an interrupt ends the sleep and sets the flag
            // again for the thread to see.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
