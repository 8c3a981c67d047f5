package com.almetor.footballapp.event;

/**
 * Static front for one shared MainThreadBus. Only the three event types below can be posted.
 */
public final class EventBus {

    private static final MainThreadBus bus = new MainThreadBus(new com.b.b.b_2());

    public static void post(PageStateEvent pageStateEvent) {
        bus.c(pageStateEvent);
    }
    public static void post(LoginStateEvent loginStateEvent){
        bus.c(loginStateEvent);
    }
    public static void post(ReloadEvent reloadEvent){
        bus.c(reloadEvent);
    }

    public static void register(Object obj){
        bus.a(obj);
    }
    public static void unregister(Object obj){
        bus.b(obj);
    }
}
