package com.bradavan.dtcloud.util;

/**
 * Collects the steps of one piece of work and logs them together, once, on flush.
 */
public class LogTrack {

    private final String name;
    private final StringBuilder text = new StringBuilder();

    public LogTrack(String name) {
        this.name = name;
    }

    public synchronized void append(String step) {
        if (text.length() > 0) {
            text.append("; ");
        }
        text.append(step);
    }

    public synchronized void flush() {
        Logger.log(name, text.toString());
        text.setLength(0);
    }
}
