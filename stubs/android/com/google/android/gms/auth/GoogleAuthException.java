// Plain stand-in for Google Play services' GoogleAuthException, for this project's build and tests.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
