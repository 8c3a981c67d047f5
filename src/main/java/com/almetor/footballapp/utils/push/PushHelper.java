/*
 * Sets up Umeng push for the app and turns each incoming message into a system notification that
 * opens BrowserActivity. init configures the shared PushAgent, registers the device, then installs
 * a handler, which does nothing while the stored push switch is off. Each notification gets a
 * random id, used also as the PendingIntent request code, so messages normally appear as separate
 * notifications instead of replacing one another. notifyAppStart and isPushEnabled can be called
 * on their own.
 */
package com.almetor.footballapp.utils.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cloudapm.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;
import com.almetor.footballapp.R;
import com.almetor.footballapp.activity.BrowserActivity;
import com.almetor.footballapp.utils.LogUtils;
import com.almetor.footballapp.utils.SpUtils;

import java.util.Random;

public class PushHelper {

    private static final String TAG = PushHelper.class.getSimpleName();

    public static void init(final Context context) {

        PushAgent mPushAgent = PushAgent.getInstance(context);
        //sdk开启通知声音，关闭呼吸灯和震动
        mPushAgent.setDebugMode(false);
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.setNotificationPlayLights(2);
        mPushAgent.setNotificationPlayVibrate(2);

        // Registration runs asynchronously, and its outcome is only logged.
        registerDevice(mPushAgent);
        // sdk消息的处理
        UHandler messageHandler = new UHandler() {

            @Override
            public void handleMessage(Context context, UMessage msg) {
                LogUtils.logDebug(TAG, "--handleMessage:" + msg.toString());
                // The switch is read on every message, so turning it off takes effect without
                // running init again.
                if (!isPushEnabled()) {
                    return;
                }
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                /***
                 * 点击通知打开BrowserActivity
                 ***/
                Intent i = new Intent(context, BrowserActivity.class);
                i.setAction("OPEN_BROWSER_ACTIVITY_ACTION");
                // A unique category makes each Intent differ under Intent.filterEquals, so
                // PendingIntents for different messages are not treated as the same.
                i.addCategory(System.currentTimeMillis() + "");
                i.putExtra("key_browser_title", msg.title);
                // The URL comes from the message's "web" extra; if that entry is absent, the extra
                // is null.
                i.putExtra("key_browser_url", msg.extra.get("web"));
                i.putExtra("key_page_from", -1234);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                int notifyId = Math.abs(new Random().nextInt());

                // FLAG_CANCEL_CURRENT cancels any matching existing PendingIntent before creating
                // this one, so it carries the latest message's extras.
                PendingIntent pi = PendingIntent.getActivity(context, notifyId, i, PendingIntent.FLAG_CANCEL_CURRENT);

                Notification.Builder builder = new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.notify_icon)
                        .setLargeIcon(BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setTicker(context.getString(R.string.app_name))
                        .setContentTitle(msg.title)
                        .setContentText(msg.text)
                        .setContentIntent(pi);

                Notification notification;
                // Notification.Builder.build() and BigTextStyle exist from API 16; older versions
                // fall back to getNotification().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // BigTextStyle lets the full message text show when the notification is
                    // expanded.
                    Notification.BigTextStyle big = new Notification.BigTextStyle();
                    big.setBigContentTitle(msg.title);
                    big.bigText(msg.text);

                    builder.setStyle(big);

                    notification = builder.build();
                } else {
                    notification = builder.getNotification();
                }

                // Auto-cancel removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= 8;
                notification.defaults |= Notification.DEFAULT_SOUND;

                nm.notify(notifyId, notification);
            }
        };

        // From here on the agent passes incoming messages to handleMessage above.
        mPushAgent.setMessageHandler(messageHandler);
    }

    public static void registerDevice(final PushAgent mPushAgent) {
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                LogUtils.logDebug(TAG, "--device token: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.logDebug(TAG, "--register failed:");
            }
        });
    }

    /**
     * Defaults to true, so push stays on until the switch is stored as false.
     */
    public static boolean isPushEnabled() {
        return SpUtils.getBoolean("push_news_switch", true);
    }

    public static void notifyAppStart(final Context context) {
        final PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.onAppStart();
    }
}
