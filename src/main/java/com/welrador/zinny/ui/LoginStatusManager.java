package com.welrador.zinny.ui;

import android.app.Activity;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;

// SKELETON: the terms helper replaces this file.
public final class LoginStatusManager {
    public static NZResult<Void> showPushishment(Activity activity, LoginData loginData) {
        throw new UnsupportedOperationException("TODO");
    }
}
