/*
 * Bridges string requests from the game engine to registered Java handlers. Each call parses the
 * request JSON, finds the broker by its uri, hands it the parameters as nested maps and turns the
 * returned NZResult into a JSON string. The broker runs synchronously on the calling thread. Parse
 * errors, unknown uris and thrown exceptions all come back as result codes, so the engine always
 * receives a JSON reply.
 */
package com.welrador.zinny.broker;

import android.app.Activity;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 게임 엔진의 스크립트가 URI(예: Zinny://Auth.login)로 SDK의 기능을 호출하는 인터페이스 브로커.
 */
public final class InterfaceBrokerHandler {
    private static final String TAG = "InterfaceBrokerHandler";

    private static final String KEY_URI = "uri";
    private static final String KEY_PARAMETERS = "parameters";

    /**
     * Concurrent map, so registration and lookups may happen on different threads; registering a
     * uri again replaces its broker.
     */
    private static final Map<String, InterfaceBroker> brokers = new ConcurrentHashMap<String, InterfaceBroker>();

    private InterfaceBrokerHandler() {
    }

    /**
     * URI에 기능을 등록한다.
     */
    public static void registerInterfaceBroker(String uri, InterfaceBroker broker) {
        brokers.put(uri, broker);
    }

    /**
     * 엔진이 호출하는 진입점. 요청 {"uri": "Zinny://Auth.login", "parameters": {"idpCode": "zd3"}}을
     * 등록된 기능에 전달하고 그 결과를 {"code", "message", "content"} JSON 문자열로 돌려준다.
     * 로그인처럼 완료될 때까지 대기하므로 UI 스레드가 아닌 스레드에서 호출해야 한다.
     *
     * @param activity	액티비티.
     * @param json		요청 JSON 문자열.
     */
    public static String request(Activity activity, String json) {
        NZLog.i(TAG, "request: " + json);
        NZResult<?> result;
        try {
            JSONObject requestObject = new JSONObject(json);
            String uri = requestObject.optString(KEY_URI);
            InterfaceBroker broker = brokers.get(uri);
            if (broker == null) {
                result = NZResult.getResult(3001, "unknown request: " + uri);
            } else {
                JSONObject parameters = requestObject.optJSONObject(KEY_PARAMETERS);
                // Absent or non-object parameters become an empty map, so a broker always receives
                // a request object.
                result = broker.request(activity, new InterfaceRequest(toMap(parameters != null ? parameters : new JSONObject())));
            }
        } catch (JSONException e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4000, e.toString());
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        try {
            JSONObject answer = new JSONObject();
            answer.put("code", result.getCode());
            answer.put("message", result.getMessage());
            // A null content is written as JSONObject.NULL, so the reply always has a content key;
            // a plain null would drop the key.
            answer.put("content", toJson(result.getContent()));
            return answer.toString();
        } catch (JSONException e) {
            NZLog.e(TAG, e.toString(), e);
            // Hand-built reply for when the answer cannot be assembled, for instance because the
            // content holds a non-finite number; quote escapes the message.
            return "{\"code\":4001,\"message\":" + JSONObject.quote(e.toString()) + ",\"content\":null}";
        }
    }

    /**
     * Converts nested objects recursively, e.g. {"a":{"b":null}} becomes {a={b=null}}; JSONArray
     * values are left as they are.
     */
    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            } else if (value == JSONObject.NULL) {
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * An NZIdpAccount goes through toMap, so all three of its fields, the token included, reach
     * the reply; other values are passed to JSONObject unchanged.
     */
    private static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof NZIdpAccount) {
            return toJson(((NZIdpAccount) value).toMap());
        } else if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        return value;
    }

    /**
     * URI에 등록되는 기능.
     */
    public interface InterfaceBroker {
        NZResult<?> request(Activity act, InterfaceRequest request);
    }

    /**
     * 요청 파라미터. 중첩된 JSON 객체는 Map&lt;String, Object&gt;로 전달된다.
     */
    public static class InterfaceRequest {
        private final Map<String, Object> parameters;

        InterfaceRequest(Map<String, Object> parameters) {
            this.parameters = parameters;
        }

        /**
         * Tells a key with a null value apart from a missing key, which getParameter cannot do.
         */
        public boolean containsParameterKey(String key) {
            return parameters.containsKey(key);
        }

        public Object getParameter(String key) {
            return parameters.get(key);
        }
    }
}
