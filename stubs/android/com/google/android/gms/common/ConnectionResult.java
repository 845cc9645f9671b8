// Plain stand-in for Google Play services' ConnectionResult, for this project's build and tests.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    /**
     * Only a subset of Play services' codes; the real class also has startResolutionForResult.
     */
    public static final int SUCCESS = 0, SERVICE_MISSING = 1, SERVICE_VERSION_UPDATE_REQUIRED = 2, SERVICE_DISABLED = 3,
            SIGN_IN_REQUIRED = 4, SERVICE_INVALID = 9, CANCELED = 13;
    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() { return errorCode; }
    public boolean hasResolution() { return resolution != null; }
    public PendingIntent getResolution() { return resolution; }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}
