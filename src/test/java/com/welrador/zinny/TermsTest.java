/*
 * Tests the terms and restriction dialogs that authorize can raise, with the test pressing dialog
 * buttons for the user. answer installs a TestSdk.onIdle hook that clicks the chosen button on the
 * latest showing AlertDialog and records it, then runs the call through TestSdk.call. Each test
 * starts from a logout and checks result codes, the server's agreedTermsVersion and whether the
 * process was killed.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.ui.LoginStatusManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    /**
     * Last dialog the hook pressed. answer resets it to null, so null afterwards means no dialog
     * was showing during the call.
     */
    private AlertDialog shown;

    @Before
    public void setUp() throws Exception {
        TestSdk.start();
        assertTrue(TestSdk.call(NZAuth::logout).isSuccess());
    }

    /** Runs the call while the test acts for the user: it presses the button of the dialog shown. */
    private NZResult<Void> answer(Callable<NZResult<Void>> call, int button) throws Exception {
        shown = null;
        TestSdk.onIdle = () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing skips a dialog already dismissed, so an earlier one is not pressed again.
            if (dialog != null && dialog.isShowing()) {
                shown = dialog;
                dialog.getButton(button).performClick();
            }
        };
        return TestSdk.call(call);
    }

    /**
     * Each test uses its own facebook user id, so each gets its own player on the server, which
     * TestSdk starts only once per JVM.
     */
    private static NZResult<Void> authorize(String facebookUserId) {
        return NZAuth.authorize(TestSdk.host, NZIdpAccount.createFacebookAccount(facebookUserId, "token"));
    }

    private static String agreedVersion(String facebookUserId) {
        return TestSdk.server.playerFields(TestSdk.server.playerIdOf("facebook", facebookUserId)).get("agreedTermsVersion");
    }

    @Test
    public void agreeingKeepsTheAgreementOnTheServer() throws Exception {
        assertEquals(200, answer(() -> authorize("terms-agree"), DialogInterface.BUTTON_POSITIVE).getCode());
        assertFalse(shadowOf(shown).isCancelable());
        assertEquals("1", agreedVersion("terms-agree"));
        assertFalse(NZTerms.hasNewTerms());

        // After a logout the next authorize checks the server's answer again: nothing to agree to.
        assertTrue(TestSdk.call(NZAuth::logout).isSuccess());
        // NEGATIVE would decline if a dialog came up, so the 200, the null shown and the live
        // process together prove none did.
        assertEquals(200, answer(() -> authorize("terms-agree"), DialogInterface.BUTTON_NEGATIVE).getCode());
        assertNull(shown);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void decliningEndsTheProcess() throws Exception {
        // Declining answers 9001, leaves agreedTermsVersion at "0" on the server and kills the
        // process.
        assertEquals(9001, answer(() -> authorize("terms-decline"), DialogInterface.BUTTON_NEGATIVE).getCode());
        assertEquals("0", agreedVersion("terms-decline"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void restrictedAccountSeesTheNoticeAndEnds() throws Exception {
        assertEquals(9900, answer(() -> authorize("restricted-user"), DialogInterface.BUTTON_POSITIVE).getCode());
        assertEquals("This account is suspended until 2027-01-01 for abusive play.", shadowOf(shown).getMessage().toString());
        assertFalse(NZAuth.isAuthorized());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withoutSessionOrRestrictionNoDialogShows() throws Exception {
        // Without a session showAgreement answers 3002, and showPunishment with no restriction
        // answers 4000; neither may show a dialog.
        assertEquals(3002, answer(() -> new AgreementManager().showAgreement(TestSdk.host), DialogInterface.BUTTON_POSITIVE).getCode());
        assertEquals(4000, answer(() -> LoginStatusManager.showPunishment(TestSdk.host, null), DialogInterface.BUTTON_POSITIVE).getCode());
        assertNull(shown);
    }
}
