/*
 * Plain data holder for one user-action event: a Date plus string fields. Only eventId, startTime,
 * endTime and extra have setters here; the other fields, recordDate included, are not assigned by
 * any method in this class.
 */
package com.cn21.ued.apm.report;

import java.util.Date;

/**
 * 用户行为记录（自定义事件）
 */
public final class ActionRecord {
	private Date recordDate; // 记录时间，为空时取当前时间
	private String eventId; // 事件ID
	private String actionType; // 行为类型
	private String actionTarget; // 行为对象
	private String pageTitle; // 界面标题
	private String pageClassName; // 界面类名
	private String actionName; // 行为名
	private String actionValue; // 行为值
	private String viewId; // 控件ID
	private String viewText; // 控件文字
	/**
	 * Times are kept as strings, so their format is whatever the caller supplies.
	 */
	private String startTime; // 开始时间
	private String endTime; // 结束时间
	private String extra; // 附加属性（json）

	public Date getRecordDate() {
		return recordDate;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getActionType() {
		return actionType;
	}

	public String getActionTarget() {
		return actionTarget;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public String getPageClassName() {
		return pageClassName;
	}

	public String getActionName() {
		return actionName;
	}

	public String getActionValue() {
		return actionValue;
	}

	public String getViewId() {
		return viewId;
	}

	public String getViewText() {
		return viewText;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * Stored as given; nothing here checks that the text is valid JSON.
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}
}
