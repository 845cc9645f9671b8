package com.welrador.zinny;

import com.welrador.zinny.ui.AgreementManager;

/**
 * 약관 정보.
 */
public final class NZTerms {
    private NZTerms() {
    }

    /**
     * 저장된 동의 버전이 현재 약관 버전보다 낮으면 true.
     */
    public static boolean hasNewTerms() {
        // Equal versions mean there is nothing new. Both values come from AgreementManager.
        return AgreementManager.getAgreedTermsVersion() < AgreementManager.getTermsVersion();
    }
}
