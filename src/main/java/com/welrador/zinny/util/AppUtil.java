package com.welrador.zinny.util;

import android.os.Process;

/**
 * 앱 프로세스 관련 기능.
 */
public final class AppUtil {
    private AppUtil() {
    }

    /**
     * 앱 프로세스를 종료한다.
     */
    public static void killAppProcess() {
        // Ends the process at once, and no lifecycle callbacks run.
        Process.killProcess(Process.myPid());
    }
}
