/*
 * Computes CPU usage percentages from the kernel's cumulative tick counters. A caller creates an
 * instance for one pid, calls sample, and then reads the two getters. The getters return the
 * values from the last successful sample and stay 0 until one succeeds. Both figures are ratios of
 * totals since boot, not of the time between two samples.
 */
package com.cn21.ued.apm.util.system;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU使用率（百分比），由 /proc/stat 与 /proc/[pid]/stat 的开机以来累计时间计算；读取失败时为 0。
 */
public final class ProcessStats {

	private final int pid;
	private float cpuUsage = 0f;
	private float processCpuUsage = 0f;

	public ProcessStats(int pid) {
		this.pid = pid;
	}

	/**
	 * 读取一次累计时间并计算使用率
	 */
	public void sample() {
		try {
			// cpu  user nice system idle iowait irq softirq ...
			String[] cpu = readFirstLine("/proc/stat").trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < cpu.length; i++) {
				total += Long.parseLong(cpu[i]);
			}
			long idle = Long.parseLong(cpu[4]);
			if (total <= 0) {
				return;
			}
			// Example: a total of 1000 with idle 800 gives (1000 - 800) * 100 / 1000 = 20.0.
			cpuUsage = (total - idle) * 100f / total;

			// 进程名可能含空格，从最后一个")"之后取字段：utime、stime 为其后第 12、13 个字段
			String stat = readFirstLine("/proc/" + pid + "/stat");
			// Skipping ") " after the last ")" puts the process state at index 0 of fields.
			String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split("\\s+");
			long processTime = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
			// The process share uses the same system-wide total, so 50 process ticks over a total
			// of 1000 give 5.0. If this part fails, cpuUsage is already updated while
			// processCpuUsage keeps its old value.
			processCpuUsage = processTime * 100f / total;
		} catch (Exception e) {
		}
	}

	public float getCpuUsage() {
		return cpuUsage;
	}

	public float getProcessCpuUsage() {
		return processCpuUsage;
	}

	private static String readFirstLine(String path) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}
}
