package com.almetor.footballapp.utils;

/**
 * Log 帮助类，日志输出已关闭，各方法均返回 0
 *
 */
public final class LogUtils {
    public static int log(String msg) {
        return 0;
    }

    public static int logInfo(String str, String string) {
        return 0;
    }

    public static int logDebug(String str, String string) {
        return 0;
    }

    public static int logError(String str, String string) {
        return 0;
    }
}
