/*
 * Packet with no header and the one-character body "S".
 */
package com.iflytek.pushclient.packet;

public class EmptyPacket extends Packet {
	@Override
	public String getHeader() {
		return "";
	}

	@Override
	public String getBody() {
		return "S";
	}
}
