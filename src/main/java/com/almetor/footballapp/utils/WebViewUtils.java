/*
 * Decides how a WebView handles a clicked link: web links load in the same view, one custom scheme
 * prefix is handed to the system, and anything else is left to the WebView.
 */
package com.almetor.footballapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

public class WebViewUtils {

    public static boolean shouldOverrideUrl(Activity activity, WebView view, String url) {
        LogUtils.logDebug("WebViewUtils", "shouldOverrideUrlLoading");
        if (!TextUtils.isEmpty(url)) {
            // The "http" prefix also matches "https" links.
            if (url.startsWith("http")) {
                LogUtils.logDebug("WebViewUtils", "url.startsWith()");
                // 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
                view.loadUrl(url);
                // Returning true tells the WebView the link is handled, so it does not open a
                // browser.
                return true;
            } else if (url.startsWith("kanjian21cn")) {
                LogUtils.logDebug("WebViewUtils", "url.startsWith(kanjian21cn)");
                Intent intent = buildViewIntent(url);
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // If no app can open the link, startActivity throws. Returning false then lets
                    // the WebView try the link itself.
                    return false;
                }

            }
        }
        return false;
    }

    public static Intent buildViewIntent(String url) {
        // An ACTION_VIEW intent lets the system pick an app that claims this URI.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        return intent;
    }
}
