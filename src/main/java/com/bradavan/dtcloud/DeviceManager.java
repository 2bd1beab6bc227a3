/*
 * Exposes device operations as static calls that run HTTP requests to the cloud, Wi-Fi
 * provisioning, LAN and AP discovery, and command sending, with every result reported through
 * caller callbacks. Bind requests parse the JSON reply into a DTConnectedDevice and then send a
 * subscribe Intent to DTService. Discovery and provisioning share the static WifiModule and
 * DeviceSearcher fields, so a new start replaces the previous session. Commands read
 * DeviceStateManager to pick a route: a direct packet to the device IP when it is near-online,
 * otherwise a publish Intent to DTService. Many public methods first call DtCloudManager's init
 * and package checks.
 */
package com.bradavan.dtcloud;

import android.content.Context;
import android.content.Intent;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.b.DeviceNoticeManager;
import com.bradavan.dtcloud.b.DeviceState;
import com.bradavan.dtcloud.b.DeviceStateManager;
import com.bradavan.dtcloud.device.command.CommandBuilder;
import com.bradavan.dtcloud.device.command.FirmwareUpgradeRequest;
import com.bradavan.dtcloud.device.command.Packet;
import com.bradavan.dtcloud.device.command.PacketSender;
import com.bradavan.dtcloud.device.link.LinkCallback;
import com.bradavan.dtcloud.device.link.WifiModule;
import com.bradavan.dtcloud.device.link.hf.HfWifiModule;
import com.bradavan.dtcloud.device.link.lx.LxWifiModule;
import com.bradavan.dtcloud.device.link.mwr.MwrWifiModule;
import com.bradavan.dtcloud.device.link.qk.QkWifiModule;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.DeviceMessageDispatcher;
import com.bradavan.dtcloud.device.search.DeviceSearcher;
import com.bradavan.dtcloud.device.search.SearchCallback;
import com.bradavan.dtcloud.net.request.BindDeviceRequest;
import com.bradavan.dtcloud.net.request.BindGprsDeviceRequest;
import com.bradavan.dtcloud.net.request.DeleteDeviceUsersRequest;
import com.bradavan.dtcloud.net.request.DeleteTimerRequest;
import com.bradavan.dtcloud.net.request.GetBindDevicesRequest;
import com.bradavan.dtcloud.net.request.GetDeviceTimersRequest;
import com.bradavan.dtcloud.net.request.GetDeviceUsersRequest;
import com.bradavan.dtcloud.net.request.RenameDeviceRequest;
import com.bradavan.dtcloud.net.request.SaveTimerRequest;
import com.bradavan.dtcloud.net.request.SetTimerSwitchRequest;
import com.bradavan.dtcloud.net.request.ShareDeviceRequest;
import com.bradavan.dtcloud.net.request.UnbindDeviceRequest;
import com.bradavan.dtcloud.push.DTAccountDeleteResult;
import com.bradavan.dtcloud.push.DTAccountListResult;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.push.DTService;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.DeviceTimersResult;
import com.bradavan.dtcloud.result.DeviceUsersResult;
import com.bradavan.dtcloud.result.SaveTimerResult;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.HexUtils;
import com.bradavan.dtcloud.util.MessageBuilder;
import com.bradavan.dtcloud.util.StringUtils2;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * All members are static, so the two fields below are shared by every caller in the process and
 * are replaced on each new search or provisioning start.
 */
public class DeviceManager {
    /**
     * These four constants are the only values getWifiModular maps to a module; any other value
     * yields null.
     */
    public static final int WIFI_QK = 1;
    public static final int WIFI_HF = 2;
    public static final int WIFI_LX = 3;

    public static final int WIFI_MWR = 4;

    /**
     * 当前使用的WiFi模块配网对象
     */
    private static WifiModule mLinkManipulator;
    /**
     * 设备查找广播接收
     */
    private static DeviceSearcher mDeviceSearchBroadcast;

