package com.bradavan.liante.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

/**
 * Application context, main-thread posting, toasts, logs and vibration.
 */
public class Init {

    public static Context context;
    private static Handler handler;

    /**
     * Must run before post, showToast, vibrate or DbHelper are used; they depend on the fields set
     * here.
     */
    public static void init(Context ctx) {
        // The application context is kept so this static field never holds an activity.
        context = ctx.getApplicationContext();
        // Bound to the main looper, so post and postDelayed work from any thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Shows at once on the main thread, otherwise posts the toast to it.
     */
    public static void showToast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * A String tag is used as it is; any other object is named by its class.
     */
    public static void showLog(Object tag, String msg) {
        // A null tag is logged under the text "null".
        String name = tag instanceof String || tag == null ? String.valueOf(tag) : tag.getClass().getName();
        Log.d(name, String.valueOf(msg));
    }

    public static void vibrate() {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }
}
