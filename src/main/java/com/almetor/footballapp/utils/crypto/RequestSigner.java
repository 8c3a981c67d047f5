/*
 * Returns the request parameters plus a sign entry. The sign is computed from the parameters
 * sorted by key, so equal maps always produce the same string.
 */
package com.almetor.footballapp.utils.crypto;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：按 key 排序后拼成 k1=v1&k2=v2，取其 MD5 作为 sign 参数
 */
public class RequestSigner {

    public static Map<String, String> sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders the keys, so {b=2, a=1} becomes "a=1&b=2" before hashing. Values are
        // appended without escaping.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The caller's map is left unchanged; a new map carries the added sign key.
        Map<String, String> signed = new HashMap<>(params);
        signed.put("sign", DigestUtils.md5(sb.toString(), null));
        return signed;
    }
}
