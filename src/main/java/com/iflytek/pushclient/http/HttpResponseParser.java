/*
 * Reads one HTTP-style response straight off a raw socket stream, byte by byte, without any HTTP
 * library. parseResponse reads the first byte to choose between a one-byte simple packet and a
 * full response. For a full response it reads the status line, then header lines up to the blank
 * line, then exactly Content-Length body bytes. Each step consumes the stream in order, so the
 * helpers must be called in that sequence on the same stream. Lines are split on CR followed by
 * one more byte, and text is decoded with the platform default charset.
 */
package com.iflytek.pushclient.http;

import com.iflytek.pushclient.util.PushLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 *<br>描述：用原始socket的输入流 传递的数据，解析出一个http应答<br>
 */
public class HttpResponseParser {
	private static final byte[] CRLF = {13,10};
	/**
	 * 解析出一个Http应答数据
	 * @param in 原始socket的输入流
	 * @return  解析出的应答
	 * @throws IOException
	 */
	public static RawHttpResponse parseResponse(InputStream in) throws IOException{

		// The first byte decides the packet type, and it is then handed to readStatusLine so it is
		// not lost from the status line.
		int b = in.read();
		PushLog.logWarn("HttpResponseParser", "readResponse | " + (byte)b);
		// read() returns 0 to 255, or -1 at end of stream; a leading zero byte is treated the same
		// as end of stream.
		if (b == 0 || b == -1){
			PushLog.logWarn("HttpResponseParser", "readResponse | b = 0 or -1, it's exception");
			throw new IOException("the reader return -1");
		}
		// 65 is ASCII 'A', a one-byte packet with no status line, headers or body; the returned
		// response holds only the simple-packet flag.
		if(b == 65){
			PushLog.logWarn("HttpResponseParser", "readResponse | packet: A");
			RawHttpResponse response = new RawHttpResponse();
			response.setSimplePacket(true);
			return response;
		}
		String statusLine = readStatusLine(in, b);
		PushLog.logWarn("HttpResponseParser", "readResponse | statusLine = " + statusLine);
		
		Map<String, String> headers = readHeaders(in);
		// Content-Length is required: a missing header passes null to Integer.valueOf, which
		// throws NumberFormatException, not IOException.
		int contentLength = Integer.valueOf(headers.get("Content-Length"));
		PushLog.logWarn("HttpResponseParser", "readResponse | contentLength = " + contentLength);

		byte[] body = readResponseBody(in, contentLength);
		PushLog.logWarn("HttpResponseParser", "readResponse | body = " + new String(body));

		RawHttpResponse response = new RawHttpResponse(statusLine, headers, body);		
		return response;
	}

	/**
	 * 读出一个向服务器请求http请求的响应body
	 * @param in  输入流
	 * @param contentLength  body 的长度
	 * @return byte[]所包含 响应数据
	 * @throws IOException
	 */
	private static byte[] readResponseBody(InputStream in, int contentLength)
			throws IOException {
		// A length of 0 gives a zero-size buffer; the loop is never entered and an empty array is
		// returned.
		if (contentLength < 0) {
			PushLog.logWarn("HttpResponseParser", "readResponseBody | invalid contentLength = " + contentLength);
			throw new IOException("invalid content length: " + contentLength);
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads go in chunks of at most 4096 bytes, each capped to what is left; for example,
		// 10000 bytes arrive as 4096, 4096 and 1808.
		byte[] buffer = new byte[Math.min(contentLength, 4096)];
		int total = 0;
		int len ;	
		while (total < contentLength
				&& (len = in.read(buffer, 0, Math.min(buffer.length, contentLength - total))) > 0) {
			bos.write(buffer, 0, len);
			total += len;
		}
		// The loop also stops when read returns 0 or -1, so any shortfall here means the stream
		// ended early.
		if (total < contentLength){
			PushLog.logWarn("HttpResponseParser", "readResponseBody | len = 0 or -1, it's exception");
			throw new IOException("the reader return -1");
		}
		buffer = bos.toByteArray();	
		bos.close();			
		return buffer;
	}

	/**
	 * 读出http响应的header字段
	 * @param in 输入流
	 * @return header的字段对应的key/value
	 * @throws IOException
	 */
	private static Map<String, String> readHeaders(InputStream in)
			throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		while (true) {		
			String line = readLine(in);
			// An empty line marks the end of the header block.
			if ("".equals(line))
				break;
			// Each header needs ": " in it. A line without it leaves one part and throws
			// ArrayIndexOutOfBoundsException. A value that itself holds ": " keeps only the text
			// before its second separator. A repeated key keeps the last value.
			String[] parts = line.split(": ");
			String key = parts[0];
			String value = parts[1];		
			headers.put(key, value);
		}
		return headers;
	}


	/**
	 * 读出http请求的响应的第一行
	 * @param in 输入流
	 * @param b 进入前已经读出的第一个字节
	 * @return 第一行信息
	 * @throws IOException
	 */
	private static String readStatusLine(InputStream in, int b)
			throws IOException {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(b);
		while ((b = in.read()) != 13/* \r */) {		
			if (b == -1) {
				throw new IOException("the reader return -1");
			}
			bos.write(b);
		}
		// The byte after CR is taken to be LF and is dropped without checking.
		in.read();// 读走 \n 
		bos.flush();
		String str = bos.toString();
		bos.close();
		return str;
	}

	/**
	 * 读一行，并且去掉 回车符和换行符
	 * @param in 输入流
	 * @return 一行信息
	 * @throws IOException
	 */
	private  static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		int b;
		// Collects bytes up to CR, so a bare LF stays inside the line. End of stream before CR
		// throws.
		while((b = in.read()) != 13/* \r */){
			if (b == -1) {
				throw new IOException("the reader return -1");
			}
			bos.write(b);			
		}
		in.read();//读走 \n 	
		String str = bos.toString();
		PushLog.logWarn("HttpResponseParser", "readLine | " + str);
		return str; 		
	}
}
