/*
 * Runs background tasks on one shared cached pool, which reuses idle threads and starts new ones
 * otherwise, so tasks never queue behind each other.
 */
package com.welrador.zinny.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 작업 스레드에서 Runnable을 실행한다.
 */
public final class ThreadPoolManager {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public static void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
