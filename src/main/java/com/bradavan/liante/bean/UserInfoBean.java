/*
 * Profile reply in which every field, including weight, height and birth, is a String, so numeric
 * use needs parsing.
 */
package com.bradavan.liante.bean;

public class UserInfoBean {

    public int errcode;
    public String errmsg;
    public DataBean data;

    public static class DataBean {

        public String uid;
        public String realname;
        public String nickname;
        public String sex;
        public String city;
        public String province;
        public String image;
        public String birth;
        public String idcard;
        public String weight;
        public String height;
    }
}
