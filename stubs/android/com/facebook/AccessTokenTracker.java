// Plain stand-in for the Facebook SDK's AccessTokenTracker, for this project's build and tests.
package com.facebook;

public abstract class AccessTokenTracker {
    /** Tracks from construction on. */
    public AccessTokenTracker() {
        // Never removed again: this stub has no stopTracking, unlike the Facebook SDK.
        AccessToken.trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
