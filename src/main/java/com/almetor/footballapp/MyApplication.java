package com.almetor.footballapp;

import android.app.Application;

/**
 * 应用入口：保存全局实例，供 SpUtils 等工具类取 Context
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
