/*
 * Checks that the app's manifest grants the push permissions and declares a matching receiver,
 * then gets a push registration token for a project ID. register runs checkManifest first and
 * gives up with an empty string if it throws. Otherwise it asks InstanceID for a token and falls
 * back to the older GoogleCloudMessaging registration when that token is empty. Both an empty
 * string and null mean no token, so callers should test the result with TextUtils.isEmpty.
 */
package com.welrador.zinny.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.core.ErrorLogManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GCMPushManager {

    private static final String TAG = "GCMPushManager";

    private GCMPushManager() {
    }

    /**
     * Returns "" on a manifest problem, null on an IOException from either token call, and
     * otherwise the token. The token calls block on the network, and PushService reaches this
     * method from a ThreadPoolManager task.
     */
    public static String register(Context context, String projectId) {
        NZLog.i(TAG, "register: " + projectId);

        try {
            checkManifest(context);
        } catch (Exception e) {
            NZLog.e(TAG, "Push Configuration Failed", e);
            return "";
        }

        InstanceID instanceID = InstanceID.getInstance(context);

        String token = null;
        try {
            token = instanceID.getToken(projectId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            if (TextUtils.isEmpty(token)) {
                // An empty InstanceID token is written to ErrorLogManager before the fallback
                // runs, so the fallback leaves a trace even when it succeeds.
                ErrorLogManager.writeLog("GetPushTokenFailed", null, null, null);

                GoogleCloudMessaging cloudMessaging = GoogleCloudMessaging.getInstance(context);
                token = cloudMessaging.register(projectId);
            }

        } catch (IOException e) {
            NZLog.e(TAG, e.toString(), e);
            token = null;
        }

        return token;
    }

    /**
     * Stops at the first problem it finds, so each call reports only one missing item.
     */
    private static void checkManifest(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();

        List<String> permissionList = new ArrayList<>();
        permissionList.add("android.permission.INTERNET");
        permissionList.add("android.permission.GET_ACCOUNTS");
        permissionList.add("android.permission.USE_CREDENTIALS");
        permissionList.add("android.permission.VIBRATE");
        // This permission is named after the app's own package, e.g.
        // com.example.app.permission.C2D_MESSAGE for package com.example.app.
        permissionList.add(context.getPackageName() + ".permission.C2D_MESSAGE");
        permissionList.add("com.google.android.c2dm.permission.RECEIVE");

        for (String permission : permissionList) {
            NZLog.d(TAG, "Check permission: " + permission);

            // getPermissionInfo throws NameNotFoundException when the permission is not defined on
            // the device; otherwise its result is only logged.
            PermissionInfo pmInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            NZLog.d(TAG, "Check permission : " + permission + " protection level : " + pmInfo.protectionLevel);

            int state = packageManager.checkPermission(permission, context.getPackageName());
            if (state != PackageManager.PERMISSION_GRANTED) {
                throw new IllegalStateException("Not granted permission : " + permission);
            }
        }

        Intent pushReceiverIntent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The category must equal the package name, so only this app's RECEIVE receivers match the
        // query.
        pushReceiverIntent.addCategory(context.getPackageName());
        NZLog.d(TAG, "Check Receiver : " + pushReceiverIntent);

        List<ResolveInfo> receiverList = packageManager.queryBroadcastReceivers(pushReceiverIntent, 0);
        if (receiverList.isEmpty()) {
            throw new IllegalStateException("Not found Receiver : " + pushReceiverIntent);
        } else {
            NZLog.d(TAG, "Push BroadcastReceiver: " + receiverList.get(0).activityInfo.toString());
        }
    }

}
