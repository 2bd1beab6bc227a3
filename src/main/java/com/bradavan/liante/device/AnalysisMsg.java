package com.bradavan.liante.device;

import com.bradavan.liante.bean.DeviceStatus;

import java.util.ArrayList;

/**
 * Decodes a full 15-byte status frame, given as two-digit hex strings. Bytes: 0 power (01 on),
 * 1 mode (02 sleep, 01 normal), 2 backlight (01 on), 3 lock (01 locked), 4 current temperature
 * (signed, degrees), 5 set temperature, 6 set timer (hours), 7 time left (hours), 8 gas (00 safe,
 * 01 alarm), 9 air quality (00 优, 01 良, 02 差), 10-14 reserved (00).
 */
public class AnalysisMsg {

    private static final String[] AIR = {"优", "良", "差"};
    private final ArrayList<String> status;

    public AnalysisMsg(ArrayList<String> status) {
        this.status = status;
    }

    private int at(int i) {
        // Each entry must be a hex string, or parseInt throws NumberFormatException. A list
        // shorter than 10 entries throws when a missing index is read.
        return Integer.parseInt(status.get(i), 16);
    }

    public DeviceStatus getDeviceStatus() {
        DeviceStatus s = new DeviceStatus();
        s.swicth = at(0) == 1;
        s.isSleepMode = at(1) == 2;
        s.isBackLightMode = at(2) == 1;
        s.isLock = at(3) == 1;
        // The byte cast makes the reading signed: "f6" is 246 and reads as -10.
        s.currentDegree = (byte) at(4);
        s.setDegree = at(5);
        s.setTime = at(6);
        s.timeLeft = at(7);
        s.naturalGas = at(8) == 1 ? "报警" : "安全";
        // Values above 02 show the last label instead of running past the array.
        s.air = AIR[Math.min(at(9), AIR.length - 1)];
        return s;
    }
}
