package com.cn21.ued.apm.block;

/**
 * 卡顿监控配置
 */
public final class BlockMonitor {

	private static Config config = null;

	/**
	 * @return 卡顿监控的配置，未配置时为 null
	 */
	public static Config getConfig() {
		return config;
	}

	public static final class Config {

		private String logPath = "";

		/**
		 * @return 卡顿日志所在的子路径
		 */
		public String getLogPath() {
			return logPath;
		}
	}
}
