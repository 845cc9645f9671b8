package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.welrador.zinny.broker.InterfaceBrokerHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrokerTest {
    @Before
    public void logOut() throws Exception {
        TestSdk.start();
        assertEquals(200, request("{\"uri\":\"Zinny://Auth.logout\"}").getInt("code"));
    }

    private static JSONObject request(String json) throws Exception {
        // The answer string is parsed into JSON so tests can read its code, message and content by
        // name.
        return new JSONObject(TestSdk.call(() -> InterfaceBrokerHandler.request(TestSdk.host, json)));
    }

    private static JSONObject content(String uri) throws Exception {
        // Only for parameterless Auth routes; it returns the answer's content object.
        return request("{\"uri\":\"Zinny://Auth." + uri + "\"}").getJSONObject("content");
    }

    @Test
    public void loginThenSessionRoutes() throws Exception {
        // Before login isAuthorized is false and idpAccount is a JSON null, not a missing key.
        assertFalse(content("isAuthorized").getBoolean("isAuthorized"));
        assertTrue(content("getIdpAccount").isNull("idpAccount"));

        // Logging in with idp code "zd3" gives the user id "device-1" in this setup, as the
        // assertions below show.
        JSONObject answer = request("{\"uri\":\"Zinny://Auth.login\",\"parameters\":{\"idpCode\":\"zd3\"}}");
        assertEquals(answer.toString(), 200, answer.getInt("code"));
        assertTrue(content("isAuthorized").getBoolean("isAuthorized"));
        JSONObject account = content("getIdpAccount").getJSONObject("idpAccount");
        assertEquals("zd3", account.getString("idpCode"));
        assertEquals("device-1", account.getString("idpUserId"));
        String token = content("getZinnyAccessToken").getString("zinnyAccessToken");
        assertTrue(token.length() > 0);
        // The broker route and NZAuth return the same token, so both read one session.
        assertEquals(NZAuth.getZinnyAccessToken(), token);
    }

    @Test
    public void authorizeWithAccountObject() throws Exception {
        String json = "{\"uri\":\"Zinny://Auth.authorize\",\"parameters\":"
                + "{\"account\":{\"idpCode\":\"zd3\",\"idpUserId\":\"engine-1\"}}}";
        // The request runs on its own thread because it blocks until the terms dialog is answered,
        // while this thread idles the main looper so the dialog can appear.
        FutureTask<String> task = new FutureTask<>(() -> InterfaceBrokerHandler.request(TestSdk.host, json));
        new Thread(task).start();
        // The user agrees to the terms that a new player is shown.
        long end = System.currentTimeMillis() + 20000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Thread.sleep(5);
        }
        // If the loop ran out of time without an answer, get fails the test with a
        // TimeoutException after one more second.
        JSONObject answer = new JSONObject(task.get(1, TimeUnit.SECONDS));
        assertEquals(answer.toString(), 200, answer.getInt("code"));
        // The idp user id comes from the account object in the parameters, not from the device.
        assertEquals("engine-1", content("getIdpAccount").getJSONObject("idpAccount").getString("idpUserId"));
    }

    @Test
    public void badRequestsAnswerFailedResults() throws Exception {
        // A login without idpCode gives 4000 with that message, an unknown route gives 3001, and
        // text that is not JSON gives 4000.
        JSONObject answer = request("{\"uri\":\"Zinny://Auth.login\",\"parameters\":{}}");
        assertEquals(4000, answer.getInt("code"));
        assertEquals("idpCode is null", answer.getString("message"));
        assertEquals(3001, request("{\"uri\":\"Zinny://Auth.nothing\"}").getInt("code"));
        assertEquals(4000, request("not json").getInt("code"));
        // A route's exception (a number where the login route casts to String) becomes 4001.
        assertEquals(4001, request("{\"uri\":\"Zinny://Auth.login\",\"parameters\":{\"idpCode\":3}}").getInt("code"));
        // None of these failed requests left a session behind.
        assertFalse(NZAuth.isAuthorized());
    }
}
