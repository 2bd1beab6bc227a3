/*
 * Singleton registry of DeviceState objects keyed by MAC. It is fed by device messages
 * (updateStateFromMessage), by local presence reports (markDeviceOnline) and by a server query
 * (requestRemoteDeviceStates). The constructor starts a thread that, every five seconds, restarts
 * discovery and the broadcast server through DeviceNoticeManager and expires near presence that
 * has not been refreshed for 30 seconds. Each DeviceState reports its own online and offline
 * transitions back through notifyDeviceOnline and notifyDeviceOffline, which run the registered
 * callbacks on AsyncExecutor. New entries go in with putIfAbsent, so threads that race to create a
 * MAC end up sharing the stored object.
 */
package com.bradavan.dtcloud.b;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.dtcloud.net.request.BaseRequest;
import com.bradavan.dtcloud.device.protocol.ReceivedMessage;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.LogTrack;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.StringUtils2;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceStateManager {
	private static final String TAG = DeviceStateManager.class.getSimpleName();

    /**
     * Copy-on-write, so notification tasks can iterate while callbacks are added or removed.
     */
    private CopyOnWriteArrayList<DTIDeviceStateCallback> stateCallbacks;

    /**
     * Keyed by MAC. The network observer, message handling, response listeners and the check
     * thread all read and insert here. Enumerating its elements does not throw when the map
     * changes during iteration.
     */
    private ConcurrentHashMap<String, DeviceState> deviceStates;

    private StateCheckThread checkThread;

    private DeviceStateManager() {
        stateCallbacks = new CopyOnWriteArrayList<DTIDeviceStateCallback>();
        deviceStates = new ConcurrentHashMap<String, DeviceState>();

        // Building the singleton starts the check thread, so the first getInstance call from
        // anywhere also starts the periodic checks.
        checkThread = new StateCheckThread();
        checkThread.start();
    }

    private static volatile DeviceStateManager instance;

    public static DeviceStateManager getInstance() {
        // Double-checked locking; instance is volatile, so no thread sees a partly built object.
        if (instance == null) {
            synchronized (DeviceStateManager.class) {
                if (instance == null) {
                    instance = new DeviceStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an empty MAC or an unknown device; callers create the entry themselves in
     * that case.
     */
    public DeviceState getDeviceState(String mac) {
        DeviceState deviceState = null;
        if (StringUtils2.isEmpty(mac)) {

        } else {
            try {
                deviceState = deviceStates.get(mac);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return deviceState;
    }

    public void updateStateFromMessage(ReceivedMessage data) {
        // The message's k1 value is used as the MAC and k5 as the remote status.
        String mac = data.getValue("k1");
        String k5 = data.getValue("k5");
        DeviceState deviceState =  deviceStates.get(mac);
        if (deviceState == null){
            deviceState = new DeviceState();
            deviceState.setMac(mac);
            // If another thread stored an entry for this MAC first, that object is used instead,
            // so transitions are reported from the object actually in the map.
            DeviceState known = deviceStates.putIfAbsent(mac, deviceState);
            if (known != null) deviceState = known;
        }

        // "1" sets remote-online and "0" remote-offline; any other value only makes sure the entry
        // exists.
        if (k5.equals("1")) {
            deviceState.setRemoteState(1);
        } else if(k5.equals("0")){
            deviceState.setRemoteState(0);
        }
    }

	/**
	 * Called from inside DeviceState's synchronized setters. The callbacks run later on the
	 * executor, while onDeviceStateChanged runs right away on the calling thread, still holding
	 * that device's lock.
	 */
	public void notifyDeviceOnline(final DeviceState deviceState) {
		if (deviceState != null) {
			try {
				Logger.log("DeviceState", "OnlineNotice mac="+deviceState.getMac());
				AsyncExecutor.execute(new Runnable() {
					@Override
					public void run() {
					for (DTIDeviceStateCallback observer : stateCallbacks){
						// The task reads deviceState when it runs, which may be after further
						// changes to it.
						observer.onDeviceOnlineNotice(DTDeviceState.instance(deviceState));
					}
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}

			onDeviceStateChanged(deviceState);
		}
	}

    public void onDeviceStateChanged(DeviceState deviceState){

    }

    /**
     * Same asynchronous fan-out as notifyDeviceOnline, but this method does not call
     * onDeviceStateChanged.
     */
    public void notifyDeviceOffline(final DeviceState deviceState) {
		if (deviceState != null) {
			try {
				Logger.log("DeviceState", "OfflineNotice mac="+deviceState.getMac());
				AsyncExecutor.execute(new Runnable() {
					@Override
					public void run() {
						for (DTIDeviceStateCallback observer : stateCallbacks){
							observer.onDeviceOfflineNotice(DTDeviceState.instance(deviceState));
						}
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

    public void addStateCallback(DTIDeviceStateCallback callback) {
        // A callback already registered is not added again.
        if (!stateCallbacks.contains(callback))
            stateCallbacks.add(callback);
    }

    public void removeStateCallback(DTIDeviceStateCallback o) {
        stateCallbacks.remove(o);
    }

    /**
     * 标记mac为上线状态，如果mac不存在，则加一个
     */
    public void markDeviceOnline(String mac, String ip) {
        // An empty MAC is ignored. An empty IP keeps the stored address. setNearState(1) also
        // refreshes lastNearTime, so repeated calls keep the device from expiring in the check
        // thread.
        if (!StringUtils2.isEmpty(mac)) {
            DeviceState deviceState = deviceStates.get(mac);
            if (deviceState == null) {
                deviceState = new DeviceState();
                deviceState.setMac(mac);
                DeviceState known = deviceStates.putIfAbsent(mac, deviceState);
                if (known != null) deviceState = known;
            }
            if(!StringUtils2.isEmpty(ip))
                deviceState.setIp(ip);
            deviceState.setNearState(1);
        }
    }

    public void putDeviceState(String mac, DeviceState deviceState) {
        // Replaces any existing entry directly, without online or offline notices.
        deviceStates.put(mac, deviceState);
    }

    /**
     * Devices that are still remote-online stay online and get no offline notice.
     */
    public void setAllNearStateOff() {
        Enumeration<DeviceState> enumeration = deviceStates.elements();
        while (enumeration.hasMoreElements()) {
            DeviceState deviceState = enumeration.nextElement();
            deviceState.setNearState(0);
        }
    }

    /**
     * Devices that are still near-online stay online and get no offline notice.
     */
    public void setAllRemoteStateOff() {
        Enumeration<DeviceState> enumeration = deviceStates.elements();
        while (enumeration.hasMoreElements()) {
            DeviceState deviceState = enumeration.nextElement();
            deviceState.setRemoteState(0);
        }
    }

    /**
     * Also returns true for an empty map, so with no known devices the connectivity handler will
     * query the server.
     */
    public boolean isAllRemoteStateOff() {
        boolean isAllRemoteStateOff = true;
        Enumeration<DeviceState> enumeration = deviceStates.elements();
        while (enumeration.hasMoreElements()) {
            DeviceState deviceState = enumeration.nextElement();
            if (deviceState.isRemoteOnline()) {
                isAllRemoteStateOff = false;
                break;
            }
        }
        return isAllRemoteStateOff;
    }

    public Map<String, DeviceState> getDeviceStates() {
        return deviceStates;
    }

    public void handleRemoteStateReset(String uid, boolean setAllRemoteStateOff) {
        // Only a true flag has an effect. The response listener passes true when the server
        // reports no devices and false on success.
        if (setAllRemoteStateOff) {
            DeviceStateManager.getInstance().setAllRemoteStateOff();
        }
    }

    /**
     * 标记已删除设备为状态离线
     */
    public void markUnboundDevicesOff(HashMap<String, Integer> devices) {

        // The keys of devices are the MACs the server listed. Any known entry missing from them
        // goes remote-offline, and its near state is left alone. Example: known A, B and C with
        // the server listing A and B sets C remote-offline.
        for (Enumeration<DeviceState> iter = deviceStates.elements(); iter.hasMoreElements();) {
            DeviceState deviceState = iter.nextElement();
            Integer boundState = devices.get(deviceState.getMac());
            if (null == boundState) {
                deviceState.setRemoteState(0);
            }
        }
    }

    public void requestRemoteDeviceStates() {
        // The request is sent at once; the listeners built in RemoteStateFetcher apply its result
        // when the response arrives.
        new RemoteStateFetcher(true).send();
    }

    /**
     * Inner class, so the listeners can reach deviceStates and getDeviceState of the enclosing
     * manager.
     */
    class RemoteStateFetcher {

        private Response.Listener<JSONObject> responseListener;
        private boolean refreshSwitchState;
        private String uid;
        private Response.ErrorListener errorListener;

        public LogTrack requestLog;

        public RemoteStateFetcher(boolean refreshSwitchState) {
            requestLog = new LogTrack("GetDeviceStateFromRemote");
            responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // A null response is logged and leaves every state unchanged.
                    if (jsonObject == null) {
                        requestLog.append("response is null");
                        requestLog.flush();
                        return;
                    }

                    try {
                        String result = (String) jsonObject.get("result");
                        // With "1", each listed device gets its reported status, and unlisted
                        // entries are set off afterwards. With "0", every device goes
                        // remote-offline. Any other result changes nothing.
                        if (result.equals("1")) {
                            getInstance().handleRemoteStateReset(uid, false);
                            HashMap<String, Integer> deviceMacList = new HashMap<String, Integer>();
                            JSONArray devices = jsonObject.getJSONArray("data");
                            int length = devices.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject deviceObj = devices.getJSONObject(i);
                                String deviceMac = deviceObj.getString("mac");
                                int status = deviceObj.getInt("status");
                                deviceObj.getInt("switch");

                                DeviceState deviceState = getDeviceState(deviceMac);
                                if (deviceState == null) {
                                    deviceState = new DeviceState();
                                    deviceState.setMac(deviceMac);
                                    DeviceState known = deviceStates.putIfAbsent(deviceMac, deviceState);
                                    if (known != null) deviceState = known;
                                }

                                // Any status other than 1 counts as remote-offline.
                                deviceState.setRemoteState(status);

                                deviceMacList.put(deviceMac, status);

                            }

                            getInstance().markUnboundDevicesOff(deviceMacList);
                            requestLog.append("has data "+length);
                        } else if (result.equals("0")) {
                            getInstance().handleRemoteStateReset(uid, true);
                            requestLog.append("no data ");
                        } else {
                            requestLog.append("else result "+result);

                        }
                    }catch (Throwable e){
                        // A parse failure stops processing part-way: devices already updated keep
                        // their new status, and markUnboundDevicesOff is skipped.
                        requestLog.append("Exception : "+e.toString());
                    }
                    requestLog.flush();
                }
            };

            errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    requestLog.append("error : "+volleyError.toString());
                    requestLog.flush();
                }
            };

            this.refreshSwitchState = refreshSwitchState;
        }

        public void send() {
            // The user ID and token are read when the request is sent, not when the fetcher is
            // built.
            uid = UserManager.getUid();
            BaseRequest request = new BaseRequest("device/state", uid, UserManager.getToken()) {
            };
            request.setListener(responseListener);
            request.setErrorListener(errorListener);
            request.execute();
        }


    }

	/**
	 * Runs for the life of the process; an interrupt only cuts the current sleep short and the
	 * loop carries on.
	 */
	private class StateCheckThread extends Thread {
		long lastCheckTime;

		@Override
		public void run() {
			Logger.log(TAG, "DeviceStateCheckThread start");

			lastCheckTime = System.currentTimeMillis();

			while (true) {
				try {
					// Sleeping first means the first check comes five seconds after the thread
					// starts.
					Thread.sleep(5 * 1000);

					if (DeviceNoticeManager.isConnectingDevice() == false)
						DeviceNoticeManager.startDiscoverer();// 定时启动
					DeviceNoticeManager.startBroadcastServer();// 定时启动
					checkDeviceStates();
				} catch (InterruptedException e) {
				}
			}
		}

		private void checkDeviceStates() {
			Logger.log(TAG, "checkDeviceState");

			Enumeration<DeviceState> enumeration = deviceStates.elements();
			long nowTime = System.currentTimeMillis();
			while (enumeration.hasMoreElements()) {
				DeviceState deviceState = enumeration.nextElement();
				if (deviceState.isNearOnline()) {
					// Example: last near report at 0 s and a check at 35 s gives 35000 > 30000, so
					// the device is set not near. With a five-second period, a device expires
					// between 30 and about 35 seconds after its last report.
					if (nowTime - deviceState.getLastNearTime() > 30 * 1000) {
						deviceState.setNearState(0);
					}
					
				}
			}
		}
	}
}
