/*
 * Runs a task on the main thread: inline when already there, so it finishes before the call
 * returns, and otherwise posted to the main looper to run later.
 */
package com.welrador.zinny.common;

import android.os.Handler;
import android.os.Looper;

/**
 * UI 스레드에서 Runnable을 실행한다.
 */
public final class UiThreadManager {
    private UiThreadManager() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
