package com.bradavan.liante.retrofit;

import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.bean.DeviceMemberBean;
import com.bradavan.liante.bean.ImgBean;
import com.bradavan.liante.bean.MsgBean;
import com.bradavan.liante.bean.UserInfoBean;
import com.bradavan.liante.listener.OnRequestListener;

import java.util.Map;

/**
 * The app's own cloud requests.
 */
public class Request {

    public static void setPush() {
        // pending [cloud]
    }

    public static void uploadToken(String registrationId) {
        // pending [cloud]
    }

    public static void getUserInfo(OnRequestListener<UserInfoBean, Throwable> listener) {
        // pending [cloud]
    }

    public static void setUserInfo(Map<String, String> info, OnRequestListener<BaseBean, Throwable> listener) {
        // pending [cloud]
    }

    public static void upLoadHead(String headPath, OnRequestListener<BaseBean, Throwable> listener) {
        // pending [cloud]
    }

    public static void feedBack(String content, OnRequestListener<BaseBean, Throwable> listener) {
        // pending [cloud]
    }

    public static void getDeviceMember(String deviceId, OnRequestListener<DeviceMemberBean, Throwable> listener) {
        // pending [cloud]
    }

    public static void deviceShare(String dataId, String phone, OnRequestListener<BaseBean, Throwable> listener) {
        // pending [cloud]
    }

    public static void deleteUser(String deviceId, String uid, OnRequestListener<BaseBean, Throwable> listener) {
        // pending [cloud]
    }

    public static void deleteDevice(String dataId, OnRequestListener<BaseBean, Throwable> listener) {
        // pending [cloud]
    }

    public static void getImg(OnRequestListener<ImgBean, Throwable> listener) {
        // pending [cloud]
    }

    public static void getMsgList(String id, String page, OnRequestListener<MsgBean, Throwable> listener) {
        // pending [cloud]
    }

    public static void removerMsg(String msgId, OnRequestListener<BaseBean, Throwable> listener) {
        // pending [cloud]
    }
}
