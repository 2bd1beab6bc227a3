package com.bradavan.dtcloud.push;

public interface DTIOperateCallback<T> {

    void onSuccess(T detail, int handleId);

    void onFail(Object detail, int errorType, String msg);
}
