package com.welrador.zinny.ui;

import android.app.Activity;

import com.welrador.zinny.NZResult;

// SKELETON: the terms helper replaces this file.
public class AgreementManager {
    public static NZResult<Void> saveAgreementInfo() {
        throw new UnsupportedOperationException("TODO");
    }

    public static void clearPreference() {
        throw new UnsupportedOperationException("TODO");
    }

    public NZResult<Void> showAgreement(Activity activity) {
        throw new UnsupportedOperationException("TODO");
    }
}
