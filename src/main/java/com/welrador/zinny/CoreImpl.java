package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.ThreadPoolManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.push.PushService;

/**
 * SDK를 시작하고 구성 요소들을 연결한다. 게임은 다른 호출보다 먼저 {@link #initialize(Activity)}를
 * 부른다.
 */
public final class CoreImpl {
    private static final String TAG = "CoreImpl";

    private static boolean initialized = false;

    private CoreImpl() {
    }

    /**
     * SDK를 시작한다. 한 번만 수행되며 두 번째 호출은 아무것도 바꾸지 않는다. 지난 실행에서 저장한
     * 계정이 있으면 작업 스레드에서 UI 없이 다시 로그인한다.
     *
     * @param activity 게임의 액티비티.
     */
    public static synchronized void initialize(final Activity activity) {
        NZLog.i(TAG, "initialize: " + initialized);
        if (initialized) {
            return;
        }
        // The flag is set before the components start, so a second call returns at once and never
        // starts them twice.
        initialized = true;

        Context context = activity.getApplicationContext();
        // CoreManager goes first because its context backs the preferences that the saved account
        // is read from below.
        CoreManager.getInstance().initialize(context);
        NZAuth.initialize(context);
        // The handlers must be ready before the saved login, which looks them up by idp code.
        IdpAuthManager.initialize(activity);
        PushService.initialize(context);

        final NZIdpAccount savedAccount = CoreManager.getInstance().getSavedAccount();
        if (savedAccount != null) {
            // The saved login waits on the idp and the server, so it runs off the UI thread and
            // initialize returns at once.
            ThreadPoolManager.run(new Runnable() {
                @Override
                public void run() {
                    loginSavedAccount(activity, savedAccount);
                }
            });
        }
    }

    private static void loginSavedAccount(Activity activity, NZIdpAccount savedAccount) {
        NZResult<NZIdpAccount> checkResult = IdpAuthManager.checkAuth(activity, savedAccount);
        NZLog.d(TAG, "checkAuth: " + checkResult);
        NZResult<LoginData> loginResult = checkResult.isSuccess()
                ? CoreManager.getInstance().authorize(checkResult.getContent(), true)
                : NZResult.<LoginData>getResult(checkResult);
        NZLog.i(TAG, "saved account login: " + loginResult);
        // Any failure, including an idp that is not available or no network, drops the saved
        // account, so the next start does not try it again.
        if (!loginResult.isSuccess()) {
            CoreManager.getInstance().clearSavedAccount();
        }
    }

    /**
     * 로그아웃 후 서버 외에 필요한 처리를 한다.
     */
    static void onLogout() {
        CoreManager.getInstance().onLogout();
    }

    /**
     * NZAuthActivity의 결과를 idp 핸들러들에 전달한다.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        IdpAuthManager.onActivityResult(requestCode, resultCode, data);
    }
}
