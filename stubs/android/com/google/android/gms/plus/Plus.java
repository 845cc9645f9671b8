// Plain stand-in for Google Play services' Plus, for this project's build and tests.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    public static final Object API = new Object();

    public static final class AccountApi {
        public static String getAccountName(GoogleApiClient client) { return client.getAccountName(); }
        public static void clearDefaultAccount(GoogleApiClient client) { client.clearDefaultAccount(); }
    }
}
