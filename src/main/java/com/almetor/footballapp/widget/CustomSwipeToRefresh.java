/*
 * Overrides touch interception for a pull-to-refresh layout. It records the x position on
 * ACTION_DOWN and gives up interception on ACTION_MOVE once the horizontal travel exceeds the
 * system touch slop. Otherwise it defers to the default refresh handling.
 */
package com.almetor.footballapp.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 重写SwipeToRefresh,横向滑动时不拦截事件
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    private float downX ;
    private int touchSlop ;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(ev).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX() ;
                // Only horizontal distance is compared. With a slop of 16 px, a 20 px sideways
                // move returns false even if the vertical movement is larger. Smaller moves fall
                // through to the default pull check.
                final float diffX = Math.abs(curX - downX);
                if(diffX > touchSlop){
                    return false ;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
