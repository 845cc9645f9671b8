/*
 * Checks that NZFacebookAuth answers an activity result that is not a Facebook sign-in with 3001
 * right away.
 */
package com.welrador.zinny.idp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NZFacebookAuthTest {
    /** An activity result that is not Facebook's sign-in fires no callback, so it must not be waited for. */
    @Test
    public void otherActivityResultIsAnsweredWithoutWaiting() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NZFacebookAuth facebook = new NZFacebookAuth();
        assertEquals(200, facebook.initialize(activity).getCode());
        // The call runs on a worker thread with a 10 s limit, so waiting for a callback shows as a
        // TimeoutException rather than a hung test. Request code 1 differs from
        // LoginManager.REQUEST_CODE, and data is null.
        FutureTask<NZResult<NZIdpAccount>> task = new FutureTask<>(
                () -> facebook.onActivityResultAndIdpLogin(activity, 1, Activity.RESULT_OK, null));
        new Thread(task).start();
        assertEquals(3001, task.get(10, TimeUnit.SECONDS).getCode());
    }
}
