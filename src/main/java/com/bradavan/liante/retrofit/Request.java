/*
 * Sends each cloud call as a POST to a path under Defaults.cloudUrl, with fields built from the
 * current uid and token plus the method's own pairs. post merges those pairs through fields. send
 * enqueues the Retrofit call and turns the JSON reply into one of the listener's three outcomes.
 * The client is cached, rebuilt whenever the base URL changes, and delivers answers on the main
 * thread.
 */
package com.bradavan.liante.retrofit;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.bean.DeviceMemberBean;
import com.bradavan.liante.bean.ImgBean;
import com.bradavan.liante.bean.LoginBean;
import com.bradavan.liante.bean.MsgBean;
import com.bradavan.liante.bean.RegisterBean;
import com.bradavan.liante.bean.UserInfoBean;
import com.bradavan.liante.listener.OnRequestListener;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.utils.Sp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The app's own cloud requests: form POSTs to Defaults.cloudUrl carrying the current user's uid and
 * token. Answers reach the listener on the main thread: errcode 0 as successful, any other as
 * failure(errmsg, errcode), a transport error as exception.
 */
public class Request {

    /**
     * post sends url-encoded form fields, while upload sends a raw body with the fields in the
     * query string. encoded = true keeps the slash in paths such as "user/login" from being
     * escaped.
     */
    interface Api {
        @FormUrlEncoded
        @POST("{path}")
        Call<JsonObject> post(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> fields);

        @POST("{path}")
        Call<JsonObject> upload(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> query, @Body RequestBody body);
    }

    private static final Gson GSON = new Gson();
    private static Api api;
    private static String apiUrl;

    /**
     * Compares against the URL the cached client was built for, so a change to Defaults.cloudUrl
     * takes effect on the next call. The first call always builds, because apiUrl starts null.
     * Defaults.cloudUrl must be non-null and, for Retrofit, end in '/'.
     */
    private static synchronized Api api() {
        if (!Defaults.cloudUrl.equals(apiUrl)) {
            apiUrl = Defaults.cloudUrl;
            // Routing callbacks through Init::post puts onResponse and onFailure on the main
            // thread, so Init.init must have run first.
            api = new Retrofit.Builder().baseUrl(apiUrl).addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(Init::post).build().create(Api.class);
        }
        return api;
    }

    /**
     * Takes pairs as alternating key, value, after uid and token; a null value leaves its key out.
     * For example, fields("page", null) gives just uid and token, or only uid if there is no
     * token. A later key overwrites an earlier one. pairs must come in an even count.
     */
    private static Map<String, String> fields(String... pairs) {
        Map<String, String> map = new HashMap<>();
        String[] user = {"uid", UserManager.getUid(), "token", UserManager.getToken()};
        for (String[] kv : new String[][]{user, pairs}) {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] != null) {
                    map.put(kv[i], kv[i + 1]);
                }
            }
        }
        return map;
    }

    private static <T> void post(String path, Class<T> type, OnRequestListener<T, Throwable> listener, String... pairs) {
        send(api().post(path, fields(pairs)), type, listener);
    }

    private static <T> void send(Call<JsonObject> call, final Class<T> type, final OnRequestListener<T, Throwable> listener) {
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // For non-2xx replies Retrofit gives a null body. Calls made with a null listener
                // drop the reply here.
                JsonObject body = response.body();
                if (listener == null) {
                    return;
                }
                // A reply without errcode, including any HTTP error, becomes an exception carrying
                // the status; a 500 gives IOException("HTTP 500").
                if (body == null || !body.has("errcode")) {
                    listener.exception(new IOException("HTTP " + response.code()));
                } else if (body.get("errcode").getAsInt() == 0) {
                    // Gson converts the whole top-level object, errcode and errmsg included, to
                    // the caller's bean type.
                    listener.successful(GSON.fromJson(body, type));
                } else {
                    listener.failure(body.get("errmsg").getAsString(), body.get("errcode").getAsInt());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failures and Retrofit conversion errors arrive here.
                if (listener != null) {
                    listener.exception(t);
                }
            }
        });
    }

    public static void login(String phone, String password, OnRequestListener<LoginBean, Throwable> listener) {
        post("user/login", LoginBean.class, listener, "phone", phone, "password", password);
    }

    /** type "1" for registering, "2" for resetting the password. */
    public static void getCode(String phone, String type, OnRequestListener<BaseBean, Throwable> listener) {
        post("user/code", BaseBean.class, listener, "phone", phone, "type", type);
    }

    public static void register(String phone, String code, String password, OnRequestListener<RegisterBean, Throwable> listener) {
        post("user/register", RegisterBean.class, listener, "phone", phone, "code", code, "password", password);
    }

    public static void resetPassword(String phone, String code, String password, OnRequestListener<BaseBean, Throwable> listener) {
        post("user/password", BaseBean.class, listener, "phone", phone, "code", code, "password", password);
    }

    /** Sends the settings' push switch. */
    public static void setPush() {
        // Sent with no listener, so the outcome is never reported. The switch is read from Sp at
        // call time, "1" for on and "0" for off.
        post("user/push", BaseBean.class, null, "push", Sp.getSpInstance().getBoolean("push") ? "1" : "0");
    }

    public static void uploadToken(String registrationId) {
        post("user/pushToken", BaseBean.class, null, "registration_id", registrationId);
    }

    public static void getUserInfo(OnRequestListener<UserInfoBean, Throwable> listener) {
        post("user/info", UserInfoBean.class, listener);
    }

    public static void setUserInfo(Map<String, String> info, OnRequestListener<BaseBean, Throwable> listener) {
        // info is added after uid and token, so its keys win on a clash.
        Map<String, String> map = fields();
        map.putAll(info);
        send(api().post("user/setInfo", map), BaseBean.class, listener);
    }

    public static void upLoadHead(String headPath, OnRequestListener<BaseBean, Throwable> listener) {
        // The file at headPath becomes the raw body, which is why upload puts uid and token in the
        // query string.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), new File(headPath));
        send(api().upload("user/head", fields(), body), BaseBean.class, listener);
    }

    public static void feedBack(String content, OnRequestListener<BaseBean, Throwable> listener) {
        post("user/feedback", BaseBean.class, listener, "content", content);
    }

    public static void getDeviceMember(String deviceId, OnRequestListener<DeviceMemberBean, Throwable> listener) {
        post("device/users", DeviceMemberBean.class, listener, "device_id", deviceId);
    }

    public static void deviceShare(String dataId, String phone, OnRequestListener<BaseBean, Throwable> listener) {
        // The share target's number goes in the "mobile" field, not "phone".
        post("device/share", BaseBean.class, listener, "id", dataId, "mobile", phone);
    }

    public static void deleteUser(String deviceId, String uid, OnRequestListener<BaseBean, Throwable> listener) {
        post("device/deleteUser", BaseBean.class, listener, "device_id", deviceId, "del_uid", uid);
    }

    public static void deleteDevice(String dataId, OnRequestListener<BaseBean, Throwable> listener) {
        post("device/unbind", BaseBean.class, listener, "id", dataId);
    }

    public static void getImg(OnRequestListener<ImgBean, Throwable> listener) {
        post("img/list", ImgBean.class, listener);
    }

    /** id is the message box the list is read from; page counts from 1. */
    public static void getMsgList(String id, String page, OnRequestListener<MsgBean, Throwable> listener) {
        post("msg/list", MsgBean.class, listener, "id", id, "page", page);
    }

    public static void removerMsg(String msgId, OnRequestListener<BaseBean, Throwable> listener) {
        post("msg/remove", BaseBean.class, listener, "msg_id", msgId);
    }
}
