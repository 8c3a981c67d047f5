/*
 * Event that carries a single integer page state to subscribers.
 */
package com.almetor.footballapp.event;

public class PageStateEvent extends BaseEvent {

    public int state;
}
