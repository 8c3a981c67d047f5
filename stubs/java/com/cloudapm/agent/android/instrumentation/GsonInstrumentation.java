/*
 * Stand-in for the instrumentation hooks of an outside APM agent (com.cloudapm.agent), which no
 * package registry serves. It only passes each call through to the plain call.
 */
package com.cloudapm.agent.android.instrumentation;

import com.google.gson.Gson;

public class GsonInstrumentation {

    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Gson gson, Object src) {
        return gson.toJson(src);
    }
}
