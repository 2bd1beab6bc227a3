/*
 * Login reply with a token, uid and time; data starts as an empty DataBean, not null.
 */
package com.bradavan.liante.bean;

public class LoginBean {


    public int errcode ;
    public String errmsg;
    public DataBean data = new DataBean();

    public static class DataBean {
        public long time;
        public String token;
        public String uid;
    }
}
