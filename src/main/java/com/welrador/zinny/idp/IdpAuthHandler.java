package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZResult;

/**
 * idp 하나의 인증을 처리한다. 메소드들은 작업 스레드에서 불리며 결과를 기다린다.
 */
interface IdpAuthHandler {
    /**
     * A handler whose initialize fails is never registered, so its other methods are not called.
     */
    NZResult<Void> initialize(Activity activity);

    NZResult<NZIdpAccount> idpLogin(Activity activity);

    /**
     * UI 없이 저장된 인증을 확인하고 새 계정 정보를 반환한다.
     */
    NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount authData);

    NZResult<Void> logout();

    NZResult<Void> unregister();

    /**
     * Every handler receives every activity result and must ignore request codes that are not its
     * own.
     */
    NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data);

    NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data);
}
