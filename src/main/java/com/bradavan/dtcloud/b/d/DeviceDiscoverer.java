package com.bradavan.dtcloud.b.d;

/**
 * Finds devices on the LAN and marks them near-online.
 */
public class DeviceDiscoverer {

	public void startDiscovery() {
		// pending [lan]
	}

	public void stopDiscovery() {
		// pending [lan]
	}
}
