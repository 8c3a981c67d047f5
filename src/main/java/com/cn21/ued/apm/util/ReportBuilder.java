/*
 * Turns queued report data into record text. Each build method copies fields from a map or from
 * device info into a report object, adds current system figures through DeviceInfoUtils, and
 * passes the object to a ReportUploader format method. Page, page-view and block reports share one
 * path, so they give the same record layout from the same four map keys.
 */
package com.cn21.ued.apm.util;

import android.content.Context;
import android.net.Uri;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.report.ActionRecord;
import com.cn21.ued.apm.report.ApmReport;
import com.cn21.ued.apm.report.DeviceInfo;
import com.cn21.ued.apm.report.ErrorRecord;
import com.cn21.ued.apm.report.PageRecord;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

/**
 * 由待处理队列中的信息拼装上传用的记录文本（格式见 ReportUploader.format*）
 */
public final class ReportBuilder {

	/**
	 * 设置页面字段
	 */
	public static ApmReport applyPageFields(ApmReport apm, String pageMark, String pageName,
			String prePageMark, String prePageName) {
		// Sets the four page fields on the given report and returns that same object, so the call
		// can be chained.
		apm.setPageMark(pageMark);
		apm.setPageName(pageName);
		apm.setPrePageMark(prePageMark);
		apm.setPrePageName(prePageName);
		return apm;
	}

	/**
	 * 基础信息：填入设备信息后按启动记录格式输出，失败时为 ""
	 */
	public static String buildBaseReport(Context context, DeviceInfo deviceInfo) {
		return ReportUploader.formatLaunchRecord(DeviceInfoUtils.fillDeviceInfo(context, deviceInfo));
	}

	/**
	 * 页面记录：页面字段取自 pageMark、pageName、prePageMark、prePageName，附带当前的内存与CPU信息
	 */
	public static String buildPageReport(Context context, Map<String, String> info) {
		PageRecord record = new PageRecord();
		// A key missing from the map sets its field to null.
		record.setPageMark(info.get("pageMark"));
		record.setPageName(info.get("pageName"));
		record.setPrePageMark(info.get("prePageMark"));
		record.setPrePageName(info.get("prePageName"));
		// Memory and CPU are sampled when the record is built, not when the event was queued, so
		// any wait in the queue shifts them.
		return ReportUploader.formatPageRecord(DeviceInfoUtils.fillSystemInfo(context, record));
	}

	/**
	 * 页面浏览记录，与页面记录同格式
	 */
	public static String buildPageViewReport(Context context, Map<String, String> info) {
		return buildPageReport(context, info);
	}

	/**
	 * 卡顿记录：发生卡顿的页面与当时的内存、CPU信息，与页面记录同格式
	 */
	public static String buildBlockReport(Context context, Map<String, String> info) {
		return buildPageReport(context, info);
	}

	/**
	 * HTTP 记录，字段取自 UEDAgent.httpReport 放入的信息
	 */
	public static String buildHttpReport(Context context, Map<String, String> info) {
		ErrorRecord record = new ErrorRecord();
		// The timestamp arrives as epoch milliseconds in text, as UEDAgent.httpReport stores it. A
		// blank value leaves the record date unset, while non-numeric text throws
		// NumberFormatException to the caller.
		String timestamp = info.get("timestamp");
		if (!StringUtils.isBlank(timestamp)) {
			record.setRecordDate(new Date(Long.parseLong(timestamp)));
		}
		String url = info.get("url");
		record.setUrl(url);
		if (url != null) {
			record.setHost(Uri.parse(url).getHost());
		}
		// networkType, deviceModel and carrier are in the map but are not copied into the record.
		record.setRequestSize(info.get("requestSize"));
		record.setResponseSize(info.get("responseSize"));
		record.setStatusCode(info.get("statusCode"));
		record.setError(info.get("error"));
		record.setDuration(info.get("duration"));
		return ReportUploader.formatErrorRecord(record);
	}

	/**
	 * 自定义事件记录，字段取自 ReportUploader.addEvent 放入的信息（properties 为 Properties，转为 json）
	 */
	public static String buildCustomEventReport(Map info) {
		ActionRecord record = new ActionRecord();
		record.setEventId((String) info.get("eventId"));
		// The value under "properties" must be a Properties object or null; anything else throws
		// ClassCastException.
		Properties properties = (Properties) info.get("properties");
		if (!ReportUploader.isPropertiesEmpty(properties)) {
			record.setExtra(ReportUploader.propertiesToJson(properties));
		}
		// beginTime and endTime must be Strings, or the casts throw.
		record.setStartTime((String) info.get("beginTime"));
		record.setEndTime((String) info.get("endTime"));
		return ReportUploader.formatActionRecord(record);
	}
}
