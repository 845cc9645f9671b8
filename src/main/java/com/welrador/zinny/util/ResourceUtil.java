/*
 * Reads the app's resources: string arrays by name, and strings and colors by resource id.
 */
package com.welrador.zinny.util;

import android.content.Context;

/**
 * 앱의 리소스를 읽는다.
 */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    /**
     * 이름으로 앱의 문자열 배열을 찾는다. 없으면 null.
     */
    public static String[] getStringArray(Context context, String name) {
        // getIdentifier gives 0 when the package has no array of that name, and that becomes null
        // here instead of a resource lookup exception.
        int id = context.getResources().getIdentifier(name, "array", context.getPackageName());
        return id != 0 ? context.getResources().getStringArray(id) : null;
    }

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * Uses the single-argument getColor, which ignores the theme; the annotation only silences the
     * deprecation warning.
     */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
