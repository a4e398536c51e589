/*
 * Declares a replaceable upload channel that receives keyed log lists under a numeric type and
 * reports completion through a listener.
 */
package com.iflytek.statssdk.interfaces;

import com.iflytek.statssdk.upload.OnRequestEndListener;

import java.util.List;
import java.util.Map;

/**
 * 自定义上报通道
 */
public interface ILogUploadInterface {

    /**
     * The boolean result comes from the implementation; the listener receives the request outcome.
     */
    boolean uploadLog(int type,
                      Map<String, List<String>> logs,
                      OnRequestEndListener listener);
}
