// Plain stand-in for Google Play services' GoogleAuthUtil, for this project's build and tests.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /** AccountManager user data key of the account's id. */
    public static final String KEY_ACCOUNT_ID = "accountId";
    /** The grant screen's intent (extras: AccountManager.KEY_ACCOUNT_NAME, EXTRA_SCOPE). */
    public static final String ACTION_GRANT_TOKEN = "com.google.android.gms.stub.GRANT_TOKEN", EXTRA_SCOPE = "scope";

    public static String getAccountId(Context context, String accountName) throws IOException, GoogleAuthException {
        String id = TextUtils.isEmpty(accountName) ? null
                : AccountManager.get(context).getUserData(new Account(accountName, GOOGLE_ACCOUNT_TYPE), KEY_ACCOUNT_ID);
        if (id == null) throw new GoogleAuthException("no account id for " + accountName);
        return id;
    }

    /** The account's AccountManager auth token for exactly this scope. */
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        // Only the AccountManager cache is read, unlike Play services, which fetches tokens from
        // Google's servers.
        String token = AccountManager.get(context).peekAuthToken(account, scope);
        if (token != null) return token;
        Intent grant = new Intent(ACTION_GRANT_TOKEN).putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name).putExtra(EXTRA_SCOPE, scope);
        throw new UserRecoverableAuthException("NeedPermission", grant);
    }
}
