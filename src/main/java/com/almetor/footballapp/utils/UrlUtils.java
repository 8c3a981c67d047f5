/*
 * Rewrites image URLs to a sized variant and appends query parameters to URLs.
 */
package com.almetor.footballapp.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.almetor.footballapp.R;

import java.util.Map;
import java.util.Set;

/**
 * Url Format Utils
 * <p/>
 * 针对不同模块，宽高等数据可以在根据具体需求在此进行调整
 *
 */
public class UrlUtils {

    public static String resizeImageUrl(String originUrl, Context context) {
        String resultUrl = null;

        if (TextUtils.isEmpty(originUrl)) {
            return resultUrl;
        }

        // The size is the news_list_pic_height dimension converted to whole pixels and used for
        // both width and height.
        int imageScale = context.getResources().getDimensionPixelOffset(R.dimen.news_list_pic_height);

        String format = "/s" + imageScale + "x" + imageScale + "/";

        // Every "/o/" segment is replaced. With a size of 200, "…/o/a.jpg" becomes
        // "…/s200x200/a.jpg". A URL without "/o/" comes back unchanged.
        resultUrl = originUrl.replace("/o/", format);

        return resultUrl;
    }

    public static String appendParams(Map<String, String> params, String url) {
        // An empty or null url gives an empty string, not null.
        String result = "";
        if(!TextUtils.isEmpty(url)){
            String temp = url;
            try {
                Set<Map.Entry<String, String>> set = params.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    // The URL is parsed again for each entry. For example, a URL with no query
                    // plus the entry a=1 gains "?a=1", and each further entry adds "&key=value" in
                    // the map's iteration order.
                    temp = Uri.parse(temp).buildUpon()
                            .appendQueryParameter(entry.getKey(), entry.getValue()).toString();
                }
                result = temp;
            } catch (Exception e) {
                // 出错时返回原地址
                result = url;
            }
            return result;
        }
        return result;
    }
}
