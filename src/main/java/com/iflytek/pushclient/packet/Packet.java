/*
 * Base packet whose header and body default to empty strings and whose length defaults to zero;
 * subclasses override them.
 */
package com.iflytek.pushclient.packet;

public class Packet {

	protected final String lineSeparator = "\r\n";

	public String getHeader() {
		return "";
	}

	public String getBody() {
		return "";
	}
	
	protected int getLength() {
		return 0;
	}
}
