/*
 * Stand-in for the push service client (com.umeng.message), which no package registry serves. It
 * makes no connection: register() answers with a token made for this device, and the agent keeps
 * the message handler and hands it each message delivered through deliver(), as the push service
 * would.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public String title;
    public String text;
    public Map<String, String> extra = new HashMap<>();

    @Override
    public String toString() {
        return "UMessage{title=" + title + ", text=" + text + ", extra=" + extra + "}";
    }
}
