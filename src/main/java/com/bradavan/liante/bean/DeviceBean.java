/*
 * Device list reply with an error code, message, domain and device entries. Both classes are
 * Serializable so they can travel through Java serialization.
 */
package com.bradavan.liante.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceBean implements Serializable{

    public int errcode;
    public String errmsg;
    public String domain;
    public ArrayList<DataBean> data;

    public static class DataBean implements Serializable {

        public String id;
        public String device_id;
        public String type;
        public String name;
        public String image;
        /**
         * Maps the JSON key switch, a Java keyword, onto switchX.
         */
        @SerializedName("switch")
        public String switchX;
        public String mac;
        public String status;
    }
}
