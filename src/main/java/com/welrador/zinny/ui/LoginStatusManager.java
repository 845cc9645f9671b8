/*
 * Shows the restriction text of a login in an alert dialog on the UI thread, and blocks the caller
 * until the dialog goes away. A MutexLock ties the two threads together: the dialog's dismiss
 * listener unlocks it, and showPunishment waits on it before returning success.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.MutexLock;

/**
 * 접속이 제한된 계정에 제한 내용을 보여준다.
 */
public final class LoginStatusManager {
    private static final String TAG = "LoginStatusManager";

    private LoginStatusManager() {
    }

    /**
     * 제한 내용을 UI 스레드에 보여주고 사용자가 닫을 때까지 기다린다. 작업 스레드에서 호출해야 한다.
     */
    public static NZResult<Void> showPunishment(final Activity activity, final LoginData loginData) {
        if (loginData == null) {
            // Null login data fails with 4000 before any dialog is posted.
            return NZResult.getResult(4000, "loginData is null");
        }
        NZLog.i(TAG, "showPunishment: " + loginData.getRestriction());
        final MutexLock<Void> dialogLock = MutexLock.createLock();
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The restriction string from the login data is shown as the dialog message,
                // unchanged.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.zinny_sdk_restriction_title)
                        .setMessage(loginData.getRestriction())
                        .setPositiveButton(R.string.zinny_sdk_ok, null)
                        .create();
                // Unlocking on dismiss rather than on the button also releases the waiting thread
                // when the dialog is cancelled with back or an outside tap.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogLock.unlock();
                    }
                });
                dialog.show();
            }
        });
        // Once released, whether by dismissal or by an interrupt, the result is always success.
        dialogLock.lock();
        return NZResult.getSuccessResult();
    }
}
