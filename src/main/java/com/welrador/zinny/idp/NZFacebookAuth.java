/*
 * Wraps the Facebook SDK login flow behind the IdpAuthHandler calls and turns each outcome into an
 * NZResult. initialize must run first: it builds the static permission list and creates the
 * CallbackManager that every later login step and onActivityResult use. The SDK's callbacks are
 * asynchronous, so each method pairs a MutexLock with them: the callback stores an NZResult as the
 * lock's content and calls unlock, and the calling method reads that content after its own lock()
 * call. The token's user id and token string become an NZIdpAccount through createFacebookAccount.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.AndroidManifestUtil;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

class NZFacebookAuth implements IdpAuthHandler {
    private static final String TAG = "NZFacebookAuth";
    /**
     * Static, so it is shared by every instance. Only initialize fills it, and idpLogin passes it
     * to logInWithReadPermissions.
     */
    private static final List<String> permissions = new ArrayList<>();

    /**
     * Stays null until initialize succeeds. If it is still null, the exception thrown in
     * onActivityResult is caught and logged there.
     */
    private CallbackManager callbackManager;


    @Override
    public NZResult<Void> initialize(Activity activity) {
        try {
            // The manifest check runs before the shared permission list is touched, so a failed
            // check leaves the list from any earlier initialize unchanged.
            NZResult<Void> checkResult = AndroidManifestUtil.checkActivity(activity, NZAuthActivity.class.getName());
            if (!checkResult.isSuccess()) {
                return NZResult.getResult(checkResult);
            }

            // Clearing first keeps repeated initialize calls from piling up entries. For example,
            // a "facebook_read_pemissions" array of {"user_friends", ""} gives [public_profile,
            // email, user_friends], because the empty entry is skipped.
            permissions.clear();
            permissions.add("public_profile");
            permissions.add("email");
            String[] additionalPermissions = ResourceUtil.getStringArray(activity, "facebook_read_pemissions");
            if (additionalPermissions != null) {
                for (String permission : additionalPermissions) {
                    if (!TextUtils.isEmpty(permission)){
                        permissions.add(permission);
                    }
                }
            }
            NZLog.i(TAG, "permissions: " + permissions);

            // onInitialized releases this lock, and the lock() call after sdkInitialize is what
            // pairs with it. CallbackManager.Factory.create is therefore reached only after that
            // point.
            final MutexLock<Void> lock = MutexLock.createLock();
            FacebookSdk.sdkInitialize(activity, new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    NZLog.d(TAG, "FacebookSdk.sdkInitialize.onInitialized");
                    lock.unlock();
                }
            });
            lock.lock();
     
            callbackManager = CallbackManager.Factory.create();

            return NZResult.getSuccessResult();
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
            // Any exception during setup, the manifest check included, is reported as 4001 with
            // the exception text.
            return NZResult.getResult(4001, ex.toString());
        }
    }

    @Override
    public NZResult<NZIdpAccount> idpLogin(Activity activity) {
        NZLog.d(TAG, "idpLogin");
        try {
            // The lock's content carries the whole outcome. Success holds the LoginResult, cancel
            // is 9001, and an SDK error is 4010.
            final MutexLock<NZResult<LoginResult>> idpLoginLock = MutexLock.createLock();
            // Every branch calls setContent before unlock, so the content is already stored when
            // the waiting thread reads it.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    NZLog.d(TAG, "onSuccess: " + loginResult);
                    NZResult<LoginResult> idpLoginResult = NZResult.getSuccessResult(loginResult);
                    idpLoginLock.setContent(idpLoginResult);
                    idpLoginLock.unlock();
                }

                @Override
                public void onCancel() {
                    NZLog.d(TAG, "onCancel");
                    NZResult<LoginResult> idpLoginResult = NZResult.getResult(9001);
                    idpLoginLock.setContent(idpLoginResult);
                    idpLoginLock.unlock();
                }

                @Override
                public void onError(FacebookException exception) {
                    NZLog.e(TAG, "onError: " + exception);
                    NZResult<LoginResult> idpLoginResult = NZResult.getResult(4010, exception != null ? exception.toString() : "");
                    idpLoginLock.setContent(idpLoginResult);
                    idpLoginLock.unlock();
                }
            });

            // The login call runs on the Activity handed to the action by NZAuthActivity.start,
            // not on the caller's activity.
            NZAuthActivity.start(activity, new NZAuthActivity.NZActivityAction() {
                @Override
                public void onActivityAction(Activity activity) {
                    try {
                        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
                    } catch (Exception ex) {
                        NZLog.e(TAG, "onError: " + ex);
                        NZResult<LoginResult> idpLoginResult = NZResult.getResult(4010, ex != null ? ex.toString() : "");
                        idpLoginLock.setContent(idpLoginResult);
                        idpLoginLock.unlock();
                    }
                }
            });

            idpLoginLock.lock();
            // The helper activity is finished once lock() returns, whatever the outcome.
            NZAuthActivity.finishActivity();
            NZResult<LoginResult> idpLoginResult = idpLoginLock.getContent();
            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
            // Content is null only if lock() returned without any callback storing a result. That
            // case is reported as 4010 "activity is destroyed".
            if (idpLoginResult == null) {
                return NZResult.getResult(4010, "activity is destroyed");
            } else if (!idpLoginResult.isSuccess()) {
                // A cancel (9001) or error (4010) result is passed on with its code.
                return NZResult.getResult(idpLoginResult);
            } else {
                LoginResult loginResult = idpLoginResult.getContent();
                AccessToken accessToken = loginResult.getAccessToken();
                String userId = accessToken.getUserId();
                String token = accessToken.getToken();

                NZIdpAccount authData = NZIdpAccount.createFacebookAccount(userId, token);
                return NZResult.getSuccessResult(authData);
            }
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
            return NZResult.getResult(4001, ex.toString());
        }
    }

    @Override
    public NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount authData) {
        NZLog.d(TAG, "checkAuth");
        try {
            // Works from the SDK's current token. The authData argument is not read.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                return NZResult.getResult(4010, "current access token is null");
            }

            // Only an expired token triggers a refresh, and a token that has not expired is used
            // as it is.
            if (accessToken.isExpired()) {
                final MutexLock<Void> refreshAccessTokenLock = MutexLock.createLock();
                // The tracker releases the lock when the SDK reports any change of the current
                // token, such as the one the refresh below produces.
                new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        refreshAccessTokenLock.unlock();
                    }
                };
                AccessToken.refreshCurrentAccessTokenAsync();  // 비동기다.
                // The wait is bounded at 10000 ms. After a timeout the method goes on and re-reads
                // whatever token is current, which may be null and then gives 4010 "new access
                // token is null".
                refreshAccessTokenLock.lock(10000L);  // 최대 10초 대기
                accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null) {
                    return NZResult.getResult(4010, "new access token is null");
                }
            }
            NZLog.d(TAG, "currentAccessToken: " + accessToken);

            // Read again, so the account is built from the token as it stands now, refreshed or
            // not.
            accessToken = AccessToken.getCurrentAccessToken();
            String userId = accessToken.getUserId();
            String token = accessToken.getToken();

            // The result is a new NZIdpAccount rather than the one passed in.
            NZIdpAccount newAuthData = NZIdpAccount.createFacebookAccount(userId, token);
            return NZResult.getSuccessResult(newAuthData);
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
            return NZResult.getResult(4001, ex.toString());
        }
    }

    @Override
    public NZResult<Void> logout() {
        NZLog.d(TAG, "logout");
        try {
            LoginManager.getInstance().logOut();
            return NZResult.getSuccessResult();
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
            // A failure in LoginManager.logOut is reported as 4001.
            return NZResult.getResult(4001, ex.toString());
        }
    }

    @Override
    public NZResult<Void> unregister() {
        NZLog.d(TAG, "unregister");
        // Unregistering does nothing beyond a Facebook logout and returns the same result.
        return logout();
    }


    @Override
    public NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + data);
        try {
            // Errors are only logged. The method returns success even when callbackManager is null
            // or throws.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
        }
        return NZResult.getSuccessResult();
    }

    @Override
    public NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResultAndIdpLogin: " + requestCode + " : " + resultCode + " : " + data);
        try {
            // Same hand-off as idpLogin, but no activity is launched here. The Intent given by the
            // caller is fed straight to the CallbackManager.
            final MutexLock<NZResult<LoginResult>> idpLoginLock = MutexLock.createLock();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    NZLog.d(TAG, "onSuccess: " + loginResult);
                    NZResult<LoginResult> idpLoginResult = NZResult.getSuccessResult(loginResult);
                    idpLoginLock.setContent(idpLoginResult);
                    idpLoginLock.unlock();
                }

                @Override
                public void onCancel() {
                    NZLog.d(TAG, "onCancel");
                    NZResult<LoginResult> idpLoginResult = NZResult.getResult(9001);
                    idpLoginLock.setContent(idpLoginResult);
                    idpLoginLock.unlock();
                }

                @Override
                public void onError(FacebookException exception) {
                    NZLog.d(TAG, "onError: " + exception);

                    NZResult<LoginResult> idpLoginResult = NZResult.getResult(4010, exception != null ? exception.toString() : "");
                    idpLoginLock.setContent(idpLoginResult);
                    idpLoginLock.unlock();
                }
            });

            // onSuccess, onCancel, onError 호출. A result that is not Facebook's fires none of them, so
            // it is answered 3001 instead of waiting.
            if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
                // For example, a requestCode that the CallbackManager does not claim returns
                // false, and the result is 3001 "unknown request code: " followed by that code.
                return NZResult.getResult(3001, "unknown request code: " + requestCode);
            }

            // This line is reached only after the CallbackManager has accepted the result, which
            // is the case in which the code relies on one of the callbacks above setting the
            // content.
            idpLoginLock.lock();
            NZResult<LoginResult> idpLoginResult = idpLoginLock.getContent();
            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
            if (idpLoginResult == null) {
                // The null-content case, which returns 4010, is handled here exactly as in
                // idpLogin, but there is no helper activity to finish.
                return NZResult.getResult(4010, "activity is destroyed");
            } else if (!idpLoginResult.isSuccess()) {
                return NZResult.getResult(idpLoginResult);
            } else {
                LoginResult loginResult = idpLoginResult.getContent();
                AccessToken accessToken = loginResult.getAccessToken();
                String userId = accessToken.getUserId();
                String token = accessToken.getToken();

                NZIdpAccount authData = NZIdpAccount.createFacebookAccount(userId, token);
                return NZResult.getSuccessResult(authData);
            }
        } catch (Exception ex) {
            NZLog.e(TAG, ex.toString(), ex);
            return NZResult.getResult(4001, ex.toString());
        }
    }
}
