/*
 * Holds the SDK's one connection to the game server: settings read from the manifest, the current
 * session (server login data and the idp account behind it) and the account saved for the next
 * start. Every server call goes through request, which posts a form with the app id and reads a
 * {code, message, content} reply. initialize must run first, because request and the preference
 * methods use the context, server URL and app id that it sets. Login listeners are notified here;
 * logout listeners are notified only through onLogout.
 */
package com.welrador.zinny.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.util.AndroidManifestUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 게임 서버와의 세션을 관리한다. 서버 주소와 앱 아이디는 매니페스트의 meta-data
 * (com.welrador.zinny.ServerUrl, com.welrador.zinny.AppId)에서 읽는다.
 */
public class CoreManager {
    private static final String TAG = "CoreManager";

    private static final String META_DATA_SERVER_URL = "com.welrador.zinny.ServerUrl";
    private static final String META_DATA_APP_ID = "com.welrador.zinny.AppId";

    private static final String PREFERENCE_NAME = "zinny_core";
    private static final String KEY_IDP_CODE = "idpCode";
    private static final String KEY_IDP_USER_ID = "idpUserId";

    private static final CoreManager instance = new CoreManager();

    /**
     * Copy-on-write, so listeners can be added while authorize iterates over them on a worker
     * thread without a ConcurrentModificationException.
     */
    private final List<CoreStateListener> listeners = new CopyOnWriteArrayList<CoreStateListener>();
    private final Player player = new Player();

    private Context context;
    /**
     * Null until initialize runs, and still null afterwards if the manifest lacks the meta-data.
     */
    private String serverUrl;
    private String appId;

    // 현재 세션. 로그인 중이 아니면 null.
    private volatile LoginData loginData;
    /**
     * The idp account behind the session; connect can replace it while loginData stays the same.
     */
    private volatile NZIdpAccount authData;

    private CoreManager() {
    }

    public static CoreManager getInstance() {
        return instance;
    }

    /**
     * SDK 시작 시에 애플리케이션 콘텍스트와 매니페스트의 설정을 읽는다.
     */
    public void initialize(Context context) {
        // Only the application context is kept, so this long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
        Bundle metaData = AndroidManifestUtil.getMetaData(context);
        if (metaData != null) {
            serverUrl = metaData.getString(META_DATA_SERVER_URL);
            appId = metaData.getString(META_DATA_APP_ID);
        }
        NZLog.i(TAG, "initialize: " + serverUrl + " : " + appId);
    }

    public Context getContext() {
        return context;
    }

    public void addCoreStateListener(CoreStateListener listener) {
        listeners.add(listener);
    }

    /**
     * idp 계정으로 서버에 로그인한다. 461이면 실패 결과가 제한 내용을 담은 LoginData를 가진다.
     *
     * @param saveAccount 다음 실행 때 다시 로그인하도록 계정을 저장할지 여부.
     */
    public NZResult<LoginData> authorize(NZIdpAccount account, boolean saveAccount) {
        NZResult<JSONObject> result = request("/auth/login", idpParams(account));
        if (!result.isSuccess()) {
            // On failure the session is left as it was; a reply that still has content, as a
            // restricted login does, is turned into LoginData for the caller.
            LoginData failedData = result.getContent() != null ? new LoginData(result.getContent()) : null;
            return NZResult.getResult(result.getCode(), result.getMessage(), failedData);
        }
        // loginData is set before the listeners run, so onLogin already sees isAuthorized as true.
        loginData = new LoginData(result.getContent());
        authData = account;
        if (saveAccount) {
            // Only the idp code and user id are saved, not the token, so getSavedAccount later
            // yields an account with a null token that must be checked with the idp again.
            getPreferences().edit()
                    .putString(KEY_IDP_CODE, account.getIdpCode())
                    .putString(KEY_IDP_USER_ID, account.getIdpUserId())
                    .apply();
        }
        for (CoreStateListener listener : listeners) {
            listener.onLogin();
        }
        return NZResult.getSuccessResult(loginData);
    }

    /**
     * 서버에서 로그아웃한 후 idp에서 로그아웃한다.
     */
    public NZResult<Void> logout() {
        // Read before unauthorize, because endSession clears authData and the idp logout still
        // needs to know which idp to use.
        NZIdpAccount account = authData;
        NZResult<Void> result = unauthorize();
        // The idp logout runs only after the server logout succeeds, and its result is only
        // logged; the caller gets the server result.
        if (result.isSuccess() && account != null) {
            NZLog.d(TAG, "idp logout: " + IdpAuthManager.logout(account));
        }
        return result;
    }

    /**
     * 지정한 계정의 idp에서만 로그아웃한다.
     */
    public NZResult<Void> logout(NZIdpAccount account) {
        return IdpAuthManager.logout(account);
    }

