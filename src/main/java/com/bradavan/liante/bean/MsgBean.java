/*
 * Message list reply. Each entry's ctime is a long count of seconds, which MessageAdapter
 * multiplies by 1000.
 */
package com.bradavan.liante.bean;

import java.util.List;

public class MsgBean {

    public int errcode;
    public String errmsg;
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String title;
        public String content;
        public long ctime;
    }
}
