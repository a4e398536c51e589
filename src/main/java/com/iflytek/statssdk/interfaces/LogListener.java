package com.iflytek.statssdk.interfaces;

public interface LogListener {
    /**
     * 提交日志完毕
     */
    void onCompleted();
}
