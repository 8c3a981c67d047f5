package com.almetor.footballapp.event;

import android.os.Handler;
import android.os.Looper;

/**
 * Bus wrapper that always delivers posted events on the main thread.
 */
public class MainThreadBus extends com.b.b.b_2 {

    private final  com.b.b.b_2 bus;
    private final Handler mainHandler=new Handler(Looper.getMainLooper());

    /**
     * A null bus is rejected here, so the delegating methods never meet null.
     */
    public MainThreadBus(com.b.b.b_2 bus) {
        if(bus==null){
            throw new NullPointerException("bus must not be null");
        }
        this.bus = bus;
    }

    @Override
    public void a(Object obj) {
        bus.a(obj);
    }

    @Override
    public void b(Object obj) {
        bus.b(obj);
    }

    @Override
    public void c(final Object event) {
        // On the main thread the event is delivered synchronously. From any other thread it is
        // queued to the main looper and delivered later.
        if(Looper.myLooper() == Looper.getMainLooper()){
            bus.c(event);
        }else{
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    bus.c(event);
                }
            });
        }
    }
}
