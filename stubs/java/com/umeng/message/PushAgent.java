/*
 * Stand-in for the push service client (com.umeng.message), which no package registry serves. It
 * makes no connection: register() answers with a token made for this device, and the agent keeps
 * the message handler and hands it each message delivered through deliver(), as the push service
 * would.
 */
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private UHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setNotificationPlayLights(int mode) {
    }

    public void setNotificationPlayVibrate(int mode) {
    }

    public void onAppStart() {
    }

    /**
     * The token is made from this device's id and package, so it stays the same for one install.
     */
    public void register(IUmengRegisterCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceToken = UUID.nameUUIDFromBytes((androidId + "/" + context.getPackageName()).getBytes()).toString().replace("-", "");
        // Here onSuccess runs at once on the calling thread, before register returns, unlike the
        // real push client, which calls back only after its server has answered.
        callback.onSuccess(deviceToken);
    }

    public void setMessageHandler(UHandler handler) {
        this.messageHandler = handler;
    }

    /**
     * Hands a message to the handler the app set, as the push service does when one arrives.
     */
    public void deliver(UMessage message) {
        if (messageHandler != null) {
            messageHandler.handleMessage(context, message);
        }
    }
}
