/*
 * Crash record that adds exception, memory, CPU, battery and page fields to the inherited device
 * and app fields. Several accessors are named differently from the field they touch, so follow the
 * field rather than the method name when changing them.
 */
package com.cn21.ued.apm.report;

import java.util.Date;

/**
 * 崩溃信息记录：设备信息之外的异常、性能与界面字段
 */
public final class CrashInfo extends DeviceInfo {
	private Date recordDate; // 记录时间，为空时取当前时间
	private String crashMessage; // 异常信息
	private String stackTrace; // 异常堆栈
	private String crashThread; // 崩溃位置：CrashHandler 记下的出错行号
	private String extraInfo; // 附加信息
	/**
	 * Memory, CPU and battery values are strings, so their units and format are set by the caller.
	 */
	private String availableMemory; // 可用内存量
	private String totalMemory; // 总内存量
	private String processMemory; // 当前进程内存使用量
	private String cpuUsage; // 当前总体CPU使用率
	private String processCpuUsage; // 当前进程CPU使用率
	private String batteryLevel; // 电池电量
	private String pageClassName; // 崩溃时的界面类名
	private String pageTitle; // 界面标题
	private String pageName; // 界面名字
	private String referrerPage; // 前一个界面
	private String userId; // 用户ID

	public Date getRecordDate() {
		return recordDate;
	}

	public String getCrashMessage() {
		return crashMessage;
	}

	/**
	 * Writes crashMessage, the value that getCrashMessage returns.
	 */
	public void setErrorMessage(String crashMessage) {
		this.crashMessage = crashMessage;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	/**
	 * Writes crashThread, so the line number is read back through getCrashThread.
	 */
	public void setLineNumber(String lineNumber) {
		this.crashThread = lineNumber;
	}

	public String getCrashThread() {
		return crashThread;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setAvailableMemory(String availableMemory) {
		this.availableMemory = availableMemory;
	}

	public void setTotalMemory(String totalMemory) {
		this.totalMemory = totalMemory;
	}

	/**
	 * Returns processMemory, the value stored by setProcessMemory.
	 */
	public String getMemoryUsage() {
		return processMemory;
	}

	public void setProcessMemory(String processMemory) {
		this.processMemory = processMemory;
	}

	public String getCpuUsage() {
		return cpuUsage;
	}

	public void setCpuUsage(String cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public void setProcessCpuUsage(String processCpuUsage) {
		this.processCpuUsage = processCpuUsage;
	}

	public String getBatteryLevel() {
		return batteryLevel;
	}

	public String getPageClassName() {
		return pageClassName;
	}

	/**
	 * Writes pageClassName, which is read back by getPageClassName.
	 */
	public void setClassName(String pageClassName) {
		this.pageClassName = pageClassName;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public String getPageName() {
		return pageName;
	}

	public String getReferrerPage() {
		return referrerPage;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
