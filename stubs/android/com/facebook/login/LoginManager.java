// Plain stand-in for the Facebook SDK's LoginManager, for this project's build and tests.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public final class LoginManager {
    /**
     * The sign-in screen: an intent with ACTION_SIGN_IN and EXTRA_PERMISSIONS (ArrayList), started for
     * REQUEST_CODE. Its result: RESULT_OK with EXTRA_USER_ID and EXTRA_ACCESS_TOKEN, or RESULT_CANCELED.
     */
    public static final String ACTION_SIGN_IN = "com.facebook.stub.SIGN_IN";
    public static final int REQUEST_CODE = 0xFB00;
    public static final String EXTRA_PERMISSIONS = "permissions", EXTRA_USER_ID = "user_id", EXTRA_ACCESS_TOKEN = "access_token";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() { return instance; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_SIGN_IN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
