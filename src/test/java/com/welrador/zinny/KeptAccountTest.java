/*
 * Checks that starting the SDK alone restores a sign-in kept by an earlier launch. The input is a
 * stored facebook account plus an expired stub token, and the expected result is an authorized
 * session with the same id and token, a player on the server and a refreshed token.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeptAccountTest {
    @Test
    public void startSignsTheKeptAccountBackIn() throws Exception {
        // What a previous launch kept: the signed-in facebook account and the SDK's token, now expired.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("zinny_core", Context.MODE_PRIVATE).edit()
                .putString("idpCode", "facebook").putString("idpUserId", "fb-kept").commit();
        // The stub FacebookSdk.sdkInitialize loads these keys into AccessToken, and an expiry of 0
        // epoch ms makes isExpired true from the start, because it compares now >= expires.
        app.getSharedPreferences(AccessToken.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AccessToken.KEY_USER_ID, "fb-kept").putString(AccessToken.KEY_TOKEN, "kept-token")
                .putLong(AccessToken.KEY_EXPIRES, 0).commit();

        TestSdk.start();
        long end = System.currentTimeMillis() + 10000;
        // Authorization completes through later main-looper tasks, so the test thread runs the
        // looper itself every 10 ms. After 10 s it stops, and the asserts below fail instead of
        // the test hanging.
        while (!NZAuth.isAuthorized() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(NZAuth.isAuthorized());
        assertEquals("fb-kept", NZAuth.getIdpAccount().getIdpUserId());
        assertEquals("kept-token", NZAuth.getIdpAccount().getIdpAccessToken());
        assertNotNull(TestSdk.server.playerIdOf("facebook", "fb-kept"));
        // checkAuth refreshed the expired token.
        assertFalse(AccessToken.getCurrentAccessToken().isExpired());
    }
}
