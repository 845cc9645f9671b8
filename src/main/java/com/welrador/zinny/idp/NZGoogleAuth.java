/*
 * Signs a user in with Google through a GoogleApiClient and turns the connected account into an
 * NZIdpAccount holding the account id and an OAuth access token. initialize checks the manifest
 * and fills the static scope list that getBuilder and getAccount both read, so the scopes it adds
 * take effect only once it has run. idpLogin and checkAuth each build a new client, connect it and
 * wait on a MutexLock whose content the connection callbacks set before unlocking. idpLogin can
 * also launch a resolution screen; its result comes back through onActivityResult, which
 * reconnects the client so the callbacks fire again. getAccount then fetches the token, and when a
 * recoverable auth error needs the user it waits on authCodeRequestLock, which onActivityResult
 * fills.
 */
package com.welrador.zinny.idp;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.AndroidManifestUtil;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Google implementation of IdpAuthHandler; one instance keeps a single client at a time in
 * mGoogleApiClient, and each idpLogin or checkAuth call replaces it.
 */
class NZGoogleAuth implements IdpAuthHandler {
    private static final String TAG = "NZGoogleAuth";

    /**
     * Request code for the connection resolution screen; onActivityResult uses it to tell that
     * result apart from AUTH_CODE_REQUEST_CODE.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Request code for the recovery screen launched from getAccount; its result is handed to
     * authCodeRequestLock.
     */
    private static final int AUTH_CODE_REQUEST_CODE = 1;

    /**
     * Added to permissions by every initialize call, before any scopes from resources.
     */
    private static final String SCOPE_USERINFO_EMAIL =
            "https://www.googleapis.com/auth/userinfo.email";

    private static final String SCOPE_PROFILE_EMAIL =
            "https://www.googleapis.com/auth/plus.profile.emails.read";

    /**
     * Static, so it is shared by all instances: initialize rewrites it, getBuilder turns each
     * entry into a client Scope, and getAccount joins the entries into the token scope string.
     */
    private static final List<String> permissions = new ArrayList<>();

    /**
     * Client from the latest idpLogin or checkAuth; logout and the reconnect in onActivityResult
     * act on this one, and the suspend callbacks reconnect whichever client is current.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen is open; during that time a further onConnectionFailed takes
     * the else branch, which ends the login with a result instead of launching a second screen.
     */
    private boolean mIntentInProgress;
    /**
     * Set by onActivityResult when the resolution screen returns RESULT_CANCELED, so the next
     * failed connection in idpLogin is reported as 9001 rather than 4010; cleared once reported.
     */
    private boolean mUserCanceled;

    /**
     * Written in getAccount and read in onActivityResult; volatile makes the write visible when
     * the result is delivered on another thread.
     */
    private volatile MutexLock<NZResult<Void>> authCodeRequestLock;

