/*
 * Every method drops its message and returns 0, so nothing written through it appears in the log.
 */
package com.almetor.footballapp.utils;

/**
 * Log 帮助类，日志输出已关闭，各方法均返回 0
 *
 */
public final class LogUtils {
    public static int log(String msg) {
        return 0;
    }

    public static int logInfo(String tag, String msg) {
        return 0;
    }

    public static int logDebug(String tag, String msg) {
        return 0;
    }

    public static int logError(String tag, String msg) {
        return 0;
    }
}
