/*
 * Tells whether more time than the timeout has passed between two millisecond times.
 */
package com.almetor.footballapp.utils;

/**
 * 和时间有关的方法
 */
public class TimeUtils {
    /**
     * 超时多少毫秒
     *
     * @param lastTime 上次时间
     * @param curTime  当前时间
     * @param timeout  超时阈值
     * @return
     */
    public static boolean isTimeoutExceeded(long lastTime, long curTime, long timeout) {
        long dx = curTime - lastTime;
        // The comparison is strict: last 1000, current 6000 and timeout 5000 give false.
        return dx > timeout;
    }
}
