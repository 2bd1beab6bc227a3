/*
 * Reply listing a device's members along with the admin's uid. Each entry carries a uid, names, an
 * image and ctime, all as strings.
 */
package com.bradavan.liante.bean;

import java.util.List;

public class DeviceMemberBean {

    public int errcode;
    public String errmsg;
    public String domain;
    public String admin_uid;
    public List<DataBean> data;

    public static class DataBean {

        public String uid;
        public String nickname;
        public String username;
        public String image;
        public String ctime;
    }
}
