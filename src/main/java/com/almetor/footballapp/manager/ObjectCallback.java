/*
 * Raw ResultCallback with no added methods; MenuManager takes it.
 */
package com.almetor.footballapp.manager;

public interface ObjectCallback extends ResultCallback {
}
