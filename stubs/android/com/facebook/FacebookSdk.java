// Plain stand-in for the Facebook SDK's FacebookSdk, for this project's build and tests.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    static volatile Context context;

    public interface InitializeCallback {
        void onInitialized();
    }

    /** Remembers the application context, loads the kept token and calls back at once, on this thread. */
    public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
        FacebookSdk.context = context.getApplicationContext();
        AccessToken.load(FacebookSdk.context);
        if (callback != null) callback.onInitialized();
    }
}
