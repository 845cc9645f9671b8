/*
 * Routes idp operations by idp code. The device code is answered directly without a handler; other
 * codes go to handlers kept in a map that initialize fills only with those Facebook and Google
 * handlers whose own setup succeeded. A code with no handler, including one asked for before
 * initialize, gets a 4000 result. Lookups lowercase the code, and access to the map is guarded by
 * the class lock.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.DeviceUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * idp 식별자로 idp 인증 핸들러를 골라 인증을 처리한다. "zd3"는 디바이스 계정으로, 외부 인증 없이
 * 디바이스 아이디로 만든다.
 */
public final class IdpAuthManager {
    private static final String TAG = "IdpAuthManager";

    // 초기화에 성공한 핸들러들.
    private static final Map<String, IdpAuthHandler> handlers = new LinkedHashMap<String, IdpAuthHandler>();

    private IdpAuthManager() {
    }

    /**
     * Facebook과 Google 핸들러를 만들어 초기화한다. 초기화에 실패한 idp는 쓸 수 없다.
     */
    public static synchronized void initialize(Activity activity) {
        // Both handlers are set up synchronously on the caller's thread; a repeated call replaces
        // a stored handler only when the new one initializes.
        initialize(activity, NZIdpAccount.IDP_CODE_FACEBOOK, new NZFacebookAuth());
        initialize(activity, NZIdpAccount.IDP_CODE_GOOGLE, new NZGoogleAuth());
    }

    private static void initialize(Activity activity, String idpCode, IdpAuthHandler handler) {
        NZResult<Void> result = handler.initialize(activity);
        NZLog.i(TAG, "initialize: " + idpCode + " : " + result);
        if (result.isSuccess()) {
            // A failed idp is left out of the map, so later calls for it get 4000.
            handlers.put(idpCode, handler);
        }
    }

    private static synchronized IdpAuthHandler getHandler(String idpCode) {
        // Locale.US keeps lowercasing independent of the device language, so "Google" finds the
        // "google" entry on any locale.
        return handlers.get(idpCode.toLowerCase(Locale.US));
    }

    private static boolean isDevice(String idpCode) {
        return NZIdpAccount.IDP_CODE_DEVICE.equalsIgnoreCase(idpCode);
    }

    public static NZResult<NZIdpAccount> idpLogin(Activity activity, String idpCode) {
        // A device account is built from the device id alone and carries no access token.
        if (isDevice(idpCode)) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("idpCode", NZIdpAccount.IDP_CODE_DEVICE);
            map.put("idpUserId", DeviceUtil.getDeviceId(activity));
            return NZResult.getSuccessResult(new NZIdpAccount(map));
        }
        IdpAuthHandler handler = getHandler(idpCode);
        if (handler == null) {
            return NZResult.getResult(4000, "idp is not available: " + idpCode);
        }
        return handler.idpLogin(activity);
    }

    /**
     * UI 없이 계정의 idp 인증을 확인한다. 디바이스 계정은 그대로 반환한다.
     */
    public static NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount account) {
        // A device account is returned unchanged, token included, without calling any handler.
        if (isDevice(account.getIdpCode())) {
            return NZResult.getSuccessResult(account);
        }
        IdpAuthHandler handler = getHandler(account.getIdpCode());
        if (handler == null) {
            return NZResult.getResult(4000, "idp is not available: " + account.getIdpCode());
        }
        return handler.checkAuth(activity, account);
    }

    public static NZResult<Void> logout(NZIdpAccount account) {
        if (isDevice(account.getIdpCode())) {
            return NZResult.getSuccessResult();
        }
        IdpAuthHandler handler = getHandler(account.getIdpCode());
        return handler != null ? handler.logout() : NZResult.<Void>getResult(4000, "idp is not available");
    }

    public static NZResult<Void> unregister(NZIdpAccount account) {
        if (isDevice(account.getIdpCode())) {
            return NZResult.getSuccessResult();
        }
        IdpAuthHandler handler = getHandler(account.getIdpCode());
        return handler != null ? handler.unregister() : NZResult.<Void>getResult(4000, "idp is not available");
    }

    /**
     * 액티비티 결과를 모든 핸들러에 전달한다. 각 핸들러는 자기 요청 코드의 결과만 처리한다.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        IdpAuthHandler[] all;
        synchronized (IdpAuthManager.class) {
            // The handlers are copied under the lock and called outside it, so a handler's work
            // does not hold the class lock.
            all = handlers.values().toArray(new IdpAuthHandler[0]);
        }
        for (IdpAuthHandler handler : all) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
