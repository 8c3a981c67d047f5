/*
 * Holds one HTTP request's details; apart from the Date, every value is a string, so callers must
 * convert numbers such as sizes, codes and duration before setting them.
 */
package com.cn21.ued.apm.report;

import java.util.Date;

/**
 * HTTP 请求记录
 */
public final class ErrorRecord {
	/**
	 * setRecordDate keeps the caller's Date object itself, so later changes to that Date show up
	 * in this record.
	 */
	private Date recordDate; // 请求时间
	/**
	 * eventId, httpMethod and errorCode have getters but no setters in this class.
	 */
	private String eventId; // 事件ID
	private String url; // 请求地址
	private String host; // 主机名
	private String httpMethod; // 请求方法
	private String requestSize; // 请求字节数
	private String responseSize; // 响应字节数
	/**
	 * The status and error codes are separate fields; setting one leaves the other unchanged.
	 */
	private String statusCode; // 状态码
	private String errorCode; // 错误码
	private String error; // 错误信息
	/**
	 * Stored as text; the unit is whatever the caller used when converting the number.
	 */
	private String duration; // 耗时

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public String getEventId() {
		return eventId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public String getRequestSize() {
		return requestSize;
	}

	public void setRequestSize(String requestSize) {
		this.requestSize = requestSize;
	}

	public String getResponseSize() {
		return responseSize;
	}

	public void setResponseSize(String responseSize) {
		this.responseSize = responseSize;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
