/*
 * Single-method callback that receives one packet per dispatch call.
 */
package com.iflytek.pushclient.packet;

public interface PacketConsumer {

	public void dispatch(Packet packet);
}
