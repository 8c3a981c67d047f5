/*
 * Raw ResultCallback that adds a single onRefresh event.
 */
package com.almetor.footballapp.manager;

public interface RefreshCallback extends ResultCallback {

    void onRefresh();
}
