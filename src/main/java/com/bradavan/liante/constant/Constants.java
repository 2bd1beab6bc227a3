package com.bradavan.liante.constant;

/**
 * Plain static state, so every value here resets when the process restarts.
 */
public class Constants {

    /**
     * Time in seconds of the last successful SMS code request; 0 means none yet.
     */
    public static long getCodeTime;

    /**
     * Keeps DeviceMainActivity's polling loop running while true. Read from the pool thread.
     */
    public static volatile boolean isRe;
}
