package com.almetor.footballapp.utils;

import java.util.regex.Pattern;

public class PhoneUtils {

    /**
     * matches() requires the whole string to fit, so "10000000000" passes while ten digits or a
     * trailing space fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * 11位、以1开头的手机号码；null 返回 false
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
