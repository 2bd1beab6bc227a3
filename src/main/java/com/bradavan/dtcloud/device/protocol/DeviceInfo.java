/*
 * Mutable holder for what a device reports about itself; the dispatcher and filters read its MAC
 * and module IP to mark the device online.
 */
package com.bradavan.dtcloud.device.protocol;

import com.bradavan.dtcloud.util.StringUtils2;

public class DeviceInfo {

    private int state = 0;
    private String command;
    private String moduleIp;
    private String mac;
    private String deviceType;
    private int firmwareResult = 0;

    public String getDeviceType() {
        return deviceType;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDeviceType(String deviceType) {
        // Only the exact string plug1 is rewritten to 1; null, empty and any other value are
        // stored unchanged.
        if (!StringUtils2.isEmpty(deviceType) && deviceType.equals("plug1")) {
            deviceType = "1";
        }
        this.deviceType = deviceType;
    }

    public String getModuleIp() {
        return moduleIp;
    }

    public void setFirmwareResult(int firmwareResult) {
        this.firmwareResult = firmwareResult;
    }

    public void setModuleIp(String moduleIp) {
        this.moduleIp = moduleIp;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setCommand(String cmdUser) {
        this.command = cmdUser;
    }
}
