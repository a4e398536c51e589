/*
 * Single-method callback that acts on one packet per handle call.
 */
package com.iflytek.pushclient.packet;

public interface PacketHandler {
	public void handle(Packet packet);
}
