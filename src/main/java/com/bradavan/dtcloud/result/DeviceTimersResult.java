package com.bradavan.dtcloud.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A device's timers: on and off times with their switches, the week days, and the timer's own
 * switch ("switch").
 */
public class DeviceTimersResult extends BaseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String type;
        private String mac;
        private String on_time;
        private String on_switch;
        private String off_time;
        private String off_switch;
        private String weeks;
        @SerializedName("switch")
        private String switchX;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getMac() {
            return mac;
        }

        public String getOn_time() {
            return on_time;
        }

        public String getOn_switch() {
            return on_switch;
        }

        public String getOff_time() {
            return off_time;
        }

        public String getOff_switch() {
            return off_switch;
        }

        public String getWeeks() {
            return weeks;
        }

        public String getSwitchX() {
            return switchX;
        }
    }
}
