/*
 * Keeps local-network device discovery and the device broadcast server running only while Wi-Fi is
 * connected, and passes device messages to registered callbacks on a background executor. init
 * must run first: it stores the context that the Wi-Fi checks read, creates the callback list,
 * registers the network observer and starts both services. The observer reacts to Wi-Fi and
 * connectivity broadcasts. It starts or stops the local services, clears near presence on Wi-Fi
 * loss, and asks DeviceStateManager to refresh or clear server-side states. The connectingDevice
 * flag holds discovery off while a device is being connected; both the observer and
 * DeviceStateManager's check thread consult it before restarting discovery.
 */
package com.bradavan.dtcloud.b;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;

import com.bradavan.dtcloud.b.d.DeviceDiscoverer;
import com.bradavan.dtcloud.util.AsyncExecutor;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.NetworkUtils;
import com.bradavan.dtcloud.net.NetworkMonitor;
import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceNoticeManager {

	/**
	 * Tag used for the broadcast server's start and stop log lines; the observer logs under its
	 * own tag.
	 */
	private final static String TAG = "DeviceNoticeBroadcastServer";

	/**
	 * Set by init. The Wi-Fi and network checks in the observer and both start methods read it, so
	 * they depend on init having run.
	 */
	private static Context appContext;

	/**
	 * Null means not running. Each start method creates an instance only when its field is null,
	 * and each stop method resets it to null, so repeated starts do not stack instances.
	 */
	private static DeviceBroadcastServer broadcastServer = null;
	private static DeviceDiscoverer discoverer = null;

	/**
	 * True while a device is being connected; it blocks discovery restarts from the observer and
	 * from DeviceStateManager's check thread.
	 */
	private static boolean connectingDevice = false;

	/**
	 * Copy-on-write list, so a dispatch task can iterate on a worker thread while callbacks are
	 * added or removed. It stays null until init, so the add and remove methods need init first.
	 */
	private static CopyOnWriteArrayList<DTIDeviceMessageCallback> messageCallbacks = null;

	private static NetworkStateObserver networkStateObserver = new NetworkStateObserver() {
		@Override
		public void onNetworkStateReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			StringBuffer sbLog = new StringBuffer();
			sbLog.append("------action : " + action);

			// The supplicant branch only reads the flag; nothing beyond the action name is logged
			// for it.
			if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
				final boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
				if (connected) {
				}
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// 当网络状态改变时
				NetworkInfo info = intent.getParcelableExtra (WifiManager.EXTRA_NETWORK_INFO);
				// Only Wi-Fi network info drives the local services. The CONNECTED state starts
				// them, with discovery skipped while a device is being connected. Any other
				// detailed state, such as CONNECTING or DISCONNECTED, stops both and marks every
				// device not near.
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					if (info.getDetailedState() == DetailedState.CONNECTED) {
						sbLog.append("------TYPE_WIFI Connected");
						if (!connectingDevice)
							startDiscoverer();
						startBroadcastServer();
					} else {
						sbLog.append("------TYPE_WIFI Disconnected");
						stopDiscoverer();
						stopBroadcastServer();
						DeviceStateManager.getInstance().setAllNearStateOff();
					}
				}
				// Whatever the network type, overall connectivity decides the server side.
				// Connected sends a fresh state query; disconnected marks every device
				// remote-offline.
				if (true == NetworkUtils.isNetworkConnected(appContext)) {
					sbLog.append("------Network Connected");
					DeviceStateManager.getInstance().requestRemoteDeviceStates();
				} else {
					sbLog.append("------Network Disconnected");
					DeviceStateManager.getInstance().setAllRemoteStateOff();
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Unlike the Wi-Fi branch, this branch re-queries the server only when no device
				// is currently remote-online.
				if (true == NetworkUtils.isNetworkConnected(appContext)) {
					sbLog.append("------Network Connected");
					boolean isAllRemoteStateOff = DeviceStateManager.getInstance().isAllRemoteStateOff();
					if (isAllRemoteStateOff) {
						DeviceStateManager.getInstance().requestRemoteDeviceStates();
					}
				} else {
					sbLog.append("------Network Disconnected");
					DeviceStateManager.getInstance().setAllRemoteStateOff();
				}
			} else {
				// Any other action is handled the same way as a connectivity change.
				if (true == NetworkUtils.isNetworkConnected(appContext)) {
					sbLog.append("------Network Connected");
					boolean isAllRemoteStateOff = DeviceStateManager.getInstance().isAllRemoteStateOff();
					if (isAllRemoteStateOff) {
						DeviceStateManager.getInstance().requestRemoteDeviceStates();
					}
				} else {
					sbLog.append("------Network Disconnected");
					DeviceStateManager.getInstance().setAllRemoteStateOff();
				}
			}

			// One log line per broadcast, built from the pieces appended above.
			Logger.log("onNetworkStateReceive", sbLog.toString());
		}
	};

	/**
	 * The context is stored before the start calls because both of them check Wi-Fi through it.
	 */
	public static void init(Context context) {
		appContext = context;
		messageCallbacks = new CopyOnWriteArrayList<DTIDeviceMessageCallback>();
		NetworkMonitor.getInstance(context).addObserver(networkStateObserver);
		startDiscoverer();
		startBroadcastServer();
	}

	/**
	 * A callback already in the list, compared by equals, is not added a second time.
	 */
	public static void addMessageCallback(DTIDeviceMessageCallback callback) {
		if (!messageCallbacks.contains(callback)) {
			messageCallbacks.add(callback);
		}
	}

	/**
	 * A null callback is ignored.
	 */
	public static void removeMessageCallback(DTIDeviceMessageCallback callback) {
		if (callback != null) {
			messageCallbacks.remove(callback);
		}
	}

	/**
	 * The callbacks run on AsyncExecutor, so this returns before any of them runs. The catch
	 * covers only a failure to submit the task; exceptions thrown by a callback happen later on
	 * the worker thread.
	 */
	public static void dispatchMessage(final String mac, final String msgType, final byte[] msgBody) {
		try {
			AsyncExecutor.execute(new Runnable() {
				@Override
				public void run() {
					for (DTIDeviceMessageCallback callback : messageCallbacks) {
						callback.onMessageReceive(mac, msgType, msgBody);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing true stops discovery at once. Passing false restarts it, though only if Wi-Fi is
	 * connected at that moment.
	 */
	public static void setConnectingDevice(boolean connecting) {
		connectingDevice = connecting;
		if (connecting) {
			stopDiscoverer();
		}else{
			startDiscoverer();
		}
	}

	public static boolean isConnectingDevice() {
		return connectingDevice;
	}

	/**
	 * Synchronized because the network observer and the five-second check thread both call this;
	 * without it, both could see null and create two discoverers.
	 */
	public static synchronized void startDiscoverer() {
		if (NetworkUtils.isWifiConnected(appContext)) {
			if (discoverer == null) {
				discoverer = new DeviceDiscoverer();
				discoverer.startDiscovery();
			}
		}
	}

	/**
	 * The reference is cleared even when it is already null, so the next start always builds a
	 * fresh discoverer.
	 */
	public static synchronized void stopDiscoverer() {
		if (discoverer != null)
			discoverer.stopDiscovery();
		discoverer = null;
	}

	/**
	 * The check thread calls this every five seconds as well. It does nothing while a server
	 * exists or while Wi-Fi is down.
	 */
	public static void startBroadcastServer() {
		if (NetworkUtils.isWifiConnected(appContext)) {
			if (broadcastServer == null) {
				Logger.log(TAG, "startBroadcastServer");
				broadcastServer = new DeviceBroadcastServer();
				broadcastServer.startServer();
			}
		}
	}

	/**
	 * Only the observer calls this, when Wi-Fi is lost.
	 */
	private static void stopBroadcastServer() {
		if (broadcastServer != null) {
			broadcastServer.stopServer();
			Logger.log(TAG, "stopBroadcastServer");
		}
		broadcastServer = null;
	}

}
