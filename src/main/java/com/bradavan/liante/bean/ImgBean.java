/*
 * Reply carrying a list of image strings plus an error code, message and domain.
 */
package com.bradavan.liante.bean;

import java.util.List;

public class ImgBean {

    public int errcode;
    public String errmsg;
    public String domain;
    public List<String> data;
}
