package com.welrador.zinny.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 비동기 콜백을 기다리기 위한 잠금. unlock이 lock보다 먼저 불려도 잃지 않는다.
 *
 * @param <T> 콜백이 전달하는 내용의 형.
 */
public class MutexLock<T> {
    /**
     * With a count of 1, the first unlock releases every waiter. A lock after that returns at
     * once, and further unlocks do nothing.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T content;

    private MutexLock() {
    }

    public static <T> MutexLock<T> createLock() {
        return new MutexLock<T>();
    }

    /**
     * unlock이 불릴 때까지 기다린다.
     */
    public void lock() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the call returns without an unlock, so the
            // content may still be unset.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * unlock이 불리거나 지정한 시간이 지날 때까지 기다린다.
     */
    public void lock(long millis) {
        try {
            // A timeout returns with no sign, so callers must check the content.
            latch.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void unlock() {
        latch.countDown();
    }

    public void setContent(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }
}
