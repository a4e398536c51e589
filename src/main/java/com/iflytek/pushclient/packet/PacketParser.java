/*
 * Decodes received bytes into a ProtoPacket that wraps a Command, and turns packets back into wire
 * text by joining header and body. Both parse methods return null instead of throwing when the
 * input is missing or cannot be decoded.
 */
package com.iflytek.pushclient.packet;

import com.iflytek.pushclient.http.RawHttpResponse;
import com.iflytek.pushclient.packet.PushProtos.Command;
import com.iflytek.pushclient.util.PushLog;

public class PacketParser {

	public static Packet parse(byte[] data) {
		ProtoPacket protoPacket = null;
		if (data != null && data.length != 0) {
			try {
				// Any decoding failure is logged and leaves the result null.
				Command cmd = Command.parseFrom(data);
				protoPacket = new ProtoPacket(cmd);
			} catch (Exception e) {
				PushLog.logWarnThrowable("PacketParser", "parserPacket | error", e);
			}
		}
		return protoPacket;
	}

	public static Packet parseResponse(RawHttpResponse httpResponse) {
		PushLog.logWarn("PacketParser", "parserPacket");
		if (httpResponse == null || httpResponse.getBody() == null || httpResponse.getBody().length == 0) {
			PushLog.logWarn("PacketParser", "parserPacket | httpResponse or body is null");
			return null;
		}
		return parse(httpResponse.getBody());
	}

	public static String toWireText(Packet packet) {
		return packet.getHeader() + packet.getBody();
	}

}
