package com.cn21.ued.apm.util;

import android.content.Context;

import java.util.Date;
import java.util.Properties;

/**
 * SDK 对外接口：自定义事件与 HTTP 事务上报
 */
public class UEDAgent {

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }

    public static void httpReport(Context context, Date timestamp, String url, String requestSize, String networkType,
                                  String deviceModel, String statusCode, String carrier, String responseSize,
                                  String error, String duration) {
    }
}
