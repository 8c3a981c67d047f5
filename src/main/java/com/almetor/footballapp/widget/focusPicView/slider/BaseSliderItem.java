/*
 * Base for one slider page: subclasses build the page view, and getView creates it once, caches it
 * and attaches a click handler that passes this item to the current listener.
 */
package com.almetor.footballapp.widget.focusPicView.slider;

import android.content.Context;
import android.view.View;

/**
 * 焦点图的一页。子类在 createView 里生成页面，点击页面时通知 OnSliderClickListener。
 */
public abstract class BaseSliderItem {

    protected Context context;
    private OnSliderClickListener listener;
    private View view;

    public BaseSliderItem(Context context) {
        this.context = context;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
    }

    protected abstract View createView();

    /**
     * 页面只生成一次
     */
    public View getView() {
        // createView runs only on the first call, so it must return a non-null view, and any data
        // it reads must be set before then.
        if (view == null) {
            view = createView();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set before or after
                    // getView; with no listener a click does nothing.
                    if (listener != null) {
                        listener.onSliderClick(BaseSliderItem.this);
                    }
                }
            });
        }
        return view;
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderItem slider);
    }
}
