package com.bradavan.dtcloud.b;

/**
 * LAN listener feeding what devices send to DeviceMessageDispatcher.
 */
public class DeviceBroadcastServer {

	public void startServer() {
		// pending [lan]
	}

	public void stopServer() {
		// pending [lan]
	}
}
