/*
 * Runs once when the process starts. It publishes the Application as a static instance, points
 * ApmState at it and clears its stopped flag, then initialises CrashHandler and PushHelper in that
 * order.
 */
package com.almetor.footballapp;

import android.app.Application;

import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.worker.CrashHandler;
import com.almetor.footballapp.utils.push.PushHelper;

/**
 * 应用入口：保存全局实例，供 SpUtils 等工具类取 Context；启动 APM SDK 和推送
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApmState.appContext = this;
        ApmState.stopped = false;
        CrashHandler.getInstance().init(this);
        PushHelper.init(this);
    }
}
