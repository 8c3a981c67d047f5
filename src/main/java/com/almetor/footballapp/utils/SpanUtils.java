package com.almetor.footballapp.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colors part of a string by attaching a foreground color span.
 */
public class SpanUtils {

    /**
     * 设置文本颜色
     *
     * @param color 文本显示的颜色
     * @param start 开始位
     * @param end   结束位
     * @param text  文本
     * @return
     */
    public static SpannableString colorText(int color, int start, int end, String text) {
        SpannableString sp = new SpannableString(text);
        // start is inclusive and end is exclusive, so colorText(c, 0, 2, "abcd") colors "ab".
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge uncolored.
        sp.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

}
