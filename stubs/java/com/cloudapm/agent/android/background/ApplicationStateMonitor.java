/*
 * Stand-in for the instrumentation hooks of an outside APM agent (com.cloudapm.agent), which no
 * package registry serves. It only passes each call through to the plain call.
 */
package com.cloudapm.agent.android.background;

public class ApplicationStateMonitor {

    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted(String name) {
    }

    public void activityStopped(String name) {
    }
}
