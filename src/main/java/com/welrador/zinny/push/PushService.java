/*
 * Registers the device for push each time a user logs in. initialize stores the context and adds a
 * CoreManager listener whose onLogin runs register on a ThreadPoolManager thread. register
 * resolves the GCM project ID from the app profile and caches it in a static field. It then gets a
 * token from GCMPushManager and stores that token, with the device ID, on the current player.
 * register reads the stored context, so initialize must run first.
 */
package com.welrador.zinny.push;

import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.profile.AppProfileService;
import com.welrador.zinny.util.DeviceUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PushService {

    private static final String TAG = "PushService";

    private static final String FIELD_KEY_GCM_PROJECT_ID = "gcmProjectId";

    private static Context context;

    private static String gcmProjectId;

    private PushService() {
    }

    public static void initialize(Context ctx) {
        NZLog.i(TAG, "initialize");

        // Once a non-null context is stored, later calls skip this block, so repeated initialize
        // calls add no duplicate login listeners.
        if (context == null) {
            context = ctx;

            CoreManager coreManager = CoreManager.getInstance();
            coreManager.addCoreStateListener(new CoreManager.CoreStateListener() {
                @Override
                public void onLogin() {
                    // register waits on the profile lookup and the token calls, so it runs on a
                    // pool thread rather than in the login callback.
                    ThreadPoolManager.run(new Runnable() {
                        @Override
                        public void run() {
                            register();
                        }
                    });
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onLogout() {
                }

            });
        }
    }

    public static void register() {
        NZLog.i(TAG, "register");

        // The profile is queried only while the cached ID is empty, so one good lookup serves
        // every later login. An empty value read from the profile is cached as empty, which
        // triggers a new lookup next time.
        if (TextUtils.isEmpty(gcmProjectId)) {
            List<String> fields = Arrays.asList(FIELD_KEY_GCM_PROJECT_ID);
            NZResult<Map<String, Object>> getAppInfoResult = AppProfileService.getAppInfo(fields);
            if (!getAppInfoResult.isSuccess()) {
                NZLog.e(TAG, "getAppInfoResult: " + getAppInfoResult);
                return;
            }

            Map<String, Object> fieldMap = getAppInfoResult.getContent();
            if (!fieldMap.containsKey(FIELD_KEY_GCM_PROJECT_ID)) {
                NZLog.e(TAG, "gcm project id is not registered in app profile");
                return;
            }

            gcmProjectId = (String) fieldMap.get(FIELD_KEY_GCM_PROJECT_ID);
            if (TextUtils.isEmpty(gcmProjectId)) {
                NZLog.e(TAG, "gcm project id is invalid: " + gcmProjectId);
                return;
            }
        }

        String pushToken = GCMPushManager.register(context, gcmProjectId);
        // isEmpty catches both failure results of GCMPushManager.register, the empty string and
        // null.
        if (TextUtils.isEmpty(pushToken)) {
            NZLog.w(TAG, "GCM Push Register Failed");
        } else {
            // zinny-sdk에 푸시 토큰을 등록하는 작업
            NZResult<Void> result = registerPushToken(pushToken);
            NZLog.i(TAG, "registerDeviceToken: " + result);
        }
    }

    private static NZResult<Void> registerPushToken(String pushToken) {
        NZLog.i(TAG, "registerPushToken: " + pushToken);

        // LinkedHashMap keeps pushToken ahead of deviceId in the update payload.
        Map<String, Object> fieldMap = new LinkedHashMap<>();
        fieldMap.put("pushToken", pushToken);
        fieldMap.put("deviceId", DeviceUtil.getDeviceId(context));

        // The updatePlayer result is returned to register, which only logs it.
        return CoreManager.getInstance().getPlayer().updatePlayer(fieldMap);
    }
}
