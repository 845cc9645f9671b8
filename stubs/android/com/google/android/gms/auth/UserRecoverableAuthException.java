// Plain stand-in for Google Play services' UserRecoverableAuthException, for this project's build and tests.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The screen that lets the user grant what is missing. */
    public Intent getIntent() { return intent; }
}
