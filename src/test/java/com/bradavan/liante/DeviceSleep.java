package com.bradavan.liante;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Test shadow for screens that start DeviceFragment's carousel thread: SystemClock.sleep on a
 * background thread lasts until the test's clock has moved on that far, as on a device
 * (Robolectric's own returns at once, so the thread would spin and flood the main looper).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        // On the main looper Robolectric's paused-clock sleep is kept.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        // Off the main looper the wait ends when the test's clock has moved on by millis. The
        // thread polls every 1 ms, and an interrupt ends the wait early.
        long until = uptimeMillis() + millis;
        while (uptimeMillis() < until) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
