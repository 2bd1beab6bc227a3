package com.bradavan.dtcloud.b.d;

import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.DeviceMessageDispatcher;
import com.bradavan.dtcloud.device.search.DeviceSearcher;
import com.bradavan.dtcloud.device.search.SearchCallback;

/**
 * Finds devices on the LAN and marks them near-online: a DeviceSearcher with the discovery probe
 * (command 0x08) whose answers go to DeviceMessageDispatcher.reportDeviceInfo.
 */
public class DeviceDiscoverer {

	/**
	 * "8" is parsed as decimal, giving command byte 0x08, the discovery probe.
	 */
	private final DeviceSearcher searcher = new DeviceSearcher("8");

	/**
	 * The callback is set before start, so the first answers already reach the dispatcher. Calling
	 * again while running only swaps the callback, because start then does nothing.
	 */
	public void startDiscovery() {
		searcher.setSearchCallback(new SearchCallback() {
			@Override
			public void onDeviceFound(DeviceInfo deviceInfo) {
				DeviceMessageDispatcher.getInstance().reportDeviceInfo(deviceInfo);
			}
		});
		searcher.start();
	}

	public void stopDiscovery() {
		searcher.stop();
	}
}
