/*
 * Gives every screen one loading overlay laid over its content frame. The view is inflated on the
 * first showLoading and is only shown or hidden after that.
 */
package com.almetor.footballapp.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almetor.footballapp.R;

/**
 * 所有页面的基类，提供一个盖住页面、拦截点击的加载遮罩
 */
public class BaseActivity extends AppCompatActivity {

    private View loadingView;

    /**
     * 显示加载遮罩；重复调用只显示一个，页面结束后不再显示
     */
    protected void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingView == null) {
            // android.R.id.content is the frame that holds the screen's layout, so the overlay
            // covers all of it. Inflating with content as parent but attach false still gives the
            // right layout params before addView.
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            loadingView = LayoutInflater.from(this).inflate(R.layout.layout_loading, content, false);
            content.addView(loadingView);
        }
        loadingView.setVisibility(View.VISIBLE);
        // This runs on every show, because views added to content after the first call would
        // otherwise draw on top of the overlay.
        loadingView.bringToFront();
    }

    /**
     * 关闭加载遮罩；没有显示时什么也不做
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
