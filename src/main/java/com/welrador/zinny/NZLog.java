/*
 * Thin wrappers over android.util.Log that prefix every tag with "Zinny.", so a call with the tag
 * "CoreManager" logs under "Zinny.CoreManager" and all SDK lines can be filtered by that prefix.
 */
package com.welrador.zinny;

import android.util.Log;

/**
 * SDK 로그.
 */
public final class NZLog {
    private static final String PREFIX = "Zinny.";

    private NZLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}