    /**
     * Adds the Plus API, the plus.me scope, then one scope per entry of permissions; after an
     * initialize with no extra resource scopes the builder holds three scopes.
     */
    private static GoogleApiClient.Builder getBuilder(Context context) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);

        builder.addApi(Plus.API);
        builder.addScope(new Scope("https://www.googleapis.com/auth/plus.me"));

        for (String permission : permissions) {
            builder.addScope(new Scope(permission));
        }

        return builder;
    }

    /**
     * Runs three manifest checks in order and returns the first failure unchanged; only when all
     * pass is the scope list rebuilt. Any exception becomes 4001.
     */
    public NZResult<Void> initialize(Activity activity) {
        NZLog.d(TAG, "initialize");
        try {
            // Both permissions must be declared; checkPermissions' failing result is passed
            // through as is.
            List<String> checkPermissionList =
                    Arrays.asList(
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.USE_CREDENTIALS);
            NZResult<Void> checkPermissionResult =
                    AndroidManifestUtil.checkPermissions(activity, checkPermissionList);
            if (!checkPermissionResult.isSuccess()) {
                return NZResult.getResult(checkPermissionResult);
            }

            // The Play services version meta-data entry must be present in the manifest.
            NZResult<Void> checkMetaDataResult =
                    AndroidManifestUtil.checkMetaData(activity,
                            "com.google.android.gms.version");
            if (!checkMetaDataResult.isSuccess()) {
                return NZResult.getResult(checkMetaDataResult);
            }

            // NZAuthActivity must be declared, because idpLogin and getAccount launch their
            // screens through it.
            NZResult<Void> checkActivityResult =
                    AndroidManifestUtil.checkActivity(activity, NZAuthActivity.class.getName());
            if (!checkActivityResult.isSuccess()) {
                return NZResult.getResult(checkActivityResult);
            }

            // permissions is static, so it is emptied first and each initialize lists every scope
            // once in the builder and the token scope.
            permissions.clear();
            permissions.add(SCOPE_USERINFO_EMAIL);
            permissions.add(SCOPE_PROFILE_EMAIL);

            // Extra scopes come from the string array resource "google_pemissions"; when it is
            // absent the list keeps only the two defaults, and empty entries are skipped, so a
            // three-entry array with one empty string leaves four permissions.
            String[] additionalScopes =
                    ResourceUtil.getStringArray(
                            activity, "google_pemissions");
            if (additionalScopes != null) {
                for (String additionalScope : additionalScopes) {
                    if (!TextUtils.isEmpty(additionalScope)) {
                        permissions.add(additionalScope);
                    }
                }
            }
            return NZResult.getSuccessResult();
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
            return NZResult.getResult(4001, ex.toString());
        }
    }

    /**
     * Checks Play services, connects a new client and waits for the connect outcome, allowing one
     * resolution screen; on success it reads the account with needUi true so a recoverable token
     * error can ask the user.
     */
    public NZResult<NZIdpAccount> idpLogin(final Activity activity) {
        NZLog.d(TAG, "idpLogin");

        try {
            NZResult<Void> isGooglePlayAvailableResult = isGooglePlayServicesAvailable(activity);
            if (!isGooglePlayAvailableResult.isSuccess()) {
                return NZResult.getResult(isGooglePlayAvailableResult);
            }

            // Cleared so flags left by an earlier login cannot skip the resolution screen or turn
            // a failure into a cancel.
            mIntentInProgress = false;
            mUserCanceled = false;

            // A new lock per call, so callbacks from this client report only into this login.
            final MutexLock<NZResult<Void>> idpLoginLock = MutexLock.createLock();

            GoogleApiClient.Builder builder = getBuilder(activity);

            builder.addConnectionCallbacks(
                    new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            NZLog.d(TAG, "onConnected: " + bundle);
                            try {
                                NZResult<Void> result = NZResult.getSuccessResult();
                                idpLoginLock.setContent(result);
                                idpLoginLock.unlock();
                            } catch (Exception ex) {
                                NZResult<Void> result =
                                        NZResult.getResult(
                                                4001,
                                                ex.toString());
                                idpLoginLock.setContent(result);
                                idpLoginLock.unlock();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            NZLog.d(TAG, "onConnectionSuspended: " + cause);
                            if (mGoogleApiClient != null) {
                                mGoogleApiClient.connect();
                            }
                        }
                    });

            builder.addOnConnectionFailedListener(
                    new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(final ConnectionResult result) {
                            try {
                                NZLog.d(TAG, "onConnectionFailed: " + result + " : " + result.hasResolution());

                                // A failure with a resolution, when none is already open, launches
                                // the resolution screen and does not release the lock; the login
                                // completes only after onActivityResult reconnects and that
                                // connect succeeds or fails again.
                                if (!mIntentInProgress && result.hasResolution()) {
                                    mIntentInProgress = true;
                                    NZLog.d(TAG, "startIntentSenderForResult");
                                    NZAuthActivity.start(activity,
                                            new NZAuthActivity.NZActivityAction() {
                                                @Override
                                                public void onActivityAction(Activity activity) {
                                                    try {
                                                        activity.startIntentSenderForResult(
                                                                result.getResolution().getIntentSender(),
                                                                RC_SIGN_IN,
                                                                null,
                                                                0,
                                                                0,
                                                                0);
                                                    } catch (IntentSender.SendIntentException e) {
                                                        // If the resolution intent cannot be sent, the flag
                                                        // is reset and the login ends with 4010 so the
                                                        // caller is released.
                                                        NZLog.e(TAG, e.toString(), e);
                                                        mIntentInProgress = false;
                                                        NZResult<Void> idpLoginResult =
                                                                NZResult.getResult(
                                                                        4010,
                                                                        result.toString());
                                                        idpLoginLock.setContent(idpLoginResult);
                                                        idpLoginLock.unlock();
                                                    }
                                                }
                                            });
                                } else {
                                    // Reached when there is no resolution or one was already
                                    // started; either way this failure ends the login.
                                    mIntentInProgress = false;

                                    // A CANCELED error code or a cancel recorded by
                                    // onActivityResult gives 9001. For example, the user backs out
                                    // of the resolution screen, onActivityResult sets
                                    // mUserCanceled and reconnects, and if that connect fails it
                                    // lands here with 9001.
                                    if (result.getErrorCode() == ConnectionResult.CANCELED ||
                                            mUserCanceled) {
                                        mUserCanceled = false;
                                        NZResult<Void> idpLoginResult =
                                                NZResult.getResult(9001, result.toString());
                                        idpLoginLock.setContent(idpLoginResult);
                                        idpLoginLock.unlock();
                                    } else {
                                        NZResult<Void> idpLoginResult =
                                                NZResult.getResult(
                                                        4010,
                                                        result.toString());
                                        idpLoginLock.setContent(idpLoginResult);
                                        idpLoginLock.unlock();
                                    }
                                }
                            } catch (Exception ex) {
                                // Any exception still stores a result and unlocks, so idpLogin is
                                // never left waiting by a failing callback.
                                NZResult<Void> exceptionResult =
                                        NZResult.getResult(
                                                4001,
                                                ex.toString());
                                idpLoginLock.setContent(exceptionResult);
                                idpLoginLock.unlock();
                            }
                        }
                    });

            // A client left connected by an earlier call is disconnected before it is replaced.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            // Built only after both listeners are attached, since connect can report through them
            // at once.
            mGoogleApiClient = builder.build();

            mGoogleApiClient.connect();

            // Returns after a callback has set the content and unlocked.
            idpLoginLock.lock();

            // Called after every wait, whether or not a resolution screen was started.
            NZAuthActivity.finishActivity();

            NZResult<Void> idpLoginResult = idpLoginLock.getContent();

            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);

            // A lock released without any content gives null here, which is reported as 4010.
            if (idpLoginResult == null) {
                return NZResult.getResult(4010,
                        "activity is destroyed");
            }

            if (!idpLoginResult.isSuccess()) {
                return NZResult.getResult(idpLoginResult);
            }

            // needUi true lets getAccount open a recovery screen for a
            // UserRecoverableAuthException.
            NZResult<NZIdpAccount> getAuthDataResult = getAccount(activity, true);

            NZLog.d(TAG, "getAuthDataResult: " + getAuthDataResult);

            return getAuthDataResult;
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
            return NZResult.getResult(4001, ex.toString());
        }
    }

    /**
     * Same connect-and-wait as idpLogin but without any resolution screen: every connection
     * failure becomes 4010, and the account is read with needUi false.
     */
    public NZResult<NZIdpAccount> checkAuth(final Activity activity, NZIdpAccount idpAccount) {
        NZLog.d(TAG, "checkAuth");

        try {
            final MutexLock<NZResult<Void>> idpLoginLock = MutexLock.createLock();

            GoogleApiClient.Builder builder = getBuilder(activity);

            builder.addConnectionCallbacks(
                    new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            try {
                                NZLog.d(TAG, "onConnected: " + bundle);
                                NZResult<Void> result = NZResult.getSuccessResult();
                                idpLoginLock.setContent(result);
                                idpLoginLock.unlock();
                            } catch (Exception ex) {
                                NZResult<Void> result =
                                        NZResult.getResult(
                                                4001,
                                                ex.toString());
                                idpLoginLock.setContent(result);
                                idpLoginLock.unlock();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            NZLog.d(TAG, "onConnectionSuspended: " + cause);
                            if (mGoogleApiClient != null) {
                                mGoogleApiClient.connect();
                            }
                        }
                    });

            builder.addOnConnectionFailedListener(
                    new GoogleApiClient.OnConnectionFailedListener() {
                        // No resolution is tried here; the failure is stored and the caller
                        // released straight away.
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            try {
                                NZLog.d(TAG, "onConnectionFailed: " + result + " : " + result.hasResolution());
                                NZResult<Void> idpLoginResult =
                                        NZResult.getResult(
                                                4010,
                                                result.toString());
                                idpLoginLock.setContent(idpLoginResult);
                                idpLoginLock.unlock();
                            } catch (Exception ex) {
                                NZResult<Void> idpLoginResult =
                                        NZResult.getResult(
                                                4001,
                                                ex.toString());
                                idpLoginLock.setContent(idpLoginResult);
                                idpLoginLock.unlock();
                            }
                        }
                    });

            // A client left connected by an earlier call is disconnected before it is replaced.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = builder.build();

            mGoogleApiClient.connect();

            idpLoginLock.lock();

            NZResult<Void> idpLoginResult = idpLoginLock.getContent();

            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);

            if (!idpLoginResult.isSuccess()) {
                return NZResult.getResult(idpLoginResult);
            }

            // With needUi false a recoverable token error clears the default account and returns
            // 4010 instead of showing a screen.
            NZResult<NZIdpAccount> getAuthDataResult = getAccount(activity, false);

            NZLog.d(TAG, "getAuthDataResult: " + getAuthDataResult);

            return getAuthDataResult;
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
            return NZResult.getResult(4001, ex.toString());
        }
    }

    /**
     * Needs a connected client; clears the default Plus account, then disconnects. The client
     * object is kept, so a second logout returns "not connected".
     */
    public NZResult<Void> logout() {
        NZLog.d(TAG, "logout");

        try {
            if (mGoogleApiClient == null) {
                return NZResult.getResult(4010,
                        "google api client is not init");
            }

            if (!mGoogleApiClient.isConnected()) {
                return NZResult.getResult(4010,
                        "google api client is not connected");
            }

            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);

            mGoogleApiClient.disconnect();

            return NZResult.getSuccessResult();
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
            return NZResult.getResult(4001, ex.toString());
        }
    }

    /**
     * Has the same effect and result as logout.
     */
    public NZResult<Void> unregister() {
        NZLog.d(TAG, "unregister");

        return logout();
    }

    /**
     * Dispatches by request code: RC_SIGN_IN resumes idpLogin's connection, AUTH_CODE_REQUEST_CODE
     * releases getAccount's wait. Any other code, or an exception in either branch, returns 3001.
     */
    public NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + data);

        if (requestCode == RC_SIGN_IN) {
            try {
                // RESULT_OK clears mIntentInProgress so a later failure may launch a new
                // resolution; RESULT_CANCELED marks a cancel; other result codes change neither
                // flag.
                if (resultCode == Activity.RESULT_OK) {
                    mIntentInProgress = false;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    mUserCanceled = true;
                }

                // Reconnecting makes the client's callbacks run again, and their outcome is what
                // releases idpLogin's lock; a client already connecting is left alone.
                if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }

                return NZResult.getSuccessResult();
            } catch (Exception ex) {
                NZLog.e(TAG, ex.toString(), ex);
            }
        } else if (requestCode == AUTH_CODE_REQUEST_CODE) {
            try {
                final NZResult<Void> authCodeRequestResult;
                // RESULT_OK lets getAccount retry the token, RESULT_CANCELED maps to 9001, and any
                // other result code to 4010 with the code in the message.
                if (resultCode == Activity.RESULT_OK) {
                    authCodeRequestResult = NZResult.getSuccessResult();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    authCodeRequestResult =
                            NZResult.getResult(9001);
                } else {
                    authCodeRequestResult =
                            NZResult.getResult(4010,
                                    "resultCode: " + resultCode);
                }

                // Null when no getAccount is waiting; the result is then dropped but this method
                // still returns success.
                if (authCodeRequestLock != null) {
                    authCodeRequestLock.setContent(authCodeRequestResult);
                    authCodeRequestLock.unlock();
                }

                return NZResult.getSuccessResult();
            } catch (Exception ex) {
                NZLog.e(TAG, ex.toString(), ex);
            }
        }
        return NZResult.getResult(3001);
    }

    /**
     * The request and result codes are only logged; the account comes from checkAuth, which
     * connects a new client with no UI, and its content is rewrapped as a new success result.
     */
    public NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode,
                                                             int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResultAndIdpLogin: " + requestCode + " : " + resultCode + " : "
                + data);
        try {
            NZResult<NZIdpAccount> checkAuthResult = checkAuth(activity, null);

            NZLog.d(TAG, "checkAuthResult: " + checkAuthResult);

            if (!checkAuthResult.isSuccess()) {
                return NZResult.getResult(checkAuthResult);
            }

            final NZIdpAccount authData = checkAuthResult.getContent();

            return NZResult.getSuccessResult(authData);
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
            return NZResult.getResult(4001, ex.toString());
        }
    }

    /**
     * SUCCESS passes; the four listed states show the Play services error dialog on the UI thread,
     * wait until it is dismissed and return 4010; any other status falls through to success.
     */
    private NZResult<Void> isGooglePlayServicesAvailable(final Activity activity) {
        NZLog.d(TAG, "isGooglePlayServicesAvailable");

        final int googlePlayServiceAvailable =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        switch (googlePlayServiceAvailable) {
            case ConnectionResult.SUCCESS:
                return NZResult.getSuccessResult();
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                // Unlocked only in the dismiss listener, so this method returns only after the
                // user closes the dialog.
                final MutexLock<Void> dialogLock = MutexLock.createLock();
                UiThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                                googlePlayServiceAvailable, activity, 0);
                        dialog.setOnDismissListener(
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        dialogLock.unlock();
                                    }
                                });
                        dialog.show();
                    }
                });

                dialogLock.lock();

                return NZResult.getResult(4010,
                        "GooglePlayServicesAvailable: " + googlePlayServiceAvailable);
        }
        return NZResult.getSuccessResult();
    }

    /**
     * Reads the signed-in account from the current client, resolves its id and requests a token
     * for all configured scopes; IO and auth errors clear the default account and return 4010.
     */
    private NZResult<NZIdpAccount> getAccount(final Context context, boolean needUi) {
        NZLog.d(TAG, "getAuthData");

        try {
            // The account name comes from the connected client and the id from GoogleAuthUtil, so
            // mGoogleApiClient must be connected before this runs.
            String name = Plus.AccountApi.getAccountName(mGoogleApiClient);
            NZLog.d(TAG, "Google access name: " + name);
            String userId = GoogleAuthUtil.getAccountId(context, name);
            NZLog.d(TAG, "accountId: " + userId);

            Account account = new Account(name, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);

            // Built as "oauth2:" followed by the plus.me scope and every permissions entry, space
            // separated; after a default initialize that is plus.me, SCOPE_USERINFO_EMAIL and
            // SCOPE_PROFILE_EMAIL in that order.
            String tokenScope = "oauth2:https://www.googleapis.com/auth/plus.me";
            for (String permission : permissions) {
                tokenScope += " " + permission;
            }
            NZLog.d(TAG, "tokenScope: " + tokenScope);
            String accessToken = GoogleAuthUtil.getToken(context, account, tokenScope);

            NZLog.d(TAG, "Google Auth: " + userId);

            NZIdpAccount result = NZIdpAccount.createGoogleAccount(userId, accessToken);
            return NZResult.getSuccessResult(result);
        } catch (UserRecoverableAuthException e) {
            NZLog.e(TAG, e.toString());
            NZLog.d(TAG, "UserRecoverableAuthException: " + e.getIntent());
            if (needUi) {
                final Intent intent = e.getIntent();
                // The lock is created before NZAuthActivity.start is called, so onActivityResult
                // finds it however soon the recovery screen's result arrives.
                authCodeRequestLock = MutexLock.createLock();
                NZAuthActivity.start((Activity) context,
                        new NZAuthActivity.NZActivityAction() {
                            @Override
                            public void onActivityAction(Activity activity) {
                                activity.startActivityForResult(intent, AUTH_CODE_REQUEST_CODE);
                            }
                        });

                // Returns after onActivityResult has stored the recovery screen's result and
                // unlocked.
                authCodeRequestLock.lock();

                NZAuthActivity.finishActivity();

                NZResult<Void> result = authCodeRequestLock.getContent();
                // Cleared so that later AUTH_CODE_REQUEST_CODE results find no lock and are
                // dropped.
                authCodeRequestLock = null;

                if (result.isSuccess()) {
                    // Retries once with needUi false, so a second recoverable error returns 4010
                    // instead of opening another screen.
                    return getAccount(context, false);
                } else {
                    // A cancel (9001) or other failure from the recovery screen is returned
                    // unchanged.
                    return NZResult.getResult(result);
                }
            } else {
                // Without UI the default account is cleared so the next sign-in does not reuse it.
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                return NZResult.getResult(4010,
                        e.toString());
            }
        } catch (IOException e) {
            // A network or IO failure while fetching the id or token clears the default account
            // and returns 4010.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4010,
                    e.toString());
        } catch (GoogleAuthException e) {
            // A non-recoverable auth failure is handled the same way as an IO failure.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4010,
                    e.toString());
        }
    }
}
