package com.bradavan.dtcloud.result;

/**
 * Fields every cloud answer has; errcode 0 is success.
 */
public class BaseResult {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
