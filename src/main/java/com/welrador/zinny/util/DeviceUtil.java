/*
 * Reads the device's ANDROID_ID from the secure settings through the context's content resolver.
 */
package com.welrador.zinny.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 디바이스 정보.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * 디바이스 아이디(ANDROID_ID)를 반환한다.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
