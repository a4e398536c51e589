/*
 * Single-method test that reports whether a given packet is accepted.
 */
package com.iflytek.pushclient.packet;

public interface PacketFilter {
	boolean accept(Packet packet);
}
