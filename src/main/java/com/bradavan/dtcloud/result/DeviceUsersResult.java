package com.bradavan.dtcloud.result;

import java.util.List;

/**
 * The users a device is shared with; admin_uid is the device's admin.
 */
public class DeviceUsersResult extends BaseResult {

    private String admin_uid;
    private List<DataBean> data;

    public String getAdmin_uid() {
        return admin_uid;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String uid;
        private String nickname;
        private String username;
        private String image;
        private String ctime;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUsername() {
            return username;
        }

        public String getImage() {
            return image;
        }

        public String getCtime() {
            return ctime;
        }
    }
}
