/*
 * Writes a message at debug level to the Android log, with a null message printed as "null".
 */
package com.cn21.ued.apm.util;

import android.util.Log;

/**
 * 日志输出
 */
public final class Logger {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
