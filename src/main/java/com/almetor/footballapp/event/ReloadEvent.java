package com.almetor.footballapp.event;

/**
 * Event carrying a position for its receiver.
 */
public class ReloadEvent extends BaseEvent {

    public int position;
}
