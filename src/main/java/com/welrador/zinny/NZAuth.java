package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.ui.LoginStatusManager;
import com.welrador.zinny.util.AppUtil;
import com.welrador.zinny.util.NetworkUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 인증처리를 담당한다.
 */
public class NZAuth {
    private static final String TAG = "NZAuth";
    
    /**
     * Counts the login, authorize and connect calls that are running: each raises it on entry and
     * lowers it in its finally block, so it reads zero again after any return or exception, and a
     * nested or concurrent call that ends first does not clear the others' state.
     */
    private static final AtomicInteger login = new AtomicInteger();
    
    /**
     * 인터페이스 브로커를 초기화한다.
     * @param context 콘텍스트.
     */
    static void initialize(Context context) {
        // The broker routes exist only after this runs. Each call also adds one more
        // ActivityResultListener to NZAuthActivity's list, which does not skip duplicates, so
        // calling it twice sends each activity result to CoreImpl twice.
        initInterfaceBroker();
        NZAuthActivity.addResultListener(new ActivityResultListener());
    }
    
    /**
     * All members are static, so no instance is ever created.
     */
    private NZAuth() {
    }
    
    /**
     * 지정한 idp로 로그인을 수행한다.
     * 
     * @param act			콘텍스트.
     * @param idpCode		idp 식별자.
     */
    public static NZResult<Void> login(Activity act, String idpCode) {
        // Flow: check arguments, reuse or replace the current session, check the network, sign in
        // with the IdP, then authorize with the server and save the account. Every early return
        // still passes through the finally block that lowers the counter.
        NZLog.i(TAG, "login: " + idpCode);
        NZResult<Void> result;
        try {
            // The count is raised before the argument checks, so even a call rejected for a null
            // activity briefly reports a login in progress.
            login.incrementAndGet();
            if (act == null) {
                result = NZResult.getResult(4000, "activity is null");
            } else if (TextUtils.isEmpty(idpCode)) {
                result = NZResult.getResult(4000, "idpCode is null");
            } else {
                // When already signed in with the same IdP, the code is compared
                // case-insensitively, so "ABC" matches "abc", and success is returned without
                // contacting the IdP. A different IdP is logged out first, and a failed logout
                // ends the call with that logout's result.
                if (isAuthorized()) {
                    NZIdpAccount idpAccount = getIdpAccount();
                    if (idpCode.equalsIgnoreCase(idpAccount.getIdpCode())) {
                        return NZResult.getSuccessResult();
                    }
                    NZResult<Void> logoutResult = logout();
                    if (!logoutResult.isSuccess()) {
                        return NZResult.getResult(logoutResult);
                    }
                }
                // The network check comes after the logout above, so switching IdPs while offline
                // leaves the user logged out and returns 1001.
                if (!NetworkUtil.isNetworkConnected(act)) {
                    return NZResult.getResult(1001);
                }
                NZResult<NZIdpAccount> idpLoginResult = IdpAuthManager.idpLogin(act, idpCode);
                NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
                if (!idpLoginResult.isSuccess()) {
                    result = NZResult.getResult(idpLoginResult);
                } else {
                    NZIdpAccount account = idpLoginResult.getContent();
                    // saveAccount is true here, unlike the public authorize, which passes false.
                    // The private authorize raises the counter again, so it reads 2 while this
                    // nested call runs.
                    NZResult<Void> loginResult = authorize(act, account, true);
                    NZLog.d(TAG, "loginResult: " + loginResult);
                    if (!loginResult.isSuccess()) {
                        result = NZResult.getResult(loginResult);
                    } else {
                        result = NZResult.getSuccessResult();
                    }
                }
            }
        } catch (Exception e) {
            // The exception text becomes the message of a 4001 result, so callers never see the
            // throwable itself.
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        } finally {
            login.decrementAndGet();
        }
        return result;
    }
    
    /**
     * 지정한 idp로 로그인을 수행한다. 비동기로 작동한다.
     *
     * @param act			콘텍스트.
     * @param idpCode		idp 식별자.
     * @param callback      콜백.
     */
    public static void login(final Activity act, final String idpCode, final NZResultCallback<Void> callback) {
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                // Runs on AsyncTask's background thread, and the result is delivered to
                // onPostExecute.
                return NZAuth.login(act, idpCode);
            }

            @Override
            protected void onPostExecute(NZResult<Void> result) {
                // With a null callback the task still runs and its result is dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        AsyncTaskManager.execute(task);
    }
    
