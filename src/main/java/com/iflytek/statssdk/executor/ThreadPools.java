package com.iflytek.statssdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求的线程池
 */
public final class ThreadPools {

    /**
     * At most two requests run at once; further submissions wait in an unbounded queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);
}
