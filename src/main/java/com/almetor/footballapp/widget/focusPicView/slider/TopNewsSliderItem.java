package com.almetor.footballapp.widget.focusPicView.slider;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.almetor.footballapp.model.NewsTopItemEntity;
import com.almetor.footballapp.utils.ImageLoader;

/**
 * 头条焦点图的一页：图片，底部压一行标题
 */
public class TopNewsSliderItem extends BaseSliderItem {

    private NewsTopItemEntity topItem;

    public TopNewsSliderItem(Context context) {
        super(context);
    }

    public void setTopItem(NewsTopItemEntity topItem) {
        this.topItem = topItem;
    }

    @Override
    protected View createView() {
        FrameLayout layout = new FrameLayout(context);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView titleView = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        // 底部多留一些，给页码圆点
        titleView.setPadding(padding, padding, padding, padding * 2);
        titleView.setSingleLine(true);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x80000000);
        layout.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (topItem != null) {
            titleView.setText(topItem.title);
            ImageLoader.loadImage(context, topItem.img, imageView);
        }
        return layout;
    }
}
