/*
 * Serializable snapshot of a device's state: on, sleep, backlight and lock flags, gas and air
 * readings, and current and set degrees and times.
 */
package com.bradavan.liante.bean;

import java.io.Serializable;

public class DeviceStatus implements Serializable {
    //状态公共属性START
    public boolean swicth;
    public boolean isSleepMode;
    public boolean isBackLightMode;
    public boolean isLock;
    public String naturalGas = "";//燃气量
    public String air = "";//空气质量
    public int currentDegree;
    public int setDegree;
    public int timeLeft;
    public int setTime;
    //状态公共属性END

}
