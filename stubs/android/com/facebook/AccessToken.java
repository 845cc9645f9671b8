// Plain stand-in for the Facebook SDK's AccessToken, for this project's build and tests.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccessToken {
    /** The current token is kept across launches in these SharedPreferences (expiry in epoch ms). */
    public static final String PREFS = "com.facebook.stub.AccessToken";
    public static final String KEY_USER_ID = "user_id", KEY_TOKEN = "token", KEY_EXPIRES = "expires";
    static final long LIFETIME = 60L * 24 * 60 * 60 * 1000;
    static final List<AccessTokenTracker> trackers = new CopyOnWriteArrayList<>();
    private static volatile AccessToken current;

    private final String userId, token;
    private final long expires;

    AccessToken(String userId, String token, long expires) {
        this.userId = userId;
        this.token = token;
        this.expires = expires;
    }

    public String getUserId() { return userId; }
    public String getToken() { return token; }
    public boolean isExpired() { return System.currentTimeMillis() >= expires; }
    public static AccessToken getCurrentAccessToken() { return current; }

    /** Gives the current token a new expiry and tells the trackers, on the calling thread. */
    public static void refreshCurrentAccessTokenAsync() {
        AccessToken old = current;
        // Unlike the Facebook SDK, which refreshes over the network, this keeps the token text and
        // only pushes its expiry 60 days on.
        if (old != null) setCurrentAccessToken(new AccessToken(old.userId, old.token, System.currentTimeMillis() + LIFETIME));
    }

    /** Keeps the token (null removes it) and tells the trackers. */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        if (FacebookSdk.context != null) {
            SharedPreferences.Editor editor = FacebookSdk.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
            if (token != null) editor.putString(KEY_USER_ID, token.userId).putString(KEY_TOKEN, token.token).putLong(KEY_EXPIRES, token.expires);
            editor.apply();
        }
        for (AccessTokenTracker tracker : trackers) tracker.onCurrentAccessTokenChanged(old, token);
    }

    static synchronized void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null), token = prefs.getString(KEY_TOKEN, null);
        current = userId == null || token == null ? null : new AccessToken(userId, token, prefs.getLong(KEY_EXPIRES, 0));
    }
}
