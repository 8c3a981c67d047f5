/*
 * Keeps only regular files whose names end in ".log", compared case-sensitively; directories and
 * names such as "a.LOG" are rejected.
 */
package com.cn21.ued.apm.block.reporting;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受日志文件（*.log）
 */
final class LogFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().endsWith(".log");
	}
}
