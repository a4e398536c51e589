/*
 * Wraps a Command so it can be sent as an HTTP POST. getHeader builds the request line, an X-Proto
 * header and a Content-Length, and getBody carries the serialized bytes as text. LoginPacket
 * builds a LOGIN command with a token, and PushAckPacket builds a PUSHACK command with one
 * timestamped heartbeat.
 */
package com.iflytek.pushclient.packet;

import com.iflytek.pushclient.packet.PushProtos.Command;
import com.iflytek.pushclient.packet.PushProtos.Heartbeat;

import java.nio.charset.Charset;

public class ProtoPacket extends Packet {
	protected Command proto;

	public ProtoPacket(Command proto) {
		this.proto = proto;
	}

	/**
	 * Leaves proto null, which gives an empty body and a Content-Length of 0 until setProto is
	 * called.
	 */
	public ProtoPacket() {
	}

	@Override
	public String getHeader() {
		StringBuffer httpHeader = new StringBuffer();
		httpHeader.append("POST / HTTP/1.1").append(lineSeparator);
		httpHeader.append("X-Proto: CommonMsg").append(lineSeparator);
		// Content-Length is the serialized byte count; getBody keeps one char per byte (ISO-8859-1).
		httpHeader.append("Content-Length: " + getLength()).append(lineSeparator);
		httpHeader.append(lineSeparator);
		return httpHeader.toString();
	}

	@Override
	public String getBody() {
		// ISO-8859-1 maps each byte to one char, so byte 0xFF becomes U+00FF and the text length
		// equals the byte count.
		return proto == null ? "" : new String(proto.toByteArray(), Charset.forName("ISO-8859-1"));
	}

	@Override
	protected int getLength() {
		return proto == null ? 0 : proto.toByteArray().length;
	}

	public Command getProto() {
		return proto;
	}

	public void setProto(Command proto) {
		this.proto = proto;
	}

	public static class LoginPacket extends ProtoPacket {
		public LoginPacket(String token) {
			Command.CommandBuilder cmd = Command.newBuilder();
			cmd.setToken(token);
			cmd.setType(Command.CommandType.LOGIN);
			this.setProto(cmd.build());
		}
	}

	public static class PushAckPacket extends ProtoPacket {
		public PushAckPacket(long timestamp) {
			Command.CommandBuilder cmd = Command.newBuilder();
			Heartbeat.HeartbeatBuilder hb = Heartbeat.newBuilder();
			hb.setTimestamp(timestamp);
			cmd.addHeartbeats(hb);
			cmd.setType(Command.CommandType.PUSHACK);
			this.setProto(cmd.build());
		}
	}
}
