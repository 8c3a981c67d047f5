/*
 * Empty superclass shared by the login-state, page-state and reload events; it holds no fields.
 */
package com.almetor.footballapp.event;

public class BaseEvent {
    public BaseEvent() {
    }
}
