// Plain stand-in for Google Play services' Scope, for this project's build and tests.
package com.google.android.gms.common.api;

public final class Scope {
    final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
