package com.bradavan.dtcloud.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's bound devices.
 */
public class UserDevicesResult extends BaseResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String device_id;
        private String type;
        private String name;
        private String image;
        /** "switch" is a Java keyword. */
        @SerializedName("switch")
        private String switchX;
        private String mac;
        private String status;

        public String getId() {
            return id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getSwitchX() {
            return switchX;
        }

        public String getMac() {
            return mac;
        }

        public String getStatus() {
            return status;
        }
    }
}
