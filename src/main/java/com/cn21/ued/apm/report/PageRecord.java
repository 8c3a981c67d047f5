/*
 * A mutable holder for one tracked page visit: the current and previous page, enter, leave and
 * operation times, a duration, CPU and memory figures, province and battery. Alias getters expose
 * the same fields under upload-format names, such as getLoadStartDate for enterTime,
 * getLoadEndDate for leaveTime, getLoadDuration for totalTime and getReferrerPage for prePageName.
 * The fields eventId, pageTitle, loadType, loadResult, launchMode and pageState have getters only.
 * Nothing is validated or derived, and null is accepted everywhere.
 */
package com.cn21.ued.apm.report;

import java.util.Date;

/**
 * 页面跟踪记录的集合
 * 用于包装上传的页面跟踪记录
 */
public final class PageRecord {

    /**
     * userId is reachable only through getUserId and setUserId; no alias names it.
     */
    private String userId;

    private String pageMark;
    private String pageName;
    private String prePageMark;
    private String prePageName;

    private Date enterTime;
    private Date leaveTime;
    private Date operaTime;
    /**
     * totalTime is stored as given and defaults to 0. It is never computed from enterTime and
     * leaveTime, so setting enter 1000 ms and leave 4000 ms still leaves 0 until setTotalTime is
     * called.
     */
    private long totalTime;

    private String processCpu;
    private String totalCpu;
    private String processMemory;
    private String freeMemory;
    private String totalMemory;


    private String province;

    private String battery;

    /**
     * These six fields have only getters in this class, so they are not written through any setter
     * here.
     */
    private String eventId;
    private String pageTitle;
    private String loadType;
    private String loadResult;
    private String launchMode;
    private String pageState;

    public final String getUserId() {
        return this.userId;
    }

    public final String getPageMark() {
        return this.pageMark;
    }

    public final String getPageName() {
        return this.pageName;
    }

    public final String getPrePageMark() {
        return this.prePageMark;
    }

    public final String getPrePageName() {
        return this.prePageName;
    }

    public final Date getEnterTime() {
        return this.enterTime;
    }

    public final Date getLeaveTime() {
        return this.leaveTime;
    }

    public final Date getOperaTime() {
        return this.operaTime;
    }

    public final long getTotalTime() {
        return this.totalTime;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setPageMark(String pageMark) {
        this.pageMark = pageMark;
    }

    public final void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public final void setPrePageMark(String prePageMark) {
        this.prePageMark = prePageMark;
    }

    public final void setPrePageName(String prePageName) {
        this.prePageName = prePageName;
    }

    public final void setEnterTime(Date enterTime) {
        this.enterTime = enterTime;
    }

    public final void setLeaveTime(Date leaveTime) {
        this.leaveTime = leaveTime;
    }

    public final void setOperaTime(Date operaTime) {
        this.operaTime = operaTime;
    }

    /**
     * getLoadDuration reads the same value.
     */
    public final void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public final String getProcessCpu() {
        return processCpu;
    }

    public final String getTotalCpu() {
        return totalCpu;
    }

    public final String getProcessMemory() {
        return processMemory;
    }

    public final String getFreeMemory() {
        return freeMemory;
    }

    public final String getTotalMemory() {
        return totalMemory;
    }

    public final void setProcessCpu(String processCpu) {
        this.processCpu = processCpu;
    }

    public final void setTotalCpu(String totalCpu) {
        this.totalCpu = totalCpu;
    }

    public final void setProcessMemory(String processMemory) {
        this.processMemory = processMemory;
    }

    public final void setFreeMemory(String freeMemory) {
        this.freeMemory = freeMemory;
    }

    public final void setTotalMemory(String totalMemory) {
        this.totalMemory = totalMemory;
    }

    public final String getProvince() {
        return this.province;
    }

    public final void setProvince(String province) {
        this.province = province;
    }

    public final String getBattery() {
        return this.battery;
    }

    public final void setBattery(String battery) {
        this.battery = battery;
    }

    /**
     * 上传格式使用的字段名：CPU与内存、页面类名(pageMark)、前一页面(prePageName)、加载时长(totalTime)、
     * 进入与离开时间、记录时间(operaTime)。
     */
    public final void setAvailableMemory(String availableMemory) {
        // Writes freeMemory, the value getFreeMemory returns.
        this.freeMemory = availableMemory;
    }

    /**
     * Writes totalCpu, the value shared with setTotalCpu and getCpuUsage.
     */
    public final void setCpuUsage(String cpuUsage) {
        this.totalCpu = cpuUsage;
    }

    /**
     * Writes processCpu, the value shared with setProcessCpu and getProcessCpu.
     */
    public final void setProcessCpuUsage(String processCpuUsage) {
        this.processCpu = processCpuUsage;
    }

    /**
     * Returns the overall CPU figure, not processCpu.
     */
    public final String getCpuUsage() {
        return totalCpu;
    }

    /**
     * Returns processMemory, the process's own memory use.
     */
    public final String getMemoryUsage() {
        return processMemory;
    }

    public final String getBatteryLevel() {
        return battery;
    }

    public final String getPageClassName() {
        return pageMark;
    }

    /**
     * Returns the previous page's name, not its mark.
     */
    public final String getReferrerPage() {
        return prePageName;
    }

    public final long getLoadDuration() {
        return totalTime;
    }

    /**
     * Returns enterTime. getLoadEndDate returns leaveTime in the same way.
     */
    public final Date getLoadStartDate() {
        return enterTime;
    }

    public final Date getLoadEndDate() {
        return leaveTime;
    }

    public final Date getRecordDate() {
        return operaTime;
    }

    public final String getEventId() {
        return eventId;
    }

    public final String getPageTitle() {
        return pageTitle;
    }

    public final String getLoadType() {
        return loadType;
    }

    public final String getLoadResult() {
        return loadResult;
    }

    public final String getLaunchMode() {
        return launchMode;
    }

    public final String getPageState() {
        return pageState;
    }
}
