/*
 * Stand-in for the instrumentation hooks of an outside APM agent (com.cloudapm.agent), which no
 * package registry serves. It only passes each call through to the plain call.
 */
package com.cloudapm.agent.android.api.v2;

public interface TraceFieldInterface {
}
