/*
 * Fades a newly shown slider page in, starting it at 30% opacity and animating it to full opacity
 * over 400 ms.
 */
package com.almetor.footballapp.widget.focusPicView.animation;

import android.view.View;

/**
 * 焦点图翻页后，新的一页淡入
 */
public class SliderAnimation {

    public void onItemShown(View view) {
        view.setAlpha(0.3f);
        view.animate().alpha(1f).setDuration(400L).start();
    }
}
