/*
 * Exercises NZAuth against the test server that TestSdk sets up. The tests cover device login with
 * a callback, the three ways to end a session, connecting Facebook to a device player, and errors
 * passed straight through. Each test begins logged out on the host activity that TestSdk.start
 * returns. Server-side effects are checked through TestSdk.server's player lookups by idp code and
 * user id.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private Activity host;

    @Before
    public void start() throws Exception {
        host = TestSdk.start();
        // Logging out first means no test inherits another test's session.
        TestSdk.call(NZAuth::logout);
    }

    private NZResult<Void> loginDevice() throws Exception {
        // "zd3" logs in as the device user "device-1" in this setup.
        return TestSdk.call(() -> NZAuth.login(host, "zd3"));
    }

    @Test
    public void deviceLoginStartsTheSession() throws Exception {
        AtomicReference<NZResult<Void>> callbackResult = new AtomicReference<>();
        // The callback form is used here, unlike the blocking calls through TestSdk.call in the
        // other tests.
        NZAuth.login(host, "zd3", callbackResult::set);
        // Polls up to 2000 times at 5 ms each, about 10 seconds, idling the main looper so
        // anything the login posts there can run. If no result arrives, the next line fails with a
        // NullPointerException.
        for (int i = 0; i < 2000 && callbackResult.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(callbackResult.get().isSuccess());
        assertTrue(NZAuth.isAuthorized());
        assertEquals("zd3", NZAuth.getIdpAccount().getIdpCode());
        assertEquals("device-1", NZAuth.getIdpAccount().getIdpUserId());
        assertNotNull(NZAuth.getZinnyAccessToken());
        // The server must now hold a player for the device account.
        assertNotNull(TestSdk.server.playerIdOf("zd3", "device-1"));
    }

    @Test
    public void logoutUnauthorizeAndUnregisterEndTheSession() throws Exception {
        assertTrue(loginDevice().isSuccess());
        // The player id is kept so later logins can be compared with it.
        String playerId = TestSdk.server.playerIdOf("zd3", "device-1");
        assertTrue(TestSdk.call(NZAuth::logout).isSuccess());
        assertFalse(NZAuth.isAuthorized());
        assertNull(NZAuth.getZinnyAccessToken());

        assertTrue(loginDevice().isSuccess());
        assertTrue(TestSdk.call(NZAuth::unauthorize).isSuccess());
        assertFalse(NZAuth.isAuthorized());

        assertTrue(loginDevice().isSuccess());
        // Logout and unauthorize keep the server's player, so logging in again finds the same id.
        assertEquals(playerId, TestSdk.server.playerIdOf("zd3", "device-1"));
        assertTrue(TestSdk.call(NZAuth::unregister).isSuccess());
        assertFalse(NZAuth.isAuthorized());
        // After unregister the player's fields are gone, and the next login creates a player with
        // a different id.
        assertNull(TestSdk.server.playerFields(playerId));
        assertTrue(loginDevice().isSuccess());
        assertNotEquals(playerId, TestSdk.server.playerIdOf("zd3", "device-1"));
    }

    @Test
    public void connectJoinsFacebookToTheDevicePlayer() throws Exception {
        // Connecting before any login fails with 3002.
        assertEquals(3002, TestSdk.call(() -> NZAuth.connect(host, "facebook")).getCode());
        assertTrue(loginDevice().isSuccess());
        // The second argument answers the auth activity's Facebook sign-in request with a user id
        // and a token.
        NZResult<Void> result = TestSdk.call(() -> NZAuth.connect(host, "facebook"), authActivity ->
                shadowOf(authActivity).receiveResult(shadowOf(authActivity).getNextStartedActivityForResult().intent,
                        Activity.RESULT_OK, new android.content.Intent()
                                .putExtra(LoginManager.EXTRA_USER_ID, "fb-connect")
                                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token")));
        assertTrue(result.isSuccess());
        assertEquals("facebook", NZAuth.getIdpAccount().getIdpCode());
        // Both idp accounts now lead to one player, and the current idp account is the Facebook
        // one.
        assertEquals(TestSdk.server.playerIdOf("zd3", "device-1"), TestSdk.server.playerIdOf("facebook", "fb-connect"));
    }

    @Test
    public void errorsArePassedThrough() throws Exception {
        // A server refusal (an idp account without a token) reaches the caller as it is.
        NZIdpAccount noToken = NZIdpAccount.createFacebookAccount("fb-2", "");
        // A Facebook account with an empty token is refused by the server with 401. That code
        // reaches the caller unchanged, and no session starts.
        assertEquals(401, TestSdk.call(() -> NZAuth.authorize(host, noToken)).getCode());
        assertFalse(NZAuth.isAuthorized());

        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next login fails with 1001.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(1001, loginDevice().getCode());
    }
}
