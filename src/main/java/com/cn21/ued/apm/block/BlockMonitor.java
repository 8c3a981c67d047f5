/*
 * Gives access to block-monitoring settings; getConfig always returns null, so callers must cope
 * with having no Config.
 */
package com.cn21.ued.apm.block;

/**
 * 卡顿监控配置
 */
public final class BlockMonitor {

	/**
	 * @return 卡顿监控的配置；本SDK未配置卡顿监控，为 null
	 */
	public static Config getConfig() {
		return null;
	}

	public static final class Config {

		/**
		 * @return 卡顿日志所在的子路径
		 */
		public String getLogPath() {
			return "";
		}
	}
}
