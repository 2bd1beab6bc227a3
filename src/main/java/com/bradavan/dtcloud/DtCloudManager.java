package com.bradavan.dtcloud;

import android.content.Context;

import com.bradavan.dtcloud.b.DeviceNoticeManager;
import com.bradavan.dtcloud.b.DeviceStateManager;
import com.bradavan.dtcloud.util.StringUtils2;

/**
 * Entry point of the SDK: init is called once from the app's Application.onCreate, and every
 * DeviceManager call checks it ran.
 */
public class DtCloudManager {

    /**
     * Application context only, so the SDK never holds an Activity. It stays null until init, and
     * checkInit tests exactly that.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // Registers the network observer and starts LAN discovery and the broadcast server.
        DeviceNoticeManager.init(appContext);
        // Creating the state manager starts its check thread, which expires LAN presence and
        // restarts the local services.
        DeviceStateManager.getInstance();
    }

    /**
     * Throws instead of returning false, so a caller that skipped init fails at its first SDK
     * call.
     */
    public static void checkInit() {
        if (appContext == null) {
            throw new IllegalStateException("DtCloudManager.init has not been called");
        }
    }

    /**
     * Precondition: init has run, since appContext is read directly.
     */
    public static void checkPackageValid() {
        if (StringUtils2.isEmpty(appContext.getPackageName())) {
            throw new IllegalStateException("no package name");
        }
    }

    public static void checkNullCallBack(Object cb) {
        if (cb == null) {
            throw new IllegalArgumentException("callback can not be null");
        }
    }

    /**
     * null before init.
     */
    public static Context getApplicationContex() {
        return appContext;
    }
}
