/*
 * Builds the JSON body of a network request: the parameters go under data, next to a millisecond
 * time stamp, a sign value, an optional token and a fixed caller name. The sign is the MD5 digest,
 * via MD5Util, of the parameters sorted by key and joined as key=value& pairs, followed by a fixed
 * caller entry.
 */
package com.quavovik.coachcar.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是网络请求参数封装
 *
 */
public class ToJsonUtil {

    /**
     * 包data数据
     */
    public static String packRequestJSON(HashMap<String, Object> paramMap, String token) {
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonData = new JSONObject();
        if (paramMap != null) {

            Set<String> keySet = paramMap.keySet();
            for (String key : keySet) {
                try {
                    jsonData.put(key, paramMap.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // With a null map, sign is null; JSONObject.put with a null value removes the key, so
            // the body then has no sign.
            String sign = packMD5String(paramMap);
            jsonParams.put("data", jsonData);
            jsonParams.put("time", System.currentTimeMillis());
            jsonParams.put("sign", sign);
            if (token != null && !"".equals(token)) {
                jsonParams.put("token", token);
            }
            jsonParams.put("caller", "android_caller");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams.toString();
    }

    public static String packMD5String(HashMap<String, Object> paramMap) throws JSONException {
        String signString = "";
        if (paramMap != null) {
            Object[] keys = paramMap.keySet().toArray();
            // Sorting makes the digest independent of HashMap order; for example {b=2, a=1} always
            // yields a=1&b=2& before the caller entry.
            Arrays.sort(keys);
            String requestString = "";
            for (Object key : keys) {
                // String concatenation turns a null value into the text null and a JSONArray into
                // its JSON text before hashing.
                String val = "" + paramMap.get(key);
                requestString = requestString + key + "=" + val + "&";
            }
            signString = MD5Util.getMd5Value(requestString + "caller=" + "YOUR_CALLER_KEY");
        } else {
            return null;
        }
        return signString;
    }
}