    /**
     * 현재 로그인한 계정을 로그아웃 처리한다.
     */
    public static NZResult<Void> logout() {
        NZLog.i(TAG, "logout");
        NZResult<Void> result;
        try {
            // Logging out when not authorized counts as success, so repeated calls are harmless.
            // Because isAuthorized maps exceptions to false, a failing core also lands here.
            if (!isAuthorized()) {
                NZLog.w(TAG, "logout is called when not authorized");
                result = NZResult.getSuccessResult();
            } else {
                NZResult<Void> logoutResult = CoreManager.getInstance().logout();
                if (logoutResult.isSuccess()) {
                    // The local cleanup in onLogout runs only after the core logout succeeds. On
                    // failure the agreement preferences are kept along with the failure code.
                    onLogout();
                    result = NZResult.getSuccessResult();
                } else {
                    result = NZResult.getResult(logoutResult);
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }
    
    /**
     * 현재 로그인한 계정을 로그아웃 처리한다. 비동기로 작동한다.
     * @param callback      콜백.
     */
    public static void logout(final NZResultCallback<Void> callback) {
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }
            
            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                // Delegates to the synchronous logout, so the not-authorized and failure rules are
                // the same.
                return NZAuth.logout();
            }
            
            @Override
            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        
        AsyncTaskManager.execute(task);
    }

    /**
     * 현재 로그인한 계정의 등록을 해지한다.
     */
    public static NZResult<Void> unregister() {
        NZLog.i(TAG, "unregister");
        NZResult<Void> result;
        try {
            // Same pattern as logout. Not being authorized is reported as success, and local
            // cleanup follows only a successful core unregister.
            if (!isAuthorized()) {
                NZLog.w(TAG, "unregister is called when not authorized");
                result = NZResult.getSuccessResult();
            } else {
                NZResult<Void> authResult = CoreManager.getInstance().unregister();
                if (authResult.isSuccess()) {
                    onLogout();
                    result = NZResult.getSuccessResult();
                } else {
                    result = NZResult.getResult(authResult);
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }
    
    /**
     * 현재 로그인한 계정의 등록을 해지한다. 비동기로 작동한다.
     * @param callback      콜백.
     */
    public static void unregister(final NZResultCallback<Void> callback) {
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }
            
            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                // Delegates to the synchronous unregister.
                return NZAuth.unregister();
            }
            
            @Override
            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        
        AsyncTaskManager.execute(task);
    }
    
    /**
     * idp인증 정보로 서버로부터 인증 받아 토큰을 발급받는다.
     * 
     * @param act			콘텍스트.
     * @param account		계정 정보.
     * @param saveAccount	계정 저장 여부.
     */
    private static NZResult<Void> authorize(Activity act, NZIdpAccount account, boolean saveAccount) {
        // Shared by login and the public authorize. It exchanges the IdP account for a server
        // session and raises the counter for its duration.
        NZLog.i(TAG, "authorize: " + account);
        NZResult<Void> result;
        try {
            login.incrementAndGet();
            if (account == null) {
                result = NZResult.getResult(4000, "account is null");
            } else {
                NZResult<LoginData> loginResult = CoreManager.getInstance().authorize(account, saveAccount);

                if (loginResult.isSuccess()) {
                    // 약관 정보 저장.
                    NZResult<Void> saveAgreementInfoResult = AgreementManager.saveAgreementInfo();
                    if (!saveAgreementInfoResult.isSuccess()) {
                        CoreManager.getInstance().logout();
                        // This early return still runs the finally block, so the counter is
                        // lowered.
                        return NZResult.getResult(saveAgreementInfoResult);
                    }
                    result = NZResult.getSuccessResult();
                } else {
                    // On a failed login, handleLoginResult may take extra steps. It returns
                    // failure only when it did something, and code 9900 means the punishment
                    // screen was shown, after which the app process is killed.
                    NZResult<Void> handleLoginResult = handleLoginResult(act, account, loginResult);
                    if (!handleLoginResult.isSuccess()) {
                        if (handleLoginResult.getCode() == 9900) {
                            AppUtil.killAppProcess();
                        }
                        result = NZResult.getResult(handleLoginResult);
                    } else {
                        // When handleLoginResult did nothing, it reports success, and the server's
                        // original failure is what the caller receives.
                        result = NZResult.getResult(loginResult);
                    }
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        } finally {
            login.decrementAndGet();
        }
        return result;
    }
    
    /**
     * 계정 정보로 인증처리를 수행한다.
     * 
     * @param act		콘텍스트.
     * @param account	계정 정보.
     */
    public static NZResult<Void> authorize(Activity act, NZIdpAccount account) {
        NZLog.i(TAG, "authorize: " + account);
        NZResult<Void> result;
        try {
            // Does not save the account (false), and the counter is raised only inside the private
            // authorize, not around the terms step below.
            NZResult<Void> authorizeResult = authorize(act, account, false);
            if (!authorizeResult.isSuccess()) {
                result = NZResult.getResult(authorizeResult);
            } else {
                // Only when new terms exist is the agreement screen shown. Without them the call
                // ends successfully right after the server authorization.
                if (NZTerms.hasNewTerms()) {
                    // 약관 동의창 호출.
                    AgreementManager agreementManager = new AgreementManager();
                    NZResult<Void> agreementResult = agreementManager.showAgreement(act);
                    if (!agreementResult.isSuccess()) {
                        NZLog.w(TAG, "agreementResult failed: " + agreementResult);
                        // Codes 9900 and 9001 from the agreement screen both kill the app process.
                        // Any other failure is just returned to the caller.
                        if (agreementResult.getCode() == 9900) {
                            AppUtil.killAppProcess();
                        } else if (agreementResult.getCode() == 9001) {
                            AppUtil.killAppProcess();
                        }
                        return NZResult.getResult(agreementResult);
                    }

                    // 약관 정보 저장.
                    NZResult<Void> saveAgreementInfoResult = AgreementManager.saveAgreementInfo();
                    if (!saveAgreementInfoResult.isSuccess()) {
                        return NZResult.getResult(saveAgreementInfoResult);
                    }
                }

                result = NZResult.getSuccessResult();
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }
    
    /**
     * 계정 정보로 인증처리를 수행한다. 비동기로 작동한다.
     *
     * @param act		콘텍스트.
     * @param account	계정 정보.
     * @param callback  콜백.
     */
    public static void authorize(final Activity act, final NZIdpAccount account, final NZResultCallback<Void> callback) {
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                // Runs the public authorize, which may show the agreement screen, with the
                // Activity captured when the task was created.
                return NZAuth.authorize(act, account);
            }

            @Override
            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        AsyncTaskManager.execute(task);
    }
    
    /**
     * idp 인증 해지 처리를 수행한다.
     */
    public static NZResult<Void> unauthorize() {
        NZLog.i(TAG, "unauthorize");
        NZResult<Void> result;
        try {
            // Same pattern as logout: not being authorized is success, and onLogout runs only
            // after the core unauthorize succeeds.
            if (!isAuthorized()) {
                NZLog.w(TAG, "unauthorize is called when not authorized");
                result = NZResult.getSuccessResult();
            } else {
                NZResult<Void> logoutResult = CoreManager.getInstance().unauthorize();
                if (logoutResult.isSuccess()) {
                    onLogout();
                    result = NZResult.getSuccessResult();
                } else {
                    result = NZResult.getResult(logoutResult);
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }
    
    /**
     * idp 인증 해지 처리를 수행한다. 비동기로 작동한다.
     * @param callback      콜백.
     */
    public static void unauthorize(final NZResultCallback<Void> callback) {
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }
            
            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                // Delegates to the synchronous unauthorize.
                return NZAuth.unauthorize();
            }
            
            @Override
            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };
        
        AsyncTaskManager.execute(task);
    }

    /**
     * 디바이스 계정과 연동한다.
     * 
     * @param act			콘텍스트.
     * @param idpCode		idp 식별자.
     */
    public static NZResult<Void> connect(Activity act, String idpCode) {
        // Links a second IdP account to a session that must already use the "zd3" code, which the
        // error messages call the device idp. The target IdP itself may not be "zd3".
        NZLog.i(TAG, "connect: " + idpCode);
        NZResult<Void> result;
        try {
            // Raised before the argument checks, and lowered in finally on every return below.
            login.incrementAndGet();
            
            if (act == null) {
                return NZResult.getResult(4000, "activity is null");
            }
            
            if (TextUtils.isEmpty(idpCode)) {
                return NZResult.getResult(4000, "idpCode is null");
            }
            
            if ("zd3".equalsIgnoreCase(idpCode)) {
                return NZResult.getResult(4000, "device idp is not supported");
            }
            
            // A missing session and a session with no account both return 3002. A session on any
            // IdP other than "zd3" returns 4002.
            if (isAuthorized()) {
                NZIdpAccount idpAccount = getIdpAccount();
                if (idpAccount == null) {
                    return NZResult.getResult(3002, "current account is null");
                }
                
                if (!"zd3".equalsIgnoreCase(idpAccount.getIdpCode())) {
                    return NZResult.getResult(4002, "current account is not device");
                }
            } else {
                NZLog.e(TAG, "connect is called when not authorized");
                return NZResult.getResult(3002, "not authorized");
            }
            
            if (!NetworkUtil.isNetworkConnected(act)) {
                return NZResult.getResult(1001);
            }
            
            // The current session is kept. Only the new IdP sign-in happens here, and its account
            // is passed to CoreManager.connect.
            NZResult<NZIdpAccount> idpLoginResult = IdpAuthManager.idpLogin(act, idpCode);
            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
            
            if (!idpLoginResult.isSuccess()) {
                return NZResult.getResult(idpLoginResult);
            }
            
            NZIdpAccount account = idpLoginResult.getContent();
            result = CoreManager.getInstance().connect(account);
            NZLog.d(TAG, "mappingResult: " + result);
            
            // If the server refuses the link, the new IdP account is signed out again through
            // IdpAuthManager, that logout's result is only logged, and the connect failure is
            // returned.
            if (!result.isSuccess()) {
                NZResult<Void> connectLogoutResult = IdpAuthManager.logout(account);
                NZLog.d(TAG, "connectLogoutResult: " + connectLogoutResult);
                return NZResult.getResult(result);
            }
            
            return NZResult.getSuccessResult();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        } finally {
            login.decrementAndGet();
        }
        // Reached only after an exception, because every path inside the try block returns
        // directly.
        return result;
    }
    
    /**
     * 디바이스 계정과 연동한다.  비동기로 작동한다.
     * @param callback  콜백
     */
    public static void connect(final Activity act, final String idpCode, final NZResultCallback<Void> callback) {
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                // Delegates to the synchronous connect, so all of its precondition codes reach the
                // callback unchanged.
                return NZAuth.connect(act, idpCode);
            }

            @Override
            protected void onPostExecute(NZResult<Void> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        AsyncTaskManager.execute(task);
    }
    
    /**
     * 인증 여부를 반환한다.
     * @return 인증되어 있으면 true, 아니면 false
     */
    public static boolean isAuthorized() {
        boolean result;
        try {
            // Any exception from CoreManager is logged and reported as false, so callers treat a
            // broken core as signed out.
            result = CoreManager.getInstance().isAuthorized();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = false;
        }
        return result;
    }
    
    /**
     * 인증 정보를 반환한다.
     * @return 인증 정보
     */
    public static NZIdpAccount getIdpAccount() {
        NZIdpAccount idpAccount;
        try {
            // Returns null when CoreManager throws, as well as whatever getAuthData itself
            // returns.
            idpAccount = CoreManager.getInstance().getAuthData();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            idpAccount = null;
        }
        
        return idpAccount;
    }
    
    /**
     * Zinny 액세스 토큰을 반환한다.
     * @see #getZinnyAccessToken()
     * 
     * @return 액세스 토큰
     */
    @Deprecated
    public static String getAccessToken() {
        // Kept for older callers and returns exactly what getZinnyAccessToken returns.
        return getZinnyAccessToken();
    }
    
    /**
     * Zinny 액세스 토큰을 반환한다.
     * @return 액세스 토큰
     */
    public static String getZinnyAccessToken() {
        // Unlike the other getters, this has no try/catch, so an exception from CoreManager
        // reaches the caller.
        return CoreManager.getInstance().getAccessToken();
    }
    
    /**
     * 로그인 결과값에 따라서 처리를 수행한다.
     * 
     * @param act		콘텍스트.
     * @param account	IDP 계정.
     * @param loginResult 로그인 결과 값
     * @return 처리 여부 (처리를 수행했으면 실패를 반환)
     */
    static NZResult<Void> handleLoginResult(Activity act, NZIdpAccount account, NZResult<LoginData> loginResult) {
        // The return value is inverted: failure means the result was handled, and success means
        // nothing was done. Only code 461 is handled.
        NZLog.d(TAG, "handleLoginResult: " + loginResult);
        if (loginResult.getCode() == 461) {
            // 접속 유저 제한인 경우. 로그 아웃을 시켜주고, 해당 내용을 보여주어야 한다.
            CoreManager.getInstance().logout(account);
            NZResult<Void> showResult = LoginStatusManager.showPunishment(act, loginResult.getContent());
            if (showResult.isSuccess()) {
                return NZResult.getResult(9900);
            }
        }
        return NZResult.getSuccessResult();
    }

    /**
     * 로그인이 처리중이면 true, 아니면 false인 것을 반환한다.
     * 
     * @return 처리중이면 true, 아니면 false.
     */
    static boolean isLoginProcess() {
        // Any positive count means a call is running. For example, during login's nested authorize
        // the count is 2, then 1 once authorize returns, and 0 when login ends.
        return login.get() > 0;
    }
    
    /**
     * 로그아웃 했을 때 추가적으로 수행해야할 사항들을 수행한다.
     */
    private static void onLogout() {
        // Runs only after a successful core logout, unregister or unauthorize. Clearing the
        // agreement preferences means the next authorize compares terms from a clean state.
        CoreImpl.onLogout();
        // 약관 정보 초기화.
        AgreementManager.clearPreference();
    }
    
    /**
     * 인터페이스 브로커에서 사용하는 기능들을 등록한다.
     */
    private static void initInterfaceBroker() {
        // idp 로그인.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.login", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity act, InterfaceBrokerHandler.InterfaceRequest request) {
                NZResult<?> result;
                
                // A missing key returns 4000 here. A key that is present but null or empty reaches
                // login, which returns its own 4000 result.
                if (!request.containsParameterKey("idpCode")) {
                    result = NZResult.getResult(4000, "idpCode is null");
                } else {
                    // The cast is outside login's try block, so a value that is not a String
                    // throws from this handler instead of becoming a 4001 result.
                    String idpCode = (String) request.getParameter("idpCode");
                    result = login(act, idpCode);
                }
                
                return result;
            }
        });
        
        // 로그아웃 처리.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.logout", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity act, InterfaceBrokerHandler.InterfaceRequest request) {
                // The request's parameters are not read, and the result is the synchronous
                // logout's.
                return logout();
            }
        });
        
