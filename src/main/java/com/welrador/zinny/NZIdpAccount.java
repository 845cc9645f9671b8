package com.welrador.zinny;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * idp 계정 정보: idp 식별자, idp 사용자 아이디, idp 액세스 토큰.
 */
public class NZIdpAccount {
    public static final String IDP_CODE_FACEBOOK = "facebook";
    public static final String IDP_CODE_GOOGLE = "google";
    public static final String IDP_CODE_DEVICE = "zd3";

    /**
     * These names match the keys CoreManager builds for the saved account, so that map reads back
     * here.
     */
    private static final String KEY_IDP_CODE = "idpCode";
    private static final String KEY_IDP_USER_ID = "idpUserId";
    private static final String KEY_IDP_ACCESS_TOKEN = "idpAccessToken";

    private final String idpCode;
    private final String idpUserId;
    private final String idpAccessToken;

    /**
     * Builds an account from a map with the keys idpCode, idpUserId and idpAccessToken, as the
     * engine bridge and {@link #toMap()} give it.
     */
    public NZIdpAccount(Map<String, Object> map) {
        this(valueOf(map, KEY_IDP_CODE), valueOf(map, KEY_IDP_USER_ID), valueOf(map, KEY_IDP_ACCESS_TOKEN));
    }

    private NZIdpAccount(String idpCode, String idpUserId, String idpAccessToken) {
        this.idpCode = idpCode;
        this.idpUserId = idpUserId;
        this.idpAccessToken = idpAccessToken;
    }

    /**
     * A missing key gives null. Other values are turned to text, so the number 42 becomes "42".
     */
    private static String valueOf(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * The factory sets the idp code. The user id and token are taken as given, null included.
     */
    public static NZIdpAccount createFacebookAccount(String userId, String token) {
        return new NZIdpAccount(IDP_CODE_FACEBOOK, userId, token);
    }

    public static NZIdpAccount createGoogleAccount(String userId, String token) {
        return new NZIdpAccount(IDP_CODE_GOOGLE, userId, token);
    }

    public String getIdpCode() {
        return idpCode;
    }

    public String getIdpUserId() {
        return idpUserId;
    }

    public String getIdpAccessToken() {
        return idpAccessToken;
    }

    /**
     * Null fields stay as null entries, and the token is included, unlike in toString.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(KEY_IDP_CODE, idpCode);
        map.put(KEY_IDP_USER_ID, idpUserId);
        map.put(KEY_IDP_ACCESS_TOKEN, idpAccessToken);
        return map;
    }

    @Override
    public String toString() {
        // The access token is left out so that it does not reach the log.
        return "NZIdpAccount{idpCode=" + idpCode + ", idpUserId=" + idpUserId + "}";
    }
}
