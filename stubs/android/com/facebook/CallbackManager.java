// Plain stand-in for the Facebook SDK's CallbackManager, for this project's build and tests.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public final class CallbackManager {
    private volatile FacebookCallback<LoginResult> callback;

    public static final class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    /** Used by LoginManager.registerCallback: the one callback that the sign-in result reaches. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Handles the sign-in screen's result (LoginManager.REQUEST_CODE and its extras) only. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) return false;
        FacebookCallback<LoginResult> callback = this.callback;
        String userId = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            // The expiry is always now plus the fixed 60-day LIFETIME, unlike the Facebook SDK,
            // which takes the token's expiry from the sign-in response.
            AccessToken accessToken = new AccessToken(userId, token, System.currentTimeMillis() + AccessToken.LIFETIME);
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback != null) callback.onSuccess(new LoginResult(accessToken));
        } else if (callback == null) {
            return true;
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("sign-in failed, result code " + resultCode));
        }
        return true;
    }
}
