/*
 * Registration reply with a uid, token and time. Unlike LoginBean, time is an int and data starts
 * null.
 */
package com.bradavan.liante.bean;

public class RegisterBean {

    public int errcode;
    public String errmsg;
    public DataBean data;

    public static class DataBean {

        public String uid;
        public int time;
        public String token;
    }
}
