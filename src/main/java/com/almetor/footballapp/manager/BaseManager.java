/*
 * Base manager whose cancel does nothing; subclasses override it to stop their requests.
 */
package com.almetor.footballapp.manager;

public class BaseManager {

    public void cancel() {
    }

}
