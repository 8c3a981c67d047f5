/*
 * Reduces a full date-time string to just its date part or just its hour-and-minute part.
 */
package com.almetor.footballapp.utils;

/**
 * 日期格式化
 */
public class DateFormatUtils {
    public static String formatDateOnly(String dateStr) {
        return DateUtils.convertDateFormat(dateStr, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    public static String formatTimeOnly(String dateStr) {
        return DateUtils.convertDateFormat(dateStr, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

}
