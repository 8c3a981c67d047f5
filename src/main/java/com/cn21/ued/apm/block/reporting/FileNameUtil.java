/*
 * Package-private helper that supplies the fixed directory name used for log files.
 */
package com.cn21.ued.apm.block.reporting;

/**
 * 日志文件命名
 */
final class FileNameUtil {

	/**
	 * @return 日志目录名
	 */
	static String getLogDirName() {
		return "uedapm";
	}
}
