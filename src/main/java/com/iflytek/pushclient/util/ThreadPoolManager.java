/*
 * Exposes one process-wide executor built from a bounded queue and named threads.
 */
package com.iflytek.pushclient.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * by default, use static thread pool executor
 */
public final class ThreadPoolManager {

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(15);

    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {

            Thread t = new Thread(r, "ThreadPoolManager_Task #" + this.threadNumber.getAndIncrement());

            t.setPriority(Thread.NORM_PRIORITY);

            return t;
        }
    };

    /**
     * Tasks start up to 10 core threads, then wait in the 15-slot queue, then add threads up to
     * 15; idle threads above the core count end after 10 s. With 15 running and 15 queued,
     * DiscardPolicy drops a 31st task silently.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(10, 15, 10, TimeUnit.SECONDS,
            workQueue, threadFactory, new ThreadPoolExecutor.DiscardPolicy());
}
