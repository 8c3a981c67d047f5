/*
 * Applies the same settings from all three constructors: JavaScript and DOM storage on, no cache
 * on loads, UTF-8 default text, and mixed content in compatibility mode on API 21 and later.
 * destroy clears history, form data and the cache, including disk files, before the platform
 * teardown. Any exception from that teardown is printed rather than thrown.
 */
package com.almetor.footballapp.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 自定义WebView
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        initSettings() ;
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings() ;
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings() ;
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);

        // setMixedContentMode exists only from API 21, so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void destroy() {
        clearHistory();
        clearFormData();
        clearCache(true);
        try{
            super.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
