/*
 * Mutable tracing state for one HTTP request, filled in by the connection and entity wrappers and
 * closed by getTransactionData, which turns it into a transaction record. The setters only store
 * values. The complete flag goes from false to true once and is never reset, and the wrappers
 * check isComplete so that a finished request is not traced again. The start time is fixed when
 * the object is built, so the duration counts from the creation of the wrapper that owns it.
 */
package com.cn21.ued.apm.instrumentation;

import android.os.Build;

import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.DeviceInfoUtils;

/**
 * 一次 HTTP 请求的跟踪数据，在请求过程中逐步填写；开始时间为创建时间。
 * getTransactionData() 结束跟踪并生成上报用的事务记录。
 */
public final class HttpTransaction {

	/**
	 * Captured at construction; with a start of 1000 ms and getTransactionData called at 1250 ms,
	 * the recorded duration is 250 ms.
	 */
	private final long startTime = System.currentTimeMillis();
	private String url;
	private String httpMethod;
	private String responseInfo;
	private String appData;
	private String connectTimeout;
	private int statusCode;
	private int errorCode;
	private long bytesSent;
	private long bytesReceived;
	private boolean complete = false;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void setResponseInfo(String responseInfo) {
		this.responseInfo = responseInfo;
	}

	public void setAppData(String appData) {
		this.appData = appData;
	}

	public void setConnectTimeout(String connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setBytesSent(long bytesSent) {
		this.bytesSent = bytesSent;
	}

	public void setBytesReceived(long bytesReceived) {
		this.bytesReceived = bytesReceived;
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * 结束跟踪（之后 isComplete() 为 true），耗时（毫秒）算到此刻
	 * @return 事务记录；地址或方法未知时为 null
	 */
	public com.cn21.ued.apm.transaction.HttpTransaction getTransactionData() {
		// Set before the null check, so a transaction with no URL or method also counts as
		// finished, and later trace calls skip it.
		complete = true;
		if (url == null || httpMethod == null) {
			return null;
		}
		String appVersion = null;
		String networkType = null;
		// With no ApmState.appContext, the app version and network type stay null instead of
		// failing.
		if (ApmState.appContext != null) {
			appVersion = DeviceInfoUtils.getAppVersionName(ApmState.appContext);
			networkType = DeviceInfoUtils.getNetworkType(ApmState.appContext);
		}
		// Argument order matters: URL, method, duration, status code, error code, bytes sent,
		// bytes received, app version, network type, carrier, and Build.MODEL as the device model.
		return new com.cn21.ued.apm.transaction.HttpTransaction(url, httpMethod,
				System.currentTimeMillis() - startTime, statusCode, errorCode, bytesSent, bytesReceived,
				appVersion, networkType, ApmState.carrier, Build.MODEL);
	}
}
