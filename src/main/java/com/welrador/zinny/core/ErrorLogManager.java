/*
 * Joins name, message and detail as "name: message : detail" and logs it with the throwable at
 * error level under Zinny.ErrorLogManager.
 */
package com.welrador.zinny.core;

import com.welrador.zinny.NZLog;

/**
 * SDK 내부 오류를 기록한다.
 */
public final class ErrorLogManager {
    private static final String TAG = "ErrorLogManager";

    private ErrorLogManager() {
    }

    public static void writeLog(String name, String message, String detail, Throwable throwable) {
        NZLog.e(TAG, name + ": " + message + " : " + detail, throwable);
    }
}
