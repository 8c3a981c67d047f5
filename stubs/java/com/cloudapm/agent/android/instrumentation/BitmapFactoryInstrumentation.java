/*
 * Stand-in for the instrumentation hooks of an outside APM agent (com.cloudapm.agent), which no
 * package registry serves. It only passes each call through to the plain call.
 */
package com.cloudapm.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactoryInstrumentation {

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
