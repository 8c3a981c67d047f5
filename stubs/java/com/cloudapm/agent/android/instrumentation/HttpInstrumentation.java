/*
 * Stand-in for the instrumentation hooks of an outside APM agent (com.cloudapm.agent), which no
 * package registry serves. It only passes each call through to the plain call.
 */
package com.cloudapm.agent.android.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }

    public static URLConnection openConnectionWithProxy(URLConnection connection) {
        return connection;
    }
}
