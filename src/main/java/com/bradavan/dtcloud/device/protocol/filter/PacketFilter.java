/*
 * Contract for the dispatcher's filter chain: one callback per transport, each receiving parsed
 * packets of that transport, so an implementation must check the packet's type fields itself and
 * ignore the rest.
 */
package com.bradavan.dtcloud.device.protocol.filter;

import com.bradavan.dtcloud.util.LogTrack;
import com.bradavan.dtcloud.device.protocol.packet.MqttPacket;
import com.bradavan.dtcloud.device.protocol.packet.TcpPacket;
import com.bradavan.dtcloud.device.protocol.packet.UdpPacket;

public abstract class PacketFilter {

    public abstract void onMqttPacket(LogTrack logObject, MqttPacket receivePacket);

    public abstract void onTcpPacket(LogTrack logObject, TcpPacket receivePacket);

    public abstract void onUdpPacket(LogTrack logObject, UdpPacket receivePacket);
}