        // 등록 해지.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.unregister", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity act, InterfaceBrokerHandler.InterfaceRequest request) {
                // Like logout, this ignores the request and returns the synchronous unregister's
                // result.
                return unregister();
            }
        });
        
        // 인증 처리.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.authorize", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity act, InterfaceBrokerHandler.InterfaceRequest request) {
                NZResult<?> result;
                
                if (!request.containsParameterKey("account")) {
                    result = NZResult.getResult(4000, "account is null");
                } else {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataMap = (Map<String, Object>) request.getParameter("account");
                    NZIdpAccount account = new NZIdpAccount(dataMap);
                    result = authorize(act, account);
                }
                
                return result;
            }
        });
        
        // 인증 해지 처리.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.unauthorize", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity act, InterfaceBrokerHandler.InterfaceRequest request) {
                // Ignores the request and returns the synchronous unauthorize's result.
                return unauthorize();
            }
        });
        
        // 인증 여부 획득.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.isAuthorized", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity act, InterfaceBrokerHandler.InterfaceRequest request) {
                // Always a success result. A core error appears only as isAuthorized false in the
                // map.
                boolean isAuthorized = isAuthorized();
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("isAuthorized", isAuthorized);
                return NZResult.getSuccessResult(map);
            }
        });
        
        // 인증 정보 획득.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.getIdpAccount", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity act, InterfaceBrokerHandler.InterfaceRequest request) {
                // The account may be null, which is still returned as success with a null
                // "idpAccount" value.
                NZIdpAccount account = getIdpAccount();
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("idpAccount", account);
                return NZResult.getSuccessResult(map);
            }
        });
        
        // ZinnyAccessToken 획득.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.getZinnyAccessToken", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity act, InterfaceBrokerHandler.InterfaceRequest request) {
                // getZinnyAccessToken does not catch exceptions, so a core failure throws out of
                // this handler instead of producing a result.
                String accessToken = getZinnyAccessToken();
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("zinnyAccessToken", accessToken);
                return NZResult.getSuccessResult(map);
            }
        });

        // device 계정과 연동.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Auth.connect", new InterfaceBrokerHandler.InterfaceBroker() {
            @Override
            public NZResult<?> request(Activity act, InterfaceBrokerHandler.InterfaceRequest request) {
                NZResult<?> result;
                
                if (!request.containsParameterKey("idpCode")) {
                    result = NZResult.getResult(4000, "idpCode is null");
                } else {
                    // Uses the same String cast as the login route, and all of connect's
                    // precondition codes pass through unchanged.
                    String idpCode = (String) request.getParameter("idpCode");
                    result = connect(act, idpCode);
                }
                
                return result;
            }
        });
    }
    
    /**
     * 액티비티 결과를 전달하는 리스너.
     */
    private static class ActivityResultListener implements NZAuthActivity.NZActivityResultListener {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result NZAuthActivity receives is forwarded to CoreImpl without filtering by
            // request code.
            CoreImpl.onActivityResult(requestCode, resultCode, data);
        }
    }
}
