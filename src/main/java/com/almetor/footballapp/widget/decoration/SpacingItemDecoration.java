/*
 * Gives every RecyclerView item the same four offsets, all zero until setOffsets is called, so two
 * neighbours end up separated by one item's bottom or right plus the next one's top or left.
 */
package com.almetor.footballapp.widget.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Defines the space between 2 items.
 *
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    protected int left;
    protected int top;
    protected int right;
    protected int bottom;

    protected Context context;

    public SpacingItemDecoration(Context context) {

        this.context = context;
    }

    public void setOffsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The same offsets apply to every item, including the first and last.
        outRect.set(left, top, right, bottom);
    }

}
