/*
 * Login progress event carrying a step number and the id of the request that produced it.
 */
package com.almetor.footballapp.event;

public class LoginStateEvent extends BaseEvent {

    public int step;
    public int requestId;
}
