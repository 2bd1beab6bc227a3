/*
 * Reply with only an error code and message, for requests that return no data.
 */
package com.bradavan.liante.bean;

public class BaseBean {

    public int errcode;
    public String errmsg;
}
