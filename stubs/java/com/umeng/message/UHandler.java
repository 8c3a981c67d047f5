/*
 * Stand-in for the push service client (com.umeng.message), which no package registry serves. It
 * makes no connection: register() answers with a token made for this device, and the agent keeps
 * the message handler and hands it each message delivered through deliver(), as the push service
 * would.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {

    void handleMessage(Context context, UMessage msg);
}
