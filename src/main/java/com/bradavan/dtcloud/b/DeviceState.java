/*
 * Holds one device's MAC, its LAN IP and two presence signals: remoteState, the status reported by
 * the server, and nearState, presence on the local network. A device counts as online when either
 * signal equals 1. Both setters compare isOnline before and after the change under the object's
 * lock. They report only real transitions to DeviceStateManager, which passes them on to the state
 * callbacks.
 */
package com.bradavan.dtcloud.b;

public class DeviceState {
	
	/** 设备MAC */
	private String mac;
	/** 设备在局域网中的IP */
	private String ip;
	/** 服务器端设备状态 */
	private int remoteState = -1;
	/** 是否存在于局域网中 */
	private int nearState = -1;

	/** 上次的nearState状态为1的时间 */
	private long lastNearTime;

	public String getMac() {
		return mac;
	}

	/**
	 * 服务器端设备状态，1为在线，0为离线
	 */
	public void setRemoteState(int remoteState) {
		// Any value other than 1, including 0 or -1, counts as offline.
		System.out.println("setRemoteState mac:" + mac + ", remoteState:" + remoteState);
		synchronized (this) {
			boolean oldIsOnline = isOnline();
			this.remoteState = remoteState;
			boolean newIsOnline = isOnline();

			// Example: with nearState 1, a change of remoteState from 1 to 0 leaves isOnline true,
			// so no notice is sent.
			if (!oldIsOnline && newIsOnline)
				DeviceStateManager.getInstance().notifyDeviceOnline(this);
			else if (oldIsOnline && !newIsOnline)
				DeviceStateManager.getInstance().notifyDeviceOffline(this);
		}
		
	}

	public void setLastNearTime(long nearStateOnLastTime) {
		this.lastNearTime = nearStateOnLastTime;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setNearState(int nearState) {
		System.out.println("setNearState mac:" + mac + ", nearState:" + nearState);
		synchronized (this) {
			boolean oldIsOnline = isOnline();
			this.nearState = nearState;
			// lastNearTime is refreshed only on a near-online report. DeviceStateManager's check
			// thread measures its 30-second expiry from this time.
			if (nearState == 1)
				setLastNearTime(System.currentTimeMillis());
			boolean newIsOnline = isOnline();

			if (!oldIsOnline && newIsOnline)
				DeviceStateManager.getInstance().notifyDeviceOnline(this);
			else if (oldIsOnline && !newIsOnline)
				DeviceStateManager.getInstance().notifyDeviceOffline(this);
		}
		
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isOnline() {
		return nearState == 1 || remoteState == 1;
	}

	public boolean isNearOnline() {
		return nearState == 1;
	}

	public boolean isRemoteOnline() {
		return remoteState == 1;
	}

	public String getIp() {
		return ip;
	}

	public long getLastNearTime() {
		return lastNearTime;
	}

}
