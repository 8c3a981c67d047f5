/*
 * Loads images into views with Glide, optionally resizing the URL first.
 */
package com.almetor.footballapp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.almetor.footballapp.R;

/**
 * 第三方图片加载类，统一使用该类使用第三方加载库库
 *
 */
public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView imageView) {
        // The URL is rewritten to the list-thumbnail size first. The same loading drawable serves
        // as both placeholder and error image.
        String resizeImageUrl = UrlUtils.resizeImageUrl(url, context);
        loadImageWithPlaceholder(context, resizeImageUrl, imageView, R.mipmap.common_default_loading,
                R.mipmap.common_default_loading);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView,
                                                int placeholderRes, int errorRes) {
        // Skipping the memory cache makes every load come from the disk cache or the network.
        // DiskCacheStrategy.ALL keeps both the original and the resized copies on disk, and
        // dontAnimate drops the fade-in.
        Glide.with(context).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholderRes).error(errorRes).dontAnimate().into(imageView);
    }
}
