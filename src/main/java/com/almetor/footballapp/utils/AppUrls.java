/*
 * Holds the server base address and the web page URLs built from it.
 */
package com.almetor.footballapp.utils;

/**
 * 应用程序内的相关URL
 *
 */
public class AppUrls {
    public static String baseUrl = "http://api.football.example/";

    /**
     * These final URLs are concatenated once, when the class initializes, so a later assignment to
     * baseUrl changes only what getBaseUrl returns.
     */
    public static final String entranceUrl = baseUrl + "html/wap/entrance.html";

    public static final String scoreUrl = baseUrl + "html/wap/uSore.html";
    public static final String orderListUrl = baseUrl + "html/wap/uOrderList.html";
    public static final String cardIntroUrl = baseUrl + "html/wap/cardIntro.html";
    public static final String ticketRulesUrl = baseUrl + "html/rules/ticketRules.html";
    public static final String protocolUrl = baseUrl + "html/rules/hdProtocal.html";

    public static String getBaseUrl() {
        return baseUrl;
    }
}
