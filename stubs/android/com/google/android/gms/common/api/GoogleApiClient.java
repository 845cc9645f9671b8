// Plain stand-in for Google Play services' GoogleApiClient, for this project's build and tests.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** Connects to the device's first "com.google" account, or to the default account it remembers. */
public final class GoogleApiClient {
    private static volatile String defaultAccount;
    private final Builder builder;
    private volatile boolean connected, connecting;
    private volatile String accountName;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        /**
         * Never called by this stub; the real client calls it when its service connection is lost.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** The account sign-in is the only API here; scopes are asked for per token, in GoogleAuthUtil.getToken. */
        public Builder addApi(Object api) { return this; }
        /**
         * Scopes are ignored here, unlike the real builder, which requests them when connecting.
         */
        public Builder addScope(Scope scope) { return this; }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() { return new GoogleApiClient(this); }
    }

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    /** Answers on the main thread. */
    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer();
            }
        });
    }

    private void answer() {
        if (!connecting) return;
        connecting = false;
        Account[] accounts = AccountManager.get(builder.context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE});
            PendingIntent resolution = PendingIntent.getActivity(builder.context, 0, addAccount, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution);
            for (OnConnectionFailedListener listener : builder.failedListeners) listener.onConnectionFailed(result);
            return;
        }
        String chosen = accounts[0].name;
        for (Account account : accounts) if (account.name.equals(defaultAccount)) chosen = defaultAccount;
        defaultAccount = accountName = chosen;
        connected = true;
        for (ConnectionCallbacks callback : builder.callbacks) callback.onConnected(null);
    }

    public boolean isConnected() { return connected; }
    public boolean isConnecting() { return connecting; }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    /** For Plus.AccountApi: the connected account's name. */
    public String getAccountName() { return accountName; }

    /** For Plus.AccountApi: forgets the chosen account, so the next connect picks again. */
    public void clearDefaultAccount() {
        defaultAccount = accountName = null;
    }
}
