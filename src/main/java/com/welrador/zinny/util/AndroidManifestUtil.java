/*
 * Checks the app's own package for a declared activity, for granted permissions and for a
 * meta-data key. Each check returns success, or a 3001 result naming the item it could not find.
 * Every check asks the PackageManager about the package of the context it is given. getMetaData is
 * public as well, and returns null when the package lookup fails.
 */
package com.welrador.zinny.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welrador.zinny.NZResult;

import java.util.List;

/**
 * 앱의 매니페스트에 필요한 선언이 있는지 확인한다. 없으면 3001로 실패한다.
 */
public final class AndroidManifestUtil {
    private static final int NOT_DECLARED = 3001;

    private AndroidManifestUtil() {
    }

    public static NZResult<Void> checkActivity(Context context, String className) {
        try {
            // Flags 0 are enough, since only whether the lookup throws NameNotFoundException
            // matters.
            context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
            return NZResult.getSuccessResult();
        } catch (PackageManager.NameNotFoundException e) {
            return NZResult.getResult(NOT_DECLARED, "activity is not declared: " + className);
        }
    }

    public static NZResult<Void> checkPermissions(Context context, List<String> permissions) {
        // Stops at the first permission that is not granted; an empty list succeeds.
        for (String permission : permissions) {
            if (context.getPackageManager().checkPermission(permission, context.getPackageName())
                    != PackageManager.PERMISSION_GRANTED) {
                return NZResult.getResult(NOT_DECLARED, "permission is not granted: " + permission);
            }
        }
        return NZResult.getSuccessResult();
    }

    public static NZResult<Void> checkMetaData(Context context, String name) {
        Bundle metaData = getMetaData(context);
        // Only the key's presence is checked, whatever its value. A missing meta-data block counts
        // the same as a missing key.
        if (metaData == null || !metaData.containsKey(name)) {
            return NZResult.getResult(NOT_DECLARED, "meta-data is not declared: " + name);
        }
        return NZResult.getSuccessResult();
    }

    /**
     * 앱의 meta-data를 반환한다. 없으면 null.
     */
    public static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
