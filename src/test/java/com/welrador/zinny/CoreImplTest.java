/*
 * Checks that starting the SDK twice connects its parts only once. It counts Facebook access-token
 * changes caused by a single sign-in result fed to NZAuthActivity, and then checks that the core
 * can reach the server's address.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CoreImplTest {
    @Test
    public void startJoinsThePartsOnce() throws Exception {
        TestSdk.start();
        // If the second start added another listener, the sign-in result below would be handled
        // twice and the counter would reach 2.
        TestSdk.start();
        AtomicInteger changes = new AtomicInteger();
        // The tracker counts every change of the current Facebook access token, so the number of
        // changes shows how many times the sign-in result was handled.
        new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                changes.incrementAndGet();
            }
        };

        // A sign-in result handed to NZAuthActivity reaches the Facebook handler through NZAuth's
        // listener, CoreImpl and IdpAuthManager, once.
        Activity activity = Robolectric.buildActivity(NZAuthActivity.class).create().get();
        // The result is received for this started intent and request code, so the activity treats
        // it as the answer to its own sign-in.
        activity.startActivityForResult(new Intent(LoginManager.ACTION_SIGN_IN), LoginManager.REQUEST_CODE);
        shadowOf(activity).receiveResult(new Intent(LoginManager.ACTION_SIGN_IN), Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-1").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "t"));
        // Exactly one token change means one handler path, and the token carries the user id from
        // the result extras.
        assertEquals(1, changes.get());
        assertEquals("fb-1", AccessToken.getCurrentAccessToken().getUserId());

        // The core was started with the server's address.
        assertTrue(TestSdk.call(() -> NZAuth.login(TestSdk.host, "zd3")).getCode() != 4001);
    }
}
