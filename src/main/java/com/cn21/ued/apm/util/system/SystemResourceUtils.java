/*
 * Reads memory figures in kilobytes from ActivityManager or /proc/meminfo; each call stands alone
 * and returns 0 on any failure.
 */
package com.cn21.ued.apm.util.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 内存信息（KB），读取失败时为 0
 */
public final class SystemResourceUtils {

	/**
	 * 系统当前可用内存
	 */
	public static long getAvailableMemory(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			// availMem is in bytes, so 2,097,152,000 bytes becomes 2,048,000 KB.
			return info.availMem / 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 总内存，取自 /proc/meminfo 的 MemTotal
	 */
	public static long getTotalMemory() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("MemTotal:")) {
						// Removing every non-digit turns "MemTotal:   3951212 kB" into 3951212,
						// which is already in KB; a line with no digits throws and gives 0.
						return Long.parseLong(line.replaceAll("\\D+", ""));
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
		}
		// Also reached when the file has no MemTotal line.
		return 0;
	}

	/**
	 * 进程占用内存（PSS）
	 */
	public static long getProcessMemory(int pid, Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[] { pid });
			// One pid is passed in, so one entry comes back; getTotalPss is in KB.
			return infos[0].getTotalPss();
		} catch (Exception e) {
			return 0;
		}
	}
}