    /**
     * 通过扫描绑定设备
     *
     * @param deviceMac  设备MAC
     * @param deviveType 设备类型
     * @param deviveName 设备名称
     * @param callback   回调
     */
    public static void bindDeviceBySearch(final String deviceMac, final int deviveType, String deviveName,
                                          final DTIDeviceConnectCallback callback) {
        // These methods do not call checkNullCallBack or checkLogin, so a null callback is
        // allowed, and most uses of it below are guarded.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        // The device type is sent as its decimal string. The final argument is "2" here and "1" in
        // bindDeviceByMatchingNetwork; nothing else in the request differs.
        BindDeviceRequest post = new BindDeviceRequest(UserManager.getUid(), UserManager.getToken(), deviveType + "",
                deviceMac, deviveName, "2");
        // A Volley transport failure is reported as code 30101 with the error's text, without the
        // message mapping that handleErrorBase applies.
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(30101, error.toString());
                }
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response is reported as 404 with a fixed message.
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        int errcode = response.getInt("errcode");
                        String msg = response.getString("errmsg");
                        // Both errcode 0 and 400010 take the success branch. For example, errcode
                        // 400010 with a data object still builds the device and subscribes it,
                        // while any other non-zero code is forwarded with the server's errmsg.
                        if (errcode != 0 && errcode != 400010) {
                            if (callback != null) {
                                callback.onFail(errcode, msg);
                            }
                        } else {
                            // The data object must contain both "device_id" and "id". If either is
                            // missing, a JSONException is caught below and reported as 404
                            // together with the raw response text.
                            JSONObject dataInfo = response.getJSONObject("data");
                            String deviceId = dataInfo.getString("device_id");
                            String dataId = dataInfo.getString("id");
                            DTConnectedDevice connectedDevice = new DTConnectedDevice();
                            connectedDevice.setMac(deviceMac);
                            connectedDevice.setDataId(dataId);
                            connectedDevice.setDeviceId(deviceId);
                            connectedDevice.setType(deviveType + "");
                            // The subscribe Intent is sent before onSuccess, so the subscription
                            // is already requested by the time the caller sees the device.
                            subscribeDevice(deviceMac);

                            if (callback != null) {
                                callback.onSuccess(connectedDevice);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + e.toString());
                        }
                    }
                }
            }
        });
        post.execute();
    }

    /**
     * 通过扫描绑定设备
     *
     * @param deviceImei  设备IMEI号
     * @param deviceType 设备类型
     * @param deviceName 设备名称
     * @param callback   回调
     */
    public static void bindGprsDevBySearch(final String deviceImei, final int deviceType, String deviceName,
                                           final DTIDeviceConnectCallback callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        // Same flow as bindDeviceBySearch, but with the GPRS request, which takes no "1"/"2"
        // argument.
        BindGprsDeviceRequest post = new BindGprsDeviceRequest(UserManager.getUid(), UserManager.getToken(), deviceType + "",
                deviceImei, deviceName);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(30101, error.toString());
                }
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        int errcode = response.getInt("errcode");
                        String msg = response.getString("errmsg");
                        if (errcode != 0 && errcode != 400010) {
                            if (callback != null) {
                                callback.onFail(errcode, msg);
                            }
                        } else {
                            JSONObject dataInfo = response.getJSONObject("data");
                            String deviceId = dataInfo.getString("device_id");
                            String dataId = dataInfo.getString("id");
                            DTConnectedDevice connectedDevice = new DTConnectedDevice();
                            // The IMEI is stored in the mac field and used as the subscription
                            // key, so later per-mac lookups for this device use the IMEI.
                            connectedDevice.setMac(deviceImei);
                            connectedDevice.setDataId(dataId);
                            connectedDevice.setDeviceId(deviceId);
                            connectedDevice.setType(deviceType + "");
                            subscribeDevice(deviceImei);

                            if (callback != null) {
                                callback.onSuccess(connectedDevice);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + e.toString());
                        }
                    }
                }
            }
        });
        post.execute();
    }

    /**
     * Called only from the provisioning callback. The MAC, module IP and device type come from
     * what the device reported, not from the caller's arguments. The callback may be null when the
     * near result was already delivered.
     */
    private static void bindDeviceByMatchingNetwork(final DeviceInfo deviceBasicInfo, int deviveType, String deviveName,
                                                    final DTIDeviceConnectCallback callback) {

        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        final String deviceMac = deviceBasicInfo.getMac();
        BindDeviceRequest post = new BindDeviceRequest(UserManager.getUid(), UserManager.getToken(), deviveType + "",
                deviceMac, deviveName, "1");
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(30101, error.toString());
                }
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    callback.onFail(404, "网络错误");
                } else {
                    try {
                        int errcode = response.getInt("errcode");
                        String msg = response.getString("errmsg");
                        if (errcode != 0 && errcode != 400010) {
                            if (callback != null) {
                                callback.onFail(errcode, msg);
                            }
                        } else {
                            JSONObject dataInfo = response.getJSONObject("data");
                            String deviceId = dataInfo.getString("device_id");
                            String dataId = dataInfo.getString("id");
                            DTConnectedDevice connectedDevice = new DTConnectedDevice();
                            connectedDevice.setMac(deviceBasicInfo.getMac());
                            connectedDevice.setDataId(dataId);
                            connectedDevice.setDeviceId(deviceId);
                            connectedDevice.setModuleIp(deviceBasicInfo.getModuleIp());
                            // The stored type is the one the device reported, not deviveType,
                            // which was only sent in the request.
                            connectedDevice.setType(deviceBasicInfo.getDeviceType());
                            subscribeDevice(deviceMac);

                            if (callback != null) {
                                callback.onSuccess(connectedDevice);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFail(404, response.toString() + "; Throwable : " + e.toString());
                        }
                    }
                }
            }
        });
        post.execute();
    }

    /**
     * Used only by sendMessage with protocol 15, so in practice the payload is always wrapped in
     * the header built below before it goes to DTService.
     */
    private static void sendRemoteMsg(String mac, int protocolType, byte[] msg) {
        byte[] contentData = msg;
        if (protocolType == 15) {
            String uid = UserManager.getUid();
            byte[] uidByte = uid.getBytes();

            // 长度 包含本身
            int uidLength = uidByte.length + 1 + 1;
            // A fixed phase value of 1 is written as the last byte of the user block.
            int phase = 1;

            // User block layout: one length byte, the uid bytes, then one phase byte. The length
            // counts the block itself.
            byte[] userInfo = new byte[uidLength];

            // (byte) keeps only the low 8 bits of the length. Example: uid "1234" gives uidLength
            // 6 and userInfo = [6, '1','2','3','4', 1].
            userInfo[0] = (byte) uidLength;
            System.arraycopy(uidByte, 0, userInfo, 1, uidByte.length);
            // The phase byte sits at the last index, right after the uid bytes copied at offset 1.
            userInfo[uidLength - 1] = (byte) phase;

            // Total frame size is the two header bytes plus the user block plus the message. With
            // uid "1234" and a 3-byte message, that is 2 + 6 + 3 = 11 bytes.
            byte[] data = new byte[2 + uidLength + msg.length];
            /**
             * header
             */
            data[0] = (byte) 'T';
            data[1] = (byte) 'T';
            // The user block starts at offset 2, right after the two 'T' bytes, and the message
            // follows at 2 + uidLength.
            System.arraycopy(userInfo, 0, data, 2, uidLength);
            System.arraycopy(msg, 0, data, 2 + uidLength, msg.length);
            contentData = data;
        }
        // Publishing is handed to DTService as an Intent with type 104, the MAC and the framed
        // bytes. No result comes back to sendMessage's callback on this path.
        Intent intent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        intent.putExtra("extra_key_type", 104);
        intent.putExtra("extra_key_mac", mac);
        intent.putExtra("extra_key_publish_data", contentData);
        DtCloudManager.getApplicationContex().startService(intent);
    }

    /**
     * 设置计时开关
     *
     * @param dataId：计时id
     * @param timerSwitch：计时开关
     * @param cb：结果回调
     */
    public static void setTimerSwitch(String dataId, String timerSwitch, final DTIOperateCallback<BaseResult> cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        // Unlike the bind methods, the cloud operations from here on require a non-null callback
        // and a logged-in user before any request is built.
        DtCloudManager.checkNullCallBack(cb);
        UserManager.checkLogin();

        // The request carries the session uid and token. The response is routed through the two
        // shared handlers below.
        SetTimerSwitchRequest post = new SetTimerSwitchRequest(UserManager.getUid(), UserManager.getToken(), dataId, timerSwitch);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(cb, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(cb, response, BaseResult.class);
            }
        });
        post.execute();
    }

    /**
     * 保存计时对象
     *
     * @param dataId：计时id
     * @param cb：结果回调
     */
    public static void saveTimer(String dataId, String deviceType, String mac, String onTime, String onSwitch,
                                 String offTime, String offSwitch, String weeks, final DTIOperateCallback<SaveTimerResult> cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(cb);
        UserManager.checkLogin();

        // All timer fields are passed to the request as strings, unchanged and without validation
        // here.
        SaveTimerRequest post = new SaveTimerRequest(UserManager.getUid(), UserManager.getToken(), dataId, deviceType,
                mac, onTime, onSwitch, offTime, offSwitch, weeks);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(cb, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(cb, response, SaveTimerResult.class);
            }
        });
        post.execute();
    }


    /**
     * 删除计时
     *
     * @param dataId：计时id
     * @param cb：结果回调
     */
    public static void deleteTimer(String dataId, final DTIOperateCallback<BaseResult> cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(cb);
        UserManager.checkLogin();

        // Only the timer's dataId identifies what is deleted. The result is treated as a plain
        // BaseResult.
        DeleteTimerRequest post = new DeleteTimerRequest(UserManager.getUid(), UserManager.getToken(), dataId);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(cb, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(cb, response, BaseResult.class);
            }
        });
        post.execute();
    }

    /**
     * 获取设备计时
     *
     * @param deviceMac：设备mac地址
     * @param cb：结果回调
     */
    public static void getDeviceTimers(String deviceMac, final DTIOperateCallback<DeviceTimersResult> cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(cb);
        UserManager.checkLogin();

        // Timers are looked up by device MAC, not by dataId.
        GetDeviceTimersRequest post = new GetDeviceTimersRequest(UserManager.getUid(), UserManager.getToken(), deviceMac);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(cb, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(cb, response, DeviceTimersResult.class);
            }
        });
        post.execute();
    }

    /**
     * 获取绑定设备
     *
     * @param cb：结果回调
     */
    public static void getBindDevices(final DTIOperateCallback<UserDevicesResult> cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(cb);
        UserManager.checkLogin();

        // The constant "0" is passed unchanged as the request's third argument.
        GetBindDevicesRequest post = new GetBindDevicesRequest(UserManager.getUid(), UserManager.getToken(), "0");
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(cb, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    cb.onFail("网络错误", 404, "response is null");
                } else {
                    try {
                        // The whole JSON response is parsed with Gson instead of being read field
                        // by field as the bind methods do.
                        UserDevicesResult result = new Gson().fromJson(response.toString(), UserDevicesResult.class);
                        // Only a successful list updates local state. Every returned device is
                        // mirrored into DeviceStateManager and subscribed.
                        if (result.getErrcode() == 0) {
                            HashMap<String, Integer> bindedMacMap = new HashMap<String, Integer>();

                            // If data is absent, getData() returns null, and size() throws a
                            // NullPointerException that is caught below and reported as 404.
                            int count = result.getData().size();

                            for (int i = 0; i < count; i++) {
                                UserDevicesResult.DataBean deviceInfo = result.getData().get(i);
                                String mac = deviceInfo.getMac();
                                // A non-numeric status throws NumberFormatException, so the whole
                                // call fails with 404 even though the server reported success.
                                int state = Integer.parseInt(deviceInfo.getStatus());

                                // A missing entry is created and stored first, so after the loop
                                // every returned MAC has a DeviceState carrying its remote status.
                                DeviceState devState = DeviceStateManager.getInstance().getDeviceState(mac);
                                if (devState == null) {
                                    devState = new DeviceState();
                                    devState.setMac(mac);
                                    DeviceStateManager.getInstance().putDeviceState(mac, devState);
                                }
                                devState.setRemoteState(state);

                                // Every refresh sends a subscribe Intent for each bound device
                                // again, even if it was subscribed earlier.
                                subscribeDevice(mac);

                                // Duplicate MACs in the response overwrite each other, so the map
                                // keeps the status of the last occurrence.
                                bindedMacMap.put(mac, state);
                            }

                            // The map is handed over only after the loop, so it holds every MAC
                            // from this response when DeviceStateManager compares it with the
                            // devices it already tracks.
                            DeviceStateManager.getInstance().markUnboundDevicesOff(bindedMacMap);
                        } else if (result.getErrcode() == 400011) {
                            // Errcode 400011 has no data loop; instead all remote states are
                            // cleared. The code below still reports it as success with the parsed
                            // result.
                            DeviceStateManager.getInstance().setAllRemoteStateOff();
                        }

                        // Example: errcode 400011 clears remote state and calls onSuccess with
                        // that result, while errcode 5 skips the state update and reaches onFail
                        // with errmsg, 5 and the raw JSON.
                        if (result.getErrcode() == 0 || result.getErrcode() == 400011) {
                            cb.onSuccess(result, 0);
                        } else {
                            cb.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        cb.onFail("网络错误", 404, response.toString() + "; Throwable : " + e.toString());
                    }
                }
            }
        });
        post.execute();
    }

    /**
     * 共享设备
     *
     * @param shareDataId：共享目标id
     * @param shareMobile：共享目标手机号
     * @param cb：结果回调
     */
    public static void shareDevice(String shareDataId, String shareMobile, final DTIOperateCallback<BaseResult> cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(cb);
        UserManager.checkLogin();

        // The target is identified by shareDataId and the recipient by mobile number.
        ShareDeviceRequest post = new ShareDeviceRequest(UserManager.getUid(), UserManager.getToken(), shareDataId, shareMobile);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(cb, error);
            }
        });
        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(cb, response, DeviceUsersResult.class);
            }
        });
        post.execute();
    }

    /**
     * 获取共享人员
     *
     * @param deviceId
     * @param cb
     */
    public static void getDeviceUsers(String deviceId, final DTIOperateCallback<DeviceUsersResult> cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(cb);
        UserManager.checkLogin();

        // Users are listed per deviceId, which differs from the MAC-keyed timer calls.
        GetDeviceUsersRequest post = new GetDeviceUsersRequest(UserManager.getUid(), UserManager.getToken(), deviceId);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(cb, error);
            }
        });

        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(cb, response, DeviceUsersResult.class);
            }
        });
        post.execute();
    }

    /**
     * 删除共享使用者
     *
     * @param deviceId
     * @param delUid
     * @param cb
     */
    public static void deleteDeviceUsers(String deviceId, String delUid, final DTIOperateCallback<BaseResult> cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(cb);
        UserManager.checkLogin();

        // Removes the user delUid from the device's sharing list.
        DeleteDeviceUsersRequest post = new DeleteDeviceUsersRequest(UserManager.getUid(), UserManager.getToken(), deviceId,
                delUid);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(cb, error);
            }
        });

        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(cb, response, BaseResult.class);
            }
        });
        post.execute();
    }

    /**
     * 重命名设备
     *
     * @param deviceId
     * @param deviceName
     * @param cb
     */
    public static void renameDevice(String deviceId, String deviceName, final DTIOperateCallback<BaseResult> cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(cb);
        UserManager.checkLogin();

        // Renaming is done by deviceId only; no local DeviceState is touched.
        RenameDeviceRequest post = new RenameDeviceRequest(UserManager.getUid(), UserManager.getToken(), deviceId, deviceName);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(cb, error);
            }
        });

        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBaseResult(cb, response, BaseResult.class);
            }
        });
        post.execute();
    }


    /**
     * 删除设备
     *
     * @param deviceMac 设备MAC
     * @param dataId    设备dataId
     * @param cb:结果回调
     */
    public static void unbindDevice(final String deviceMac, String dataId, final DTIOperateCallback<BaseResult> cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(cb);
        UserManager.checkLogin();

        // Only dataId goes to the server. deviceMac is used solely for the local unsubscribe after
        // success.
        UnbindDeviceRequest post = new UnbindDeviceRequest(UserManager.getUid(), UserManager.getToken(), dataId);
        post.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleErrorBase(cb, error);
            }
        });

        post.setListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    cb.onFail("网络错误", 404, "response is null");
                } else {
                    try {
                        BaseResult result = new Gson().fromJson(response.toString(), BaseResult.class);
                        // As in getBindDevices, 400011 counts as success here, so the unsubscribe
                        // Intent is still sent.
                        if (result.getErrcode() == 0 || result.getErrcode() == 400011) {
                            unsubscribeDevice(deviceMac);
                            cb.onSuccess(result, 0);
                        } else {
                            cb.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                        }
                    } catch (Throwable e) {
                        cb.onFail("网络错误", 404, response.toString() + "; Throwable : " + e.toString());
                    }
                }
            }
        });
        post.execute();
    }

    /**
     * 通过ap方式搜索设备
     *
     * @param callback：回调
     */
    public static void startApSearch(final DTIDeviceConnectCallback callback) {
        // AP search always uses the LX module, whatever module the caller provisions with. It also
        // replaces the shared field that stopApSearch and stopDeviceMatchingNetwork act on.
        mLinkManipulator = getWifiModular(WIFI_LX);
        // The previous AP search on the same singleton is stopped before its callback is replaced.
        mLinkManipulator.stopApSearch();
        mLinkManipulator.setLinkCallback(new LinkCallback() {
            @Override
            public void onTimeout() {
                // The timeout is reported on whatever thread the module calls from, whereas the
                // provisioning timeout is posted through AsyncExecutor.
                callback.onFail(30100, "连接超时");
            }

            @Override
            public boolean onConnect(final DeviceInfo deviceBasicInfo) {

                String type = deviceBasicInfo.getDeviceType();
                System.out.println("apSearch type=" + type + ", mac=" + deviceBasicInfo.getMac());

                // The success report and the subscription run on AsyncExecutor, so onConnect
                // returns without waiting for them.
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DTConnectedDevice connectedDevice = new DTConnectedDevice();
                        connectedDevice.setMac(deviceBasicInfo.getMac());
                        // dataId "0" marks a device found with no server binding. The device is
                        // still subscribed below.
                        connectedDevice.setDataId("0");
                        connectedDevice.setModuleIp(deviceBasicInfo.getModuleIp());
                        connectedDevice.setType(deviceBasicInfo.getDeviceType());
                        subscribeDevice(deviceBasicInfo.getMac());
                        callback.onSuccess(connectedDevice);
                    }
                });
                // Every found device is accepted with true. There is no type filter, unlike
                // provisioning, which returns false on a mismatch.
                return true;
            }
        });
        mLinkManipulator.startApSearch();
    }

    /**
     * Acts on whichever module was stored last, which may be one set by
     * startDeviceMatchingNetwork. Before either start method has run, the field is null and
     * nothing happens.
     */
    public static void stopApSearch() {
        if (mLinkManipulator != null) {
            mLinkManipulator.stopApSearch();
        }
    }

    /**
     * 搜索
     *
     * @param deviveType：设备搜索的类型，0表示所有类型
     * @param callback                  回调
     */
    public static void startSearchDevice(final int deviveType, final DTIDeviceConnectCallback callback) {
        // The old searcher is stopped and cleared first, so only one DeviceSearcher is active at a
        // time.
        stopSearchDevice();
        // The string "100" is passed to the searcher unchanged.
        mDeviceSearchBroadcast = new DeviceSearcher("100");
        mDeviceSearchBroadcast.setSearchCallback(new SearchCallback() {
            @Override
            public void onDeviceFound(DeviceInfo deviceBasicInfo) {
                String type = deviceBasicInfo.getDeviceType();
                System.out.println("onSearch type=" + type + ", mac=" + deviceBasicInfo.getMac());

                // A type of 0 accepts every device. Otherwise the reported type string must equal
                // the decimal form: deviveType 12 matches "12" but not "012", and an empty type is
                // rejected.
                if (deviveType == 0
                        || (!StringUtils2.isEmpty(type) && type.equals(deviveType + ""))) {

                    DTConnectedDevice connectedDevice = new DTConnectedDevice();
                    connectedDevice.setMac(deviceBasicInfo.getMac());
                    connectedDevice.setDataId("0");
                    connectedDevice.setModuleIp(deviceBasicInfo.getModuleIp());
                    connectedDevice.setType(deviceBasicInfo.getDeviceType());

                    // The callback fires once per matching onDeviceFound, with no de-duplication
                    // and no subscription, unlike the AP search path.
                    callback.onSuccess(connectedDevice);

                }
            }
        });
        mDeviceSearchBroadcast.start();
    }

    /**
     * 停止搜索
     */
    public static void stopSearchDevice() {
        // Nulling the field makes a second stop a no-op and lets startSearchDevice call this
        // method unconditionally.
        if (mDeviceSearchBroadcast != null) {
            mDeviceSearchBroadcast.stop();
            mDeviceSearchBroadcast = null;
        }
    }

    private static WifiModule getWifiModular(int type) {
        WifiModule linkManipulator = null;
        // An unrecognised type leaves the result null. startDeviceMatchingNetwork and
        // startApSearch then throw NullPointerException on their first module call.
        switch (type) {
            case WIFI_QK:
                linkManipulator = QkWifiModule.getInstance();
                break;
            case WIFI_HF:
                linkManipulator = HfWifiModule.getInstance();
                break;
            case WIFI_LX:
                linkManipulator = LxWifiModule.getInstance();
                break;
            case WIFI_MWR:
                linkManipulator = MwrWifiModule.getInstance();
                break;
        }
        return linkManipulator;
    }

    /**
     * 开始设备wifi匹配
     *
     * @param wifiModuleType：wifi模块类型
     * @param deviveType                设备类型
     * @param ssid                      wifi名字
     * @param password                  wifi密码
     * @param callback                  回调接口
     */
    public static void startDeviceMatchingLan(Context context, int wifiModuleType, final int deviveType, final String deviveName,
                                              String ssid, String password, final DTIDeviceConnectCallback callback) {
        // The LAN variant passes hasBind false: the caller gets the near result immediately, and
        // binding runs in the background. The same type is used both for filtering and for
        // binding.
        startDeviceMatchingNetwork(context, wifiModuleType, deviveType, deviveType, false, deviveName, ssid, password, callback);
    }

    /**
     * 开始设备wifi匹配
     *
     * @param wifiModuleType：wifi模块类型
     * @param deviveType                设备类型
     * @param ssid                      wifi名字
     * @param password                  wifi密码
     * @param callback                  回调接口
     */
    public static void startDeviceMatchingNetwork(Context context, int wifiModuleType, final int deviveType, final String deviveName,
                                                  String ssid, String password, final DTIDeviceConnectCallback callback) {
        // This variant passes hasBind true: the callback fires only after the server bind
        // completes, so the device it returns carries the server's dataId.
        startDeviceMatchingNetwork(context, wifiModuleType, deviveType, deviveType, true, deviveName, ssid, password, callback);
    }

    /**
     * Configures the chosen module with the Wi-Fi credentials and installs a LinkCallback. That
     * callback filters devices by type and then binds them, or reports them first and binds
     * afterwards.
     */
    private static void startDeviceMatchingNetwork(Context context, int wifiModuleType, final int deviveType, final int bindDeviveType,
                                                   final boolean hasBind, final String deviveName, String ssid, String password, final DTIDeviceConnectCallback callback) {
        // The callback is checked explicitly here because onConnect and onTimeout call it without
        // null guards.
        if (callback == null) {
            throw new RuntimeException("callback can not been null!");
        }
        // Only login is checked on this path; DtCloudManager's init and package checks first run
        // later, inside bindDeviceByMatchingNetwork.
        UserManager.checkLogin();

        mLinkManipulator = getWifiModular(wifiModuleType);
        // Any earlier matching session on the same module is stopped before the new credentials
        // are applied.
        mLinkManipulator.stopMatching();
        // The command user always comes from Defaults here; callers cannot override it.
        mLinkManipulator.configure(context, ssid, password, Defaults.cmdUser);
        mLinkManipulator.setLinkCallback(new LinkCallback() {
            @Override
            public void onTimeout() {
                // The timeout is posted to AsyncExecutor, so the caller never receives it on the
                // module's own thread.
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(30100, "连接超时");
                    }
                });
            }

            @Override
            public boolean onConnect(final DeviceInfo deviceBasicInfo) {
                String type = deviceBasicInfo.getDeviceType();
                System.out.println("onConnect type=" + type + ", mac=" + deviceBasicInfo.getMac());

                // A device whose reported type differs from the requested one, or whose type is
                // empty, is rejected with false and never reported.
                if (!StringUtils2.isEmpty(type) && type.equals(deviveType + "")) {
                    // With hasBind true, the caller hears only the bind result, which can be a
                    // server error, a transport failure (30101) or a parse failure (404).
                    if (hasBind) {
                        bindDeviceByMatchingNetwork(deviceBasicInfo, bindDeviveType, deviveName, callback);
                    } else {
                        // 先返回近场连接结果，再在后台绑定设备
                        AsyncExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // dataId "0" is reported because the bind result is not awaited on
                                // this path.
                                DTConnectedDevice connectedDevice = new DTConnectedDevice();
                                connectedDevice.setMac(deviceBasicInfo.getMac());
                                connectedDevice.setDataId("0");
                                connectedDevice.setModuleIp(deviceBasicInfo.getModuleIp());
                                connectedDevice.setType(deviceBasicInfo.getDeviceType());
                                subscribeDevice(deviceBasicInfo.getMac());
                                callback.onSuccess(connectedDevice);
                            }
                        });
                        // A null callback discards the bind outcome, so a failed background bind
                        // is never seen by the caller.
                        bindDeviceByMatchingNetwork(deviceBasicInfo, bindDeviveType, deviveName, null);
                    }
                    // True is returned only for a device whose type matched, after its bind or
                    // report has been started.
                    return true;
                }
                return false;
            }
        });
        // The callback is installed before matching starts, so events from the new session reach
        // it.
        mLinkManipulator.startMatching();
    }

    /**
     * 停止设备wifi匹配
     */
    public static void stopDeviceMatchingNetwork() {
        // Uses the same shared field as stopApSearch, so it stops whichever module was stored
        // last.
        if (mLinkManipulator != null) {
            mLinkManipulator.stopMatching();
        }
    }

    /**
     * 执行升级或查询升级
     *
     * @param mac:                  设备的mac
     * @param functionId：1 执行升级，其他值查询升级
     * @param callback：结果回调
     */

    public static void firmwareUpgrade(String mac, int functionId,
                                       final DTIOperateCallback<DTFirmwareUpgradeResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        // Firmware operations go only to a near-online device, addressed at the IP kept in its
        // DeviceState.
        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState != null && deviceState.isNearOnline()) {
            FirmwareUpgradeRequest deviceUpgradeRequest = new FirmwareUpgradeRequest(mac, deviceState.getIp(), UserManager.getUid(), functionId);
            // Example: functionId 1 runs upgrade, while 0, 2 or any other value runs queryUpgrade.
            if (functionId == 1) {
                deviceUpgradeRequest.upgrade(callback);
            } else {
                deviceUpgradeRequest.queryUpgrade(callback);
            }

        } else {
            // A device that is not near-online gets code -2. sendMessage uses -1 for a device that
            // is not online at all.
            callback.onFail("设备近场不在线", -2, null);
        }
    }

    /**
     * 获取设备已绑定的帐号列表
     *
     * @param wxMac
     * @param cmdUser
     * @param callback
     */
    private static void getAccounts(final String wxMac, String cmdUser, final DTIOperateCallback<DTAccountListResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        // A null cmdUser falls back to the same Defaults.cmdUser used for provisioning.
        if (cmdUser == null) {
            cmdUser = Defaults.cmdUser;
        }

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(wxMac);
        if (deviceState != null && deviceState.isNearOnline()) {
            // The account query is built as a string and sent as its getBytes() bytes. Type 6 is
            // not 15, so no 'T''T' framing is added.
            String contentData = CommandBuilder.buildGetAccounts(cmdUser);
            // Type 6 is one of the types whose replies sendNearMsg forwards, so the reply text
            // reaches onSuccess here.
            sendNearMsg(wxMac, deviceState.getIp(), 6, contentData.getBytes(), new DTIOperateCallback() {
                @Override
                public void onFail(Object detail, int errorType, String msg) {
                    // The inner error detail is replaced by a fixed message; only errorType is
                    // passed through.
                    callback.onFail("执行错误", errorType, null);
                }

                @Override
                public void onSuccess(Object detail, int handleId) {
                    // The raw reply string is parsed into the typed result before it is handed to
                    // the caller.
                    DTAccountListResult accountResult = DTAccountListResult.instance(detail.toString());
                    callback.onSuccess(accountResult, 0);
                }
            });
        } else {
            callback.onFail("设备近场不在线", -2, null);
        }
    }

    /**
     * 删除设备的指定已绑定帐号
     *
     * @param wxMac
     * @param cmdUser
     * @param accountNo
     * @param callback
     */
    private static void deleteAccounts(final String wxMac, String cmdUser, String accountNo, final DTIOperateCallback<DTAccountDeleteResult> callback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(callback);

        if (cmdUser == null) {
            cmdUser = Defaults.cmdUser;
        }

        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(wxMac);
        if (deviceState != null && deviceState.isNearOnline()) {
            // Builds the delete command for one accountNo. It is sent as protocol 7, whose replies
            // sendNearMsg also forwards.
            String contentData = CommandBuilder.buildDeleteAccount(cmdUser, accountNo);

            sendNearMsg(wxMac, deviceState.getIp(), 7, contentData.getBytes(), new DTIOperateCallback() {
                @Override
                public void onFail(Object detail, int errorType, String msg) {
                    callback.onFail("执行错误", errorType, null);
                }

                @Override
                public void onSuccess(Object detail, int handleId) {
                    // Same pattern as getAccounts: the reply text is parsed into a typed result,
                    // and 0 is passed as handleId.
                    DTAccountDeleteResult accountResult = DTAccountDeleteResult.instance(detail.toString());
                    callback.onSuccess(accountResult, 0);
                }
            });

        } else {
            callback.onFail("设备近场不在线", -2, null);
        }

    }

    /**
     * 发送消息
     *
     * @param mac：目标mac
     * @param commandType：消息类型
     * @param data：要发送的数据
     */
    public static void sendMessage(String mac, String commandType, String data, final DTIOperateCallback cb) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();
        DtCloudManager.checkNullCallBack(cb);

        // Example: a MAC with no DeviceState, or one that is offline, fails at once with -1, and
        // nothing is sent.
        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null || !deviceState.isOnline()) {
            cb.onFail("设备不在线", -1, null);
        } else {
            // The message is built as a hex string and turned into bytes, which become the payload
            // of the type-15 frame.
            String sendData = MessageBuilder.build(commandType, data);
            byte[] sendByte = HexUtils.toBytes(sendData);

            /**
             * 用CMD协议发送
             */
            if (deviceState.isNearOnline()) {
                // The near route is preferred whenever it is available. For type 15, sendNearMsg
                // calls cb only on error, and the remote route does not receive cb at all.
                sendNearMsg(mac, deviceState.getIp(), 15, sendByte, cb);
            } else {
                sendRemoteMsg(mac, 15, sendByte);
            }
        }
    }

    /**
     * 获取设备状态
     *
     * @param mac
     * @return
     */
    public static DTDeviceState getDevicesState(String mac) {
        // Returns null for an unknown MAC; otherwise it returns the value built by
        // DTDeviceState.instance from the stored state.
        DeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(mac);
        if (deviceState == null) {
            return null;
        } else {
            return DTDeviceState.instance(deviceState);
        }
    }

    /**
     * Sends one encoded Packet straight to the device IP through PacketSender. Type 15 gets the
     * same 'T''T' plus user-block framing as sendRemoteMsg.
     */
    private static void sendNearMsg(final String mac, String address, int protocolType, byte[] data, final DTIOperateCallback cb) {
        byte[] contentData = data;
        // Same framing as sendRemoteMsg. Example: uid "1234" plus a 3-byte message gives an
        // 11-byte payload, beginning 'T','T',6.
        if (protocolType == 15) {
            String uid = UserManager.getUid();
            byte[] uidByte = uid.getBytes();

            // 长度 包含本身
            int uidLength = uidByte.length + 1 + 1;
            int phase = 1;

            byte[] userInfo = new byte[uidLength];

            userInfo[0] = (byte) uidLength;
            System.arraycopy(uidByte, 0, userInfo, 1, uidByte.length);
            userInfo[uidLength - 1] = (byte) phase;

            byte[] byteData = new byte[2 + uidLength + data.length];
            /**
             * header
             */
            byteData[0] = (byte) 'T';
            byteData[1] = (byte) 'T';
            System.arraycopy(userInfo, 0, byteData, 2, uidLength);
            System.arraycopy(data, 0, byteData, 2 + uidLength, data.length);
            contentData = byteData;
        }

        // The protocol type is narrowed to short for the packet header; the payload is either the
        // framed or the raw bytes.
        Packet packet = new Packet();
        packet.type = (short) protocolType;
        packet.payload = contentData;
        byte[] bytes = packet.encode();

        // PacketSender delivers replies and errors for this MAC and address to the callback below.
        PacketSender.getInstance().send(mac, address, bytes, new PacketSender.SendCallback() {
            @Override
            public void onReceive(String mac, final String data) {
                // Only replies to types 6, 7, 11 and 13 are forwarded. A reply to any other type,
                // including 15, is dropped here.
                if (protocolType == 6
                        || protocolType == 7
                        || protocolType == 11
                        || protocolType == 13) {
                    // Success runs on the thread PacketSender calls from, while errors are posted
                    // through AsyncExecutor.
                    cb.onSuccess(data, 0);
                }
            }

            @Override
            public void onError(final int errorType) {
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Every near-send failure reaches the caller with the fixed message and
                        // PacketSender's error type.
                        cb.onFail("执行错误", errorType, null);
                    }
                });

            }
        });
    }

    /**
     * 通过mac订阅远程通知
     *
     * @param mac
     */
    private static void subscribeDevice(final String mac) {
        // Sends DTService an Intent with type 101 and the MAC. Every bind, AP-search and
        // provisioning success path calls this method.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        Intent intent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        intent.putExtra("extra_key_type", 101);
        intent.putExtra("extra_key_mac", mac);
        DtCloudManager.getApplicationContex().startService(intent);
    }

    /**
     * 通过mac取消订阅远程通知
     *
     * @param mac
     */
    private static void unsubscribeDevice(String mac) {
        // Sends DTService type 102 for the MAC; it is called after a successful unbind.
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        Intent intent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        intent.putExtra("extra_key_type", 102);
        intent.putExtra("extra_key_mac", mac);
        DtCloudManager.getApplicationContex().startService(intent);
    }

    /**
     * Sends DTService type 103 with no MAC attached.
     */
    private static void clearSubscribeDevice() {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        Intent intent = new Intent(DtCloudManager.getApplicationContex(), DTService.class);
        intent.putExtra("extra_key_type", 103);
        DtCloudManager.getApplicationContex().startService(intent);
    }

    /**
     * This is the only callback registration here that runs the init and package checks.
     */
    public static void registerDeviceMessageCallback(DTIDeviceMessageCallback dtiDeviceMessageCallback) {
        DtCloudManager.checkInit();
        DtCloudManager.checkPackageValid();

        DeviceNoticeManager.addMessageCallback(dtiDeviceMessageCallback);
    }

    public static void unregisterDeviceMessageCallback(DTIDeviceMessageCallback cb) {
        DeviceNoticeManager.removeMessageCallback(cb);
    }

    /**
     * State callbacks are held by the DeviceStateManager singleton, the same object that
     * getBindDevices updates.
     */
    public static void registerDeviceStateCallback(DTIDeviceStateCallback cb) {
        DeviceStateManager.getInstance().addStateCallback(cb);
    }

    public static void unregisterDeviceStateCallback(DTIDeviceStateCallback cb) {
        DeviceStateManager.getInstance().removeStateCallback(cb);
    }

    /**
     * Firmware upgrade callbacks are held by DeviceMessageDispatcher, separately from the
     * firmwareUpgrade request callback.
     */
    public static void registerFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback callback) {
        DeviceMessageDispatcher.getInstance().addFirmwareUpgradeCallback(callback);
    }

    public static void unregisterFirmwareUpgradeCallback(DTIFirmwareUpgradeCallback callback) {
        DeviceMessageDispatcher.getInstance().removeFirmwareUpgradeCallback(callback);
    }

    /**
     * 所有请求http接口公用的错误处理
     *
     * @param cb
     * @param error
     */
    private static void handleErrorBase(DTIOperateCallback cb, VolleyError error) {
        // Example: a NoConnectionError gives "网络连接错误", a TimeoutError gives "网络超时", and any other
        // VolleyError keeps the generic message.
        String msg = "网络错误";
        if (error instanceof NoConnectionError) {
            msg = "网络连接错误";
        } else if (error instanceof TimeoutError) {
            msg = "网络超时";
        }

        // Every transport error uses code 404, so callers can tell the cause apart only by the
        // message or the error text.
        cb.onFail(msg, 404, error.toString());
    }

    /**
     * 所有请求http接口公用的正确处理
     *
     * @param cb
     * @param response
     */
    private static void handleBaseResult(DTIOperateCallback cb, JSONObject response, Class<? extends BaseResult> classOfT) {
        // Only errcode 0 counts as success here, unlike getBindDevices and unbindDevice, which
        // also accept 400011.
        if (response == null) {
            cb.onFail("网络错误", 404, "response is null");
        } else {
            try {
                // classOfT selects Gson's target type, so the object passed to cb is an instance
                // of that subclass.
                BaseResult result = new Gson().fromJson(response.toString(), classOfT);
                if (result.getErrcode() == 0) {
                    cb.onSuccess(result, 0);
                } else {
                    cb.onFail(result.getErrmsg(), result.getErrcode(), response.toString());
                }
            } catch (Throwable e) {
                // Parse failures and exceptions thrown inside cb.onSuccess both end here as 404
                // with the raw response attached.
                e.printStackTrace();
                cb.onFail("网络错误", 404, response.toString() + ",  Throwable : " + e.toString());
            }
        }
    }
}
