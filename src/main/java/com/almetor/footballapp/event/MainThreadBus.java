/*
 * Forwards register and unregister straight to the wrapped Otto bus and reroutes post. A call made
 * on the main looper posts at once. A call from any other thread is queued on a Handler bound to
 * the main looper, so that post runs later, in queue order with other queued work.
 */
package com.almetor.footballapp.event;

import android.os.Handler;
import android.os.Looper;

/**
 * Bus wrapper that always delivers posted events on the main thread.
 */
public class MainThreadBus extends com.squareup.otto.Bus {

    private final  com.squareup.otto.Bus bus;
    private final Handler mainHandler=new Handler(Looper.getMainLooper());

    public MainThreadBus(com.squareup.otto.Bus bus) {
        if(bus==null){
            throw new NullPointerException("bus must not be null");
        }
        this.bus = bus;
    }

    @Override
    public void register(Object obj) {
        bus.register(obj);
    }

    @Override
    public void unregister(Object obj) {
        bus.unregister(obj);
    }

    @Override
    public void post(final Object event) {
        if(Looper.myLooper() == Looper.getMainLooper()){
            bus.post(event);
        }else{
            mainHandler.post(new Runnable() {
                @Override public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
