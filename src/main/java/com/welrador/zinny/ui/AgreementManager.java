/*
 * Keeps the logged-in player's terms versions in a private preferences file, and shows a terms
 * dialog whose answer is sent to the server. saveAgreementInfo copies both versions from
 * CoreManager's LoginData. getTermsVersion and getAgreedTermsVersion read them back, and
 * clearPreference wipes them. showAgreement posts the dialog to the UI thread and blocks its
 * caller on a MutexLock until a button sets the answer. After an agreement it posts the current
 * version to "/terms/agree" and, on success, records that version as agreed in the LoginData.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.MutexLock;

import org.json.JSONObject;

import java.util.Map;

/**
 * 약관 동의 정보를 관리하고 약관 동의창을 보여준다.
 */
public class AgreementManager {
    private static final String TAG = "AgreementManager";
    private static final String PREFERENCE_NAME = "zinny_agreement";
    private static final String KEY_TERMS_VERSION = "termsVersion";
    private static final String KEY_AGREED_TERMS_VERSION = "agreedTermsVersion";

    /**
     * 로그인한 플레이어의 약관 정보(현재 약관 버전, 동의한 버전)를 저장한다.
     */
    public static NZResult<Void> saveAgreementInfo() {
        LoginData loginData = CoreManager.getInstance().getLoginData();
        // Without a logged-in player there are no versions to store, so this fails with 3002 and
        // leaves the preferences as they were.
        if (loginData == null) {
            return NZResult.getResult(3002, "not authorized");
        }
        // apply writes to disk in the background, but reads in this process see the new values at
        // once.
        getPreferences().edit()
                .putInt(KEY_TERMS_VERSION, loginData.getTermsVersion())
                .putInt(KEY_AGREED_TERMS_VERSION, loginData.getAgreedTermsVersion())
                .apply();
        return NZResult.getSuccessResult();
    }

    /**
     * 저장된 약관 정보를 지운다.
     */
    public static void clearPreference() {
        getPreferences().edit().clear().apply();
    }

    public static int getTermsVersion() {
        // Gives 0 when nothing has been saved yet or after clearPreference.
        return getPreferences().getInt(KEY_TERMS_VERSION, 0);
    }

    public static int getAgreedTermsVersion() {
        return getPreferences().getInt(KEY_AGREED_TERMS_VERSION, 0);
    }

    private static SharedPreferences getPreferences() {
        // Each call looks the file up again through CoreManager's context, so CoreManager needs a
        // context before any method here runs.
        return CoreManager.getInstance().getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 약관 동의창을 UI 스레드에 보여주고 사용자의 응답을 기다린다. 작업 스레드에서 호출해야 한다.
     * 동의하면 서버에 동의를 보내고, 거절하면 9001을 반환한다.
     */
    public NZResult<Void> showAgreement(final Activity activity) {
        final LoginData loginData = CoreManager.getInstance().getLoginData();
        if (loginData == null) {
            return NZResult.getResult(3002, "not authorized");
        }
        // The lock carries the button choice from the UI thread back to this thread, and its latch
        // keeps an unlock that happens before lock is reached.
        final MutexLock<Boolean> agreementLock = MutexLock.createLock();
        UiThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener; only the positive button stores true,
                        // so a decline stores false.
                        agreementLock.setContent(which == DialogInterface.BUTTON_POSITIVE);
                        agreementLock.unlock();
                    }
                };
                // The dialog is not cancelable, so it can only close through one of the two
                // buttons, and each button unlocks the waiting thread.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.zinny_sdk_terms_title)
                        .setMessage(R.string.zinny_sdk_terms_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.zinny_sdk_terms_agree, listener)
                        .setNegativeButton(R.string.zinny_sdk_terms_decline, listener)
                        .show();
            }
        });
        // This waits until a button is clicked. If the thread is interrupted, lock returns early
        // with the content still null, and the check below treats that as a decline.
        agreementLock.lock();
        NZLog.d(TAG, "agreed: " + agreementLock.getContent());
        // Boolean.TRUE.equals covers a null content as well as false.
        if (!Boolean.TRUE.equals(agreementLock.getContent())) {
            return NZResult.getResult(9001, "terms declined");
        }

        Map<String, String> params = CoreManager.getInstance().sessionParams();
        // The version sent is the current terms version from the login data, added to the usual
        // session parameters.
        params.put("version", String.valueOf(loginData.getTermsVersion()));
        NZResult<JSONObject> result = CoreManager.getInstance().request("/terms/agree", params);
        if (!result.isSuccess()) {
            // A failed request is returned as a result built from the server's, and the agreed
            // version is left unchanged.
            return NZResult.getResult(result);
        }
        // Only the in-memory login data changes here; the preferences are updated only when
        // saveAgreementInfo is called.
        loginData.setAgreedTermsVersion(loginData.getTermsVersion());
        return NZResult.getSuccessResult();
    }
}
