package com.almetor.footballapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间帮助类
 *
 */
public class DateUtils {

    /**
     * 获取指定时间戳的年份, 如2000
     */
    public static int getYear(long timestamp) {
        // The year is taken in the device's default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return c.get(Calendar.YEAR);
    }

    /**
     * 格式化时间戳
     */
    public static String formatDate(String dateFormat, long timestamp) {
        // The pattern follows SimpleDateFormat syntax; an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return df.format(new Date(timestamp));
    }

    /**
     * 转换时间格式
     * 如将2016-03-01 6：35转化为2016-03-01
     * 解析失败时返回原字符串
     */
    public static String convertDateFormat(String original, String fromFormat, String toFormat) {
        // Starting from the input means a parse failure returns the string unchanged.
        String result = original;

        SimpleDateFormat df = new SimpleDateFormat(fromFormat, Locale.getDefault());
        SimpleDateFormat destDf = new SimpleDateFormat(toFormat, Locale.getDefault());
        try {
            // For example, "2016-03-01 06:35:00" with fromFormat "yyyy-MM-dd HH:mm:ss" and
            // toFormat "yyyy-MM-dd" becomes "2016-03-01".
            result = destDf.format(df.parse(original));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 判断某些毫秒数是是否在同一年份
     */
    public static boolean isSameYear(long timestamp, long timestamp2) {
        // Compares calendar years in the default zone, so two instants minutes apart on either
        // side of New Year give false.
        return getYear(timestamp) == getYear(timestamp2);
    }
}
