/*
 * Public entry points that queue custom events and HTTP transactions for the upload thread and
 * then wake it. HTTP data goes into ApmState.pendingHttpReports as a string map, and custom events
 * go through ReportUploader.addEvent. Both paths then call ApmState.enqueue with the application
 * context.
 */
package com.cn21.ued.apm.util;

import android.content.Context;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.state.ApmState;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * SDK 对外接口：自定义事件与 HTTP 事务上报
 * 记录放入上传线程的待处理队列，再唤醒上传线程。
 */
public class UEDAgent {

	public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
		// A key-value event is queued with no begin or end time.
		ReportUploader.addEvent(eventId, properties, null, null);
		wake(context, "trackCustomKVEvent: " + eventId);
	}

	public static void httpReport(Context context, Date timestamp, String url, String requestSize, String networkType,
			String deviceModel, String statusCode, String carrier, String responseSize,
			String error, String duration) {
		Map<String, String> info = new HashMap<String, String>();
		// The date is stored as epoch milliseconds in text, the form ReportBuilder.buildHttpReport
		// parses back; a null date stays null and leaves the record date unset.
		info.put("timestamp", timestamp == null ? null : String.valueOf(timestamp.getTime()));
		info.put("url", url);
		info.put("requestSize", requestSize);
		info.put("networkType", networkType);
		info.put("deviceModel", deviceModel);
		info.put("statusCode", statusCode);
		info.put("carrier", carrier);
		info.put("responseSize", responseSize);
		info.put("error", error);
		info.put("duration", duration);
		// Adds under the shared list's own lock; this keeps out races only if code reading the
		// list holds the same lock.
		synchronized (ApmState.pendingHttpReports) {
			ApmState.pendingHttpReports.add(info);
		}
		wake(context, "httpReport: " + url);
	}

	/**
	 * 唤醒（必要时启动）上传线程；上传线程持有应用的 Context
	 */
	private static void wake(Context context, String msg) {
		// Falls back to the stored application context when the caller passes null. With neither,
		// the record stays queued but nothing is woken.
		Context appContext = context != null ? context.getApplicationContext() : ApmState.appContext;
		if (appContext != null) {
			ApmState.enqueue(appContext, msg);
		}
	}
}
