/*
 * Wraps an HttpResponse and reads its entity into a string on demand. The text is always decoded
 * as UTF-8, whatever charset the response declares.
 */
package com.iflytek.pushclient.http;

import com.iflytek.pushclient.exception.WrappedPushException;
import com.iflytek.pushclient.util.PushLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.CharArrayBuffer;

/**
 *<br>描述：防止实体类content过大，封装容易阅读一些<br>
 */
public class ResponseBodyReader {
	
	private static Pattern numericEntityPattern = Pattern.compile("&#([0-9]{3,5});");
	
	private String tag = "Response";
	private final HttpResponse response;
	
	public ResponseBodyReader(final HttpResponse response) {
		this.response = response;
	}

    /**
     * A null response gives null. Read failures come back as WrappedPushException.
     */
    public String getBody() throws WrappedPushException {
    	if(response == null){
    		return null;
    	}
        try {
			return readEntity(response.getEntity());
		} catch (IOException e) {
			throw new WrappedPushException(e.getMessage(), e);
		}
    }

	/**
	 * A null entity throws IllegalArgumentException, while a null content stream gives "". Lengths
	 * above Integer.MAX_VALUE are refused.
	 */
	private String readEntity(HttpEntity entity) throws IOException, WrappedPushException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
            
        String charset = "UTF-8";

        // getContentLength returns -1 when the length is unknown, so the buffer then starts at
        // 4096 chars and grows as needed.
        int capacity = (int)entity.getContentLength();
        if (capacity < 0) {
            capacity = 4096;
        }
        
        PushLog.logWarn(tag, capacity + " content length");
        Reader reader = new BufferedReader(new InputStreamReader(instream,charset));
        CharArrayBuffer buffer = new CharArrayBuffer(capacity);
        try {
            char[] tmp = new char[1024];
            int count;
            // Reads up to 1024 chars at a time until end of stream. The reader is closed in
            // finally, which also closes the entity stream.
            while((count = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, count);
            }
        } finally {
            reader.close();
        }
        
        return buffer.toString();
    }

}
