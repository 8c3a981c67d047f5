/*
 * Static access to one shared MainThreadBus that wraps an Otto bus. Only page-state, login-state
 * and reload events can be posted, and subscribers registered here receive them on the main
 * thread.
 */
package com.almetor.footballapp.event;

public final class EventBus {

    private static final MainThreadBus bus = new MainThreadBus(new com.squareup.otto.Bus());

    public static void post(PageStateEvent pageStateEvent) {
        bus.post(pageStateEvent);
    }
    public static void post(LoginStateEvent loginStateEvent){
        bus.post(loginStateEvent);
    }
    public static void post(ReloadEvent reloadEvent){
        bus.post(reloadEvent);
    }

    public static void register(Object obj){
        bus.register(obj);
    }
    public static void unregister(Object obj){
        bus.unregister(obj);
    }
}
