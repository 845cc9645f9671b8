/*
 * Tests logging in with Facebook and Google under Robolectric. Facebook sign-in is simulated by
 * answering the activity that NZAuthActivity starts for a result. Google uses accounts placed in
 * the shadow AccountManager, with an accountId user-data value and a token stored under SCOPE.
 * These accounts are either present before login or added while a resolution screen is pending.
 * Each test starts logged out, with no accounts, and with a Play services package installed.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdpTest {
    /**
     * Tokens are stored under this exact string as the auth-token type, so a lookup with any other
     * type finds none.
     */
    static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.email"
            + " https://www.googleapis.com/auth/plus.profile.emails.read";

    AccountManager accounts;

    @Before
    public void startAndLogout() throws Exception {
        TestSdk.start();
        assertEquals(200, TestSdk.call(NZAuth::logout).getCode());
        accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Removes the accounts that earlier tests added.
        shadowOf(accounts).removeAllAccounts();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Registers a package under the Play services name so the shadow package manager reports
        // it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Logs in with Facebook, handing the sign-in screen's result (resultCode, data) to NZAuthActivity. */
    static NZResult<Void> facebookLogin(int resultCode, Intent data) throws Exception {
        // The handler takes the next activity the auth activity started for a result, checks that
        // it is the Facebook sign-in, and feeds resultCode and data back to it.
        return TestSdk.call(() -> NZAuth.login(TestSdk.host, "facebook"), authActivity -> {
            Intent signIn = shadowOf(authActivity).getNextStartedActivityForResult().intent;
            assertEquals(LoginManager.ACTION_SIGN_IN, signIn.getAction());
            shadowOf(authActivity).receiveResult(signIn, resultCode, data);
        });
    }

    void addGoogleAccount(String name, String accountId) {
        Account account = new Account(name, "com.google");
        shadowOf(accounts).addAccount(account);
        // The accountId value becomes the Google idp user id, and the token is "google-token-"
        // plus that id, as the Google tests expect.
        accounts.setUserData(account, "accountId", accountId);
        accounts.setAuthToken(account, SCOPE, "google-token-" + accountId);
    }

    static void assertLoggedIn(String idpCode, String idpUserId) {
        // The two parts are compared as one joined string, so a failure shows both actual values
        // together.
        assertEquals(idpCode + "/" + idpUserId, NZAuth.getIdpAccount().getIdpCode() + "/" + NZAuth.getIdpAccount().getIdpUserId());
        assertNotNull(TestSdk.server.playerIdOf(idpCode, idpUserId));
    }

    @Test
    public void facebookLoginAndCancel() throws Exception {
        Intent signedIn = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-1").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token");
        assertEquals(200, facebookLogin(Activity.RESULT_OK, signedIn).getCode());
        assertLoggedIn("facebook", "fb-1");
        // The idp access token is the one given in the sign-in result extras.
        assertEquals("fb-token", NZAuth.getIdpAccount().getIdpAccessToken());

        assertEquals(200, TestSdk.call(NZAuth::logout).getCode());
        // A cancelled sign-in with no data fails with 9001 and leaves no session.
        assertEquals(9001, facebookLogin(Activity.RESULT_CANCELED, null).getCode());
        assertFalse(NZAuth.isAuthorized());
    }

    @Test
    public void googleLoginWithAccountOnDevice() throws Exception {
        addGoogleAccount("player@example.com", "g-1");
        // With an account already on the device, the login finishes without the auth activity
        // handler.
        assertEquals(200, TestSdk.call(() -> NZAuth.login(TestSdk.host, "google")).getCode());
        assertLoggedIn("google", "g-1");
        assertEquals("google-token-g-1", NZAuth.getIdpAccount().getIdpAccessToken());
    }

    @Test
    public void googleLoginAddsAccountThroughResolution() throws Exception {
        NZResult<Void> result = TestSdk.call(() -> NZAuth.login(TestSdk.host, "google"), authActivity -> {
            // The resolution (the add-account screen) was started from NZAuthActivity; the user adds an account.
            assertNotNull(shadowOf(authActivity).getLastIntentSenderRequest());
            // An account is added while the resolution is pending. The auth activity is then told
            // the resolution ended with RESULT_OK, and the login ends up with the new account, as
            // the assertions below check.
            addGoogleAccount("new@example.com", "g-2");
            ((NZAuthActivity) authActivity).onActivityResult(0, Activity.RESULT_OK, null);
        });
        assertEquals(200, result.getCode());
        assertLoggedIn("google", "g-2");
    }
}
