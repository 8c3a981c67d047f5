package com.almetor.footballapp.event;

/**
 * Event carrying the position of the main screen tab to select (MainActivity.onViewPagerSelect).
 */
public class ReloadEvent extends BaseEvent {

    public int position;
}
