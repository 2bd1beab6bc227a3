/*
 * Binds one UDP socket on the app port and runs a daemon thread that receives into a reused buffer
 * and passes each datagram to the dispatcher. stopServer closes the socket, which ends that loop,
 * so a later startServer can bind again.
 */
package com.bradavan.dtcloud.b;

import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.device.protocol.DeviceMessageDispatcher;
import com.bradavan.dtcloud.util.LogTrack;
import com.bradavan.dtcloud.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/**
 * LAN listener feeding what devices send to DeviceMessageDispatcher: UDP datagrams (UdpPacket) on
 * Defaults.appPort.
 */
public class DeviceBroadcastServer {

	private DatagramSocket socket;

	/**
	 * Does nothing while a socket is open. If the bind fails, socket stays null, so a later call
	 * tries again.
	 */
	public synchronized void startServer() {
		if (socket != null) {
			return;
		}
		try {
			socket = new DatagramSocket(Defaults.appPort);
		} catch (IOException e) {
			Logger.log("DeviceBroadcastServer", "cannot listen on " + Defaults.appPort + ": " + e);
			return;
		}
		final DatagramSocket s = socket;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[2048];
				while (!s.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						s.receive(packet);
						// The copy is needed because the 2048-byte buffer is reused: a 10-byte
						// datagram passes exactly 10 bytes.
						DeviceMessageDispatcher.getInstance().onUdpData(Arrays.copyOf(buffer, packet.getLength()),
								new LogTrack("udp " + packet.getAddress()));
					} catch (IOException e) {
						// closed by stopServer, or a bad datagram
					}
				}
			}
		}, "DeviceBroadcastServer");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stopServer() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
}
