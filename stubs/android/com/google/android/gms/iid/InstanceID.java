// Plain stand-in for Google Play services' InstanceID, for this project's build and tests.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/** The token is this app's instance id (made once, kept in SharedPreferences PREFS) + ":" + the sender. */
public final class InstanceID {
    public static final String PREFS = "com.google.android.gms.iid.stub", KEY_INSTANCE_ID = "instance_id";
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) { return new InstanceID(context); }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity)) throw new IOException("INVALID_PARAMETERS: no sender id");
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (!prefs.contains(KEY_INSTANCE_ID)) prefs.edit().putString(KEY_INSTANCE_ID, UUID.randomUUID().toString()).commit();
            return prefs.getString(KEY_INSTANCE_ID, null) + ":" + authorizedEntity;
        }
    }
}
