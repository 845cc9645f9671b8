package com.welrador.zinny.common;

import android.os.AsyncTask;

/**
 * AsyncTask를 실행한다. 작업들은 서로를 기다리지 않도록 스레드 풀에서 실행된다.
 */
public final class AsyncTaskManager {
    private AsyncTaskManager() {
    }

    public static void execute(AsyncTask<Object, ?, ?> task) {
        // The thread-pool executor lets tasks run side by side instead of one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
