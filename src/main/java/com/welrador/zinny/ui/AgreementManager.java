package com.welrador.zinny.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.core.CoreManager;

/**
 * 약관 동의 정보를 관리하고 약관 동의창을 보여준다.
 */
public class AgreementManager {
    private static final String PREFERENCE_NAME = "zinny_agreement";
    private static final String KEY_TERMS_VERSION = "termsVersion";
    private static final String KEY_AGREED_TERMS_VERSION = "agreedTermsVersion";

    /**
     * 로그인한 플레이어의 약관 정보(현재 약관 버전, 동의한 버전)를 저장한다.
     */
    public static NZResult<Void> saveAgreementInfo() {
        LoginData loginData = CoreManager.getInstance().getLoginData();
        if (loginData == null) {
            return NZResult.getResult(3002, "not authorized");
        }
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
        return getPreferences().getInt(KEY_TERMS_VERSION, 0);
    }

    public static int getAgreedTermsVersion() {
        return getPreferences().getInt(KEY_AGREED_TERMS_VERSION, 0);
    }

    private static SharedPreferences getPreferences() {
        return CoreManager.getInstance().getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public NZResult<Void> showAgreement(Activity activity) {
        throw new UnsupportedOperationException("TODO");
    }
}
