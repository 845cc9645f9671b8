package com.welrador.zinny;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 인증처리 작업에 사용할 액티비티.
 */
public class NZAuthActivity extends Activity {
    private static final String TAG = "NZAuthActivity";
    
    // 이 액티비티가 시작되었을 때 처리할 동작.
    private static NZActivityAction action;
    
    // 실행중인 액티비티.
    private static NZAuthActivity activity;
    
    // 액티비티 실행 결과값을 전달받기 위한 리스너.
    private static final List<NZActivityResultListener> resultListeners = new ArrayList<NZActivityResultListener>();
    
    /**
     * 액티비티를 실행한다.
     * 
     * @param act 콘텍스트.
     * @param action 액션.
     */
    public static void start(Activity act, NZActivityAction action) {
        NZLog.d(TAG, "start: " + act + " : " + action);
        try {
            // The action is stored before the activity launches so that onCreate can pick it up.
            // If startActivity throws, the action stays pending and is only logged.
            NZAuthActivity.action = action;
            Intent intent = new Intent(act, NZAuthActivity.class);
            act.startActivity(intent);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }
    
    /**
     * 액티비티를 종료한다.
     */
    public static void finishActivity() {
        NZLog.d(TAG, "finishActivity");
        
        // Locks on the class, the same lock that onCreate and onDestroy use, so a finish cannot
        // race with the activity reference being set or cleared.
        synchronized (NZAuthActivity.class) {
            if (activity != null) {
                activity.finish();
                activity = null;
            }
        }
    }
    
    /**
     * 액티비티의 결과값을 받을 리스너를 추가한다.
     * 
     * @param listener 리스너.
     */
    public static void addResultListener(NZActivityResultListener listener) {
        NZLog.d(TAG, "addResultListener: " + listener);
        try {
            if (listener != null) {
                synchronized (resultListeners) {
                    resultListeners.add(listener);
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * 지정한 결과값을 받을 리스너를 삭제한다.
     * 
     * @param listener 리스너.
     */
    public static void removeResultListener(NZActivityResultListener listener) {
        NZLog.d(TAG, "removeResultListener: " + listener);
        try {
            if (listener != null) {
                synchronized (resultListeners) {
                    resultListeners.remove(listener);
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        NZLog.d(TAG, "onCreate: " + action);
        
        synchronized (NZAuthActivity.class) {
            // 실행중인 액티비티로 지정한다.
            activity = this;
        }
        
        // 지정된 액션이 있으면 수행한다.
        if (action != null) {
            try {
                action.onActivityAction(this);
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
            // Cleared after running, even if it threw, so a recreated activity does not repeat the
            // action.
            action = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        synchronized (NZAuthActivity.class) {
            // 종료되었으므로 null로 처리한다.
            activity = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + data);
        try {
            // The listener list is locked for the whole dispatch, so a listener that adds or
            // removes listeners from another thread blocks until dispatch ends. One listener
            // throwing does not stop the rest.
            synchronized (resultListeners) {
                for (NZActivityResultListener resultListener : resultListeners) {
                    try {
                        resultListener.onActivityResult(requestCode, resultCode, data);
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                    }
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }
    
    /**
     * 액티비티가 실행시 액션을 지정한다.
     */
    public interface NZActivityAction {
        
        /**
         * 지정한 액티비티에 대해서 액션을 수행한다.
         * 
         * @param activity 액티비티.
         */
        public void onActivityAction(Activity activity);
        
    }
    
    /**
     * 액티비티의 결과값을 받기 위한 리스너.
     */
    public interface NZActivityResultListener {
        
        /**
         * 액티비티의 실행 결과를 전달한다.
         * 
         * @param requestCode 요청 코드.
         * @param resultCode 결과 코드.
         * @param data 데이터.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data);
        
    }
}