    /**
     * 서버에서만 로그아웃한다.
     */
    public NZResult<Void> unauthorize() {
        NZResult<JSONObject> result = request("/auth/logout", sessionParams());
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }
        endSession();
        return NZResult.getSuccessResult();
    }

    /**
     * 서버에서 플레이어를 삭제한 후 idp의 등록을 해지한다.
     */
    public NZResult<Void> unregister() {
        NZIdpAccount account = authData;
        NZResult<JSONObject> result = request("/player/unregister", sessionParams());
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }
        endSession();
        if (account != null) {
            NZLog.d(TAG, "idp unregister: " + IdpAuthManager.unregister(account));
        }
        return NZResult.getSuccessResult();
    }

    /**
     * 로그인한 플레이어에 idp 계정을 연동한다. 성공하면 세션의 계정은 그 idp 계정이 된다.
     */
    public NZResult<Void> connect(NZIdpAccount account) {
        Map<String, String> params = sessionParams();
        params.putAll(idpParams(account));
        NZResult<JSONObject> result = request("/auth/connect", params);
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }
        // Only the idp account changes; the server token in loginData and the saved account are
        // kept.
        authData = account;
        return NZResult.getSuccessResult();
    }

    public boolean isAuthorized() {
        return loginData != null;
    }

    public NZIdpAccount getAuthData() {
        return authData;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public String getAccessToken() {
        // Read once into a local, so an endSession on another thread between the null check and
        // the call cannot cause a null dereference.
        LoginData data = loginData;
        return data != null ? data.getAccessToken() : null;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * 지난 로그인에서 저장한 계정을 반환한다. 없으면 null.
     */
    public NZIdpAccount getSavedAccount() {
        SharedPreferences preferences = getPreferences();
        // The idp code key alone decides whether an account exists; the user id may still be null.
        if (!preferences.contains(KEY_IDP_CODE)) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(KEY_IDP_CODE, preferences.getString(KEY_IDP_CODE, null));
        map.put(KEY_IDP_USER_ID, preferences.getString(KEY_IDP_USER_ID, null));
        return new NZIdpAccount(map);
    }

    /**
     * 저장한 계정을 지운다.
     */
    public void clearSavedAccount() {
        // clear removes every key in this preference file, not only the two account keys.
        getPreferences().edit().clear().apply();
    }

    /**
     * 로그아웃을 리스너들에게 알린다.
     */
    public void onLogout() {
        for (CoreStateListener listener : listeners) {
            listener.onLogout();
        }
    }

    /**
     * Also clears the saved account, so the next initialize does not log in again.
     */
    private void endSession() {
        loginData = null;
        authData = null;
        clearSavedAccount();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static Map<String, String> idpParams(NZIdpAccount account) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("idpCode", account.getIdpCode());
        params.put("idpUserId", account.getIdpUserId());
        params.put("idpAccessToken", account.getIdpAccessToken());
        return params;
    }

    public Map<String, String> sessionParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Null when logged out; request skips null values, so the parameter is then left out of
        // the body.
        params.put("accessToken", getAccessToken());
        return params;
    }

    /**
     * 서버에 요청한다. 서버는 {code, message, content}로 응답하며 200이 성공이다.
     * 통신 오류는 4001을 반환한다. 작업 스레드에서 호출해야 한다.
     */
    public NZResult<JSONObject> request(String path, Map<String, String> params) {
        NZLog.d(TAG, "request: " + path);
        HttpURLConnection connection = null;
        try {
            // The form body starts with the app id, e.g. appId=A&idpCode=google&idpUserId=U; keys
            // and values are URL-encoded as UTF-8, and entries whose value is null are skipped.
            StringBuilder body = new StringBuilder("appId=").append(URLEncoder.encode(appId, "UTF-8"));
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    body.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            // The path is appended to the server URL as it is, so a server URL ending in a slash
            // gives a double slash.
            connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // A status of 400 or above reads the error stream, so a JSON error body is still
            // parsed; the result code comes from the body, not from the HTTP status.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, read);
            }
            in.close();
            JSONObject json = new JSONObject(answer.toString("UTF-8"));
            NZLog.d(TAG, "response: " + path + " : " + json.optInt("code"));
            // code is required, and a missing one throws into the catch below; message defaults to
            // empty, and content is null when absent or not an object.
            return NZResult.getResult(json.getInt("code"), json.optString("message"), json.optJSONObject("content"));
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(4001, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 로그인한 플레이어의 정보.
     */
    public class Player {
        /**
         * 지정한 필드들을 서버의 플레이어 정보에 저장한다.
         */
        public NZResult<Void> updatePlayer(Map<String, Object> fields) {
            Map<String, String> params = sessionParams();
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                // String.valueOf turns a null field value into the text "null", which is then
                // sent, whereas request skips a null value.
                params.put(field.getKey(), String.valueOf(field.getValue()));
            }
            NZResult<JSONObject> result = request("/player/update", params);
            return result.isSuccess() ? NZResult.<Void>getSuccessResult() : NZResult.<Void>getResult(result);
        }
    }

    /**
     * 세션 상태를 전달받는 리스너.
     */
    public interface CoreStateListener {
        void onLogin();

        void onPause();

        void onLogout();
    }
}
