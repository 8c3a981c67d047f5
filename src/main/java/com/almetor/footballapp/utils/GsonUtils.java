/*
 * Wraps one shared Gson instance, through the monitoring agent's instrumentation helpers, for
 * converting between objects and JSON. It also reads a single field from a JSON string with
 * org.json. Every method is synchronized on the class, so these calls run one at a time. Failures
 * are swallowed and reported as null.
 */
package com.almetor.footballapp.utils;

import android.text.TextUtils;

import com.cloudapm.agent.android.instrumentation.GsonInstrumentation;
import com.cloudapm.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Gson 帮助类
 *
 */
public class GsonUtils {

    private static Gson gson = new Gson();

    /**
     * 将 Json 转为 对象
     */
    public static synchronized <T> T fromJson(String json, Class<T> classOfT) {
        // Returns null for null or empty input, and for JSON that Gson cannot parse into classOfT.
        T object = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                object = gson instanceof Gson ?
                        GsonInstrumentation.fromJson(gson, json, classOfT) :
                        gson.fromJson(json, classOfT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * 将 对象 转为 Json
     */
    public static synchronized String toJson(Object object) {
        String jsonStr = null;

        try {
            // Returns null if serialization throws.
            jsonStr = gson instanceof Gson ? GsonInstrumentation.toJson(gson, object) : gson.toJson
                    (object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonStr;
    }

    /**
     * 从 Json 中获取特定的值，注意这里不考虑类型，统一以 String 来返回
     */
    public static synchronized String getJsonString(String json, String name) {
        String value = null;
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(json);
            // getString turns non-string values into text, so {"n":1} with name "n" gives "1". A
            // missing key or bad JSON throws, and the empty catch leaves null.
            value = jsonObject.getString(name);
        } catch (Exception e) {
        }

        return value;
    }

}
