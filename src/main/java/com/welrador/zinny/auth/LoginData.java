/*
 * Parses the server's login JSON into fixed fields; agreedTermsVersion is the only value that can
 * change after construction.
 */
package com.welrador.zinny.auth;

import org.json.JSONObject;

/**
 * 서버의 로그인 응답: 플레이어 아이디, Zinny 액세스 토큰, 약관 버전, 동의한 약관 버전. 접속이 제한된
 * 계정(461)이면 제한 내용.
 */
public class LoginData {
    private final String playerId;
    private final String accessToken;
    private final int termsVersion;
    /**
     * Volatile, so a value written through setAgreedTermsVersion on one thread is visible to
     * readers on other threads.
     */
    private volatile int agreedTermsVersion;
    private final String restriction;

    public LoginData(JSONObject json) {
        // optString with a null fallback makes a missing key give null rather than an empty
        // string, and optInt makes a missing version read as 0.
        playerId = json.optString("playerId", null);
        accessToken = json.optString("accessToken", null);
        termsVersion = json.optInt("termsVersion");
        agreedTermsVersion = json.optInt("agreedTermsVersion");
        restriction = json.optString("restriction", null);
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getTermsVersion() {
        return termsVersion;
    }

    public int getAgreedTermsVersion() {
        return agreedTermsVersion;
    }

    public void setAgreedTermsVersion(int agreedTermsVersion) {
        this.agreedTermsVersion = agreedTermsVersion;
    }

    public String getRestriction() {
        return restriction;
    }

    @Override
    public String toString() {
        return "LoginData{playerId=" + playerId + ", termsVersion=" + termsVersion
                + ", agreedTermsVersion=" + agreedTermsVersion + ", restriction=" + restriction + "}";
    }
}
