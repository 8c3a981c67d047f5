/*
 * Static source of the cross-process tracing ID, which is always null here.
 */
package com.cn21.ued.apm;

/**
 * 跨进程跟踪
 */
public final class Agent {

	/**
	 * @return 请求头 X-UxApm-ID 的值；本SDK未配置跨进程跟踪标识，为 null（不加该请求头）
	 */
	public static String getCrossProcessId() {
		return null;
	}
}
