/*
 * Asks the server for selected app profile fields and copies the returned content object into a
 * map.
 */
package com.welrador.zinny.profile;

import android.text.TextUtils;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 서버에 등록된 앱 프로필 정보를 읽는다.
 */
public final class AppProfileService {
    private AppProfileService() {
    }

    /**
     * 지정한 필드들의 앱 프로필 값을 반환한다. 프로필에 없는 필드는 결과에 없다.
     */
    public static NZResult<Map<String, Object>> getAppInfo(List<String> fields) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // The field names are sent as one comma-joined value, e.g. [name, version] becomes
        // "name,version"; no session token is added.
        params.put("fields", TextUtils.join(",", fields));
        NZResult<JSONObject> result = CoreManager.getInstance().request("/app/info", params);
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }
        Map<String, Object> fieldMap = new LinkedHashMap<String, Object>();
        JSONObject content = result.getContent();
        for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt keeps the JSON types, so nested objects and arrays stay JSONObject and
            // JSONArray.
            fieldMap.put(key, content.opt(key));
        }
        return NZResult.getSuccessResult(fieldMap);
    }
}
